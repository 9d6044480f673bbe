/*
 * Renders one job row and drives its action button through WorkContext. bind fills the row and
 * calls updateButton, which picks a button state from WorkContext. onClick then does one of three
 * things: it starts the job, reports a pending reward, or claims the reward. A claim completes
 * locally when the job has an amount; otherwise it goes through a UserRequest whose result arrives
 * in onClaimResult. Starting a job notifies the WorkContext listener, and WorkFragment answers by
 * redrawing the stage and the list.
 */
package net.caltano.pig.work;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.caltano.util.ImageOptions;
import net.caltano.util.TimeFormat;
import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;

public class WorkHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView timeView;
    private final TextView rewardView;
    private final TextView buttonView;

    private WorkInfo info;
    private WorkContext workContext;

    public WorkHolder(ViewGroup parent) {
        super(ImageOptions.inflate(parent, R.layout.item_work));
        iconView = itemView.findViewById(R.id.icon);
        titleView = itemView.findViewById(R.id.title);
        timeView = itemView.findViewById(R.id.time);
        rewardView = itemView.findViewById(R.id.reward);
        buttonView = itemView.findViewById(R.id.button);
        buttonView.setOnClickListener(this);
    }

    public void bind(WorkInfo info) {
        String resName = "i_work_" + info.getKey();
        // The icon is looked up by name, so key "taxi" looks for mipmap i_work_taxi. getIdentifier
        // returns 0 when no such resource exists.
        int id = iconView.getResources().getIdentifier(resName, "mipmap", iconView.getContext().getPackageName());
        iconView.setImageResource(id);
        titleView.setText(info.getName());
        timeView.setText(TimeFormat.formatDuration(info.getTime()));
        rewardView.setText(info.getReward() + info.getRewardUnit());
        this.info = info;
        workContext = WorkContext.getInstance(itemView.getContext());
        updateButton();
    }

    public void onClaimResult(WorkInfo claimed, int rc) {
        // Only a non-negative result code completes the job. The button is recomputed either way,
        // which also re-enables it after the claim disabled it.
        if (rc >= 0) {
            workContext.completeWork(claimed.getKey());
        }
        updateButton();
    }

    @Override
    public void onClick(View v) {
        Log.d("WorkHolder", info.getKey());
        // The button is selected only when updateButton found this job claimable.
        if (buttonView.isSelected()) {
            // 完成工作
            if (info.getAmount() > 0) {
                // A positive amount is granted locally with no request. The info's title and
                // button texts are rewritten before MainActivity shows it.
                workContext.completeWork(info.getKey());
                info.setTitle("\u606d\u559c\u83b7\u5f97\u5956\u52b1" + info.getReward());
                info.setButton("\u798f\u6c14\u503c\u7ffb\u500d X2");
                MainActivity.showReward(info);
                updateButton();
            } else {
                // The result completes the job claimed here, whichever job the row shows by then.
                final WorkInfo claimed = info;
                new UserRequest(v.getContext(), new UserRequest.ResultCallback() {
                    @Override
                    public void onResult(int rc) {
                        onClaimResult(claimed, rc);
                    }
                }).claimWork(claimed.getId());
                // The button stays disabled until updateButton runs again, usually from
                // onClaimResult.
                buttonView.setEnabled(false);
                buttonView.setText("\u9886\u53d6\u4e2d");
            }
        } else if (workContext.isRewardPending()) {
            MainActivity.showMessage("\u8bf7\u5148\u9886\u53d6\u5956\u52b1");
        } else {
            // 开始工作
            if (!workContext.startWork(info.getKey())) {
                // This message appears when startWork returns false because another job already
                // holds WorkContext.
                MainActivity.showMessage("\u6b63\u5728\u5de5\u4f5c\u4e2d");
            }
            updateButton();
        }
    }

    public void updateButton() {
        // Both flags are reset first, so each branch sets only what differs. The branch order
        // matters: a claimable job shows the claim state even when disabled, and the current job
        // stays unclickable while it is not yet claimable.
        buttonView.setSelected(false);
        buttonView.setEnabled(true);
        if (workContext.isClaimable(info.getKey())) {
            buttonView.setText("\u9886\u5956\u52b1");
            buttonView.setSelected(true);
        } else if (!info.isEnabled()) {
            buttonView.setText("\u5df2\u5b8c\u6210");
            buttonView.setEnabled(false);
        } else if (!workContext.isCurrent(info.getKey())) {
            buttonView.setText("\u53bb\u6253\u5de5");
        } else {
            buttonView.setText("\u6253\u5de5\u4e2d");
            buttonView.setEnabled(false);
        }
    }
}
