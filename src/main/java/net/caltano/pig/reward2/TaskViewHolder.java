package net.caltano.pig.reward2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.caltano.conf.PointFormatter;
import net.caltano.conf.game.ConfigStore;
import net.caltano.util.ImageOptions;
import net.caltano.json.JsonProperty;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;

/**
 * One task row. A claim result updates the claimed task, and this row while it still shows it.
 */
public class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView actionButton;
    private ProgressBar progressBar;
    private TextView rewardView;
    private TextView statusView;
    private TaskInfo task;
    private TextView titleView;

    public TaskViewHolder(ViewGroup viewGroup) {
        super(ImageOptions.inflate(viewGroup, R.layout.item_task));
        this.titleView = this.itemView.findViewById(R.id.title);
        this.rewardView = this.itemView.findViewById(R.id.reward);
        this.progressBar = this.itemView.findViewById(R.id.progress);
        this.statusView = this.itemView.findViewById(R.id.status);
        this.actionButton = this.itemView.findViewById(R.id.button);
        // Starts disabled until setTaskInfo decides from isClaimable, so a freshly inflated row
        // with no task cannot be clicked.
        this.actionButton.setEnabled(false);
        this.actionButton.setOnClickListener(this);
    }

    /**
     * Whatever the code, the task is marked finished, which clears pending, and the button is
     * selected while this row shows the task. Score is added locally only for code 0 and a
     * positive score.
     */
    public void onClaimResult(TaskInfo task, int code) {
        task.setButton("已领取");
        task.setFinished(true);
        if (task == this.task) {
            this.actionButton.setSelected(true);
            this.actionButton.setText(task.getButton());
        }
        if (code == 0 && task.getScore() > 0.0d) {
            ConfigStore.getInstance(this.actionButton.getContext()).addScore(task.getScore());
        }
    }

    @Override
    public void onClick(View v) {
        // Sends the type set by TaskFragment together with the id. The button is disabled at once,
        // so further taps send nothing before the result, which goes to the task claimed here.
        final TaskInfo task = this.task;
        new UserRequest(v.getContext(), new UserRequest.ResultCallback() {
            @Override
            public void onResult(int code) {
                onClaimResult(task, code);
            }
        }).claimTask(task.getType(), task.getId());
        this.actionButton.setText("正在领取");
        this.actionButton.setEnabled(false);
    }

    @JsonProperty("task")
    public void setTaskInfo(TaskInfo task) {
        this.task = task;
        this.titleView.setText(task.getTitle());
        // Points take precedence over score. If neither is positive, the recycled reward view
        // keeps whatever an earlier bound task set.
        if (task.getPoints() > 0.0f) {
            this.rewardView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_points_s, 0, 0, 0);
            this.rewardView.setText(PointFormatter.formatPoints(task.getPoints()));
        } else if (task.getScore() > 0.0d) {
            this.rewardView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_score_s, 0, 0, 0);
            this.rewardView.setText(PointFormatter.formatScore(task.getScore()));
        }
        // Max is set before progress because setProgress clamps to the current max.
        this.progressBar.setMax(task.getTarget());
        this.progressBar.setProgress(task.getCount());
        this.statusView.setText(task.getCount() + "/" + task.getTarget());
        this.actionButton.setText(task.getButton());
        // Enabled only when completed and not pending. Selected marks a pending task.
        this.actionButton.setEnabled(task.isClaimable());
        this.actionButton.setSelected(task.isPending());
    }
}
