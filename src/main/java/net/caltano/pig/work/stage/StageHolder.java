/*
 * Base class for the stage area above the job list. The constructor styles the shared root view
 * and swaps in each subclass's background and foreground layers. bind starts a Handler loop that
 * shows the current job's remaining time once a second. When the countdown reaches zero the loop
 * stops and asks WorkContext to notify its listener.
 */
package net.caltano.pig.work.stage;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.caltano.util.TimeFormat;
import net.caltano.pig.R;
import net.caltano.pig.work.WorkContext;
import net.caltano.pig.work.WorkInfo;

public abstract class StageHolder implements Handler.Callback {

    protected final View itemView;
    protected TextView titleView;
    protected TextView descView;
    protected ProgressBar progressBar;
    private Handler handler;

    private WorkInfo info;
    private WorkContext workContext;

    /**
     * The constructor calls the overridable getBackgroundRes, createBackground and
     * createForeground before subclass fields are initialised. Overrides may therefore use only
     * constants or fields without initializers.
     */
    public StageHolder(View itemView) {
        this.itemView = itemView;
        titleView = itemView.findViewById(R.id.title);
        descView = itemView.findViewById(R.id.desc);
        progressBar = itemView.findViewById(R.id.progress);
        // Every stage shares this root view, so visibility is reset here in case FreeStage hid the
        // progress bar.
        progressBar.setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.container).setBackgroundResource(getBackgroundRes());
        // 背景
        ViewGroup background = itemView.findViewById(R.id.bg);
        View bgView = createBackground(background);
        background.removeAllViews();
        if (bgView != null) {
            background.addView(bgView);
        }
        // 前景
        ViewGroup foreground = itemView.findViewById(R.id.fg);
        View fgView = createForeground(foreground);
        foreground.removeAllViews();
        if (fgView != null) {
            foreground.addView(fgView);
        }
    }

    protected abstract int getBackgroundRes();

    protected View createBackground(ViewGroup group) {
        return null;
    }

    protected View createForeground(ViewGroup group) {
        return null;
    }

    public void bind(WorkInfo info) {
        this.info = info;
        workContext = WorkContext.getInstance(itemView.getContext());
        titleView.setText(info.getStatus());
        handler = new Handler(this);
        handler.sendEmptyMessageDelayed(0, 50);
    }

    @Override
    public boolean handleMessage(Message msg) {
        int t = workContext.getRemainingTime();
        if (t > 0) {
            descView.setText(TimeFormat.formatRemaining(t));
            // Progress counts up: with a time of 60000 and 15000 left, 100 - 1500000 / 60000 = 75.
            progressBar.setProgress(100 - t * 100 / info.getTime());
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            workContext.notifyListener();
        }
        return false;
    }
}
