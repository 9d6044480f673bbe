/*
 * Idle stage: it hides the progress bar and shows fixed texts instead of a countdown. Its bind
 * skips StageHolder.bind, so the timer never starts.
 */
package net.caltano.pig.work.stage;

import android.view.View;

import net.caltano.pig.R;
import net.caltano.pig.work.WorkInfo;

public class FreeStage extends StageHolder {

    public FreeStage(View itemView) {
        super(itemView);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.work_bg;
    }

    @Override
    public void bind(WorkInfo info) {
        titleView.setText("\u7a7a\u95f2\u4e2d");
        descView.setText("\u52aa\u529b\u6253\u5de5\u624d\u80fd\u8d5a\u94b1\u54e6");
    }
}
