/*
 * Fallback stage for job keys with no case of their own: it shows the plain work background and
 * adds no extra layers.
 */
package net.caltano.pig.work.stage;

import android.view.View;

import net.caltano.pig.R;

public class DefaultStage extends StageHolder {

    public DefaultStage(View itemView) {
        super(itemView);
    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.work_bg;
    }

}
