/*
 * Full-screen particle animation shown after a reward. newInstance records the type; onViewCreated
 * uses it to pick a drawable, a start point and a scale. It then starts the ParticleView, which is
 * the fragment's root view, with those values and a fixed target point. A sound plays when the
 * animation is shown, the fragment dismisses itself when the animation finishes, and a touch can
 * close it once five seconds have passed.
 */
package net.caltano.pig.reward;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import net.caltano.conf.game.MusicConfig;
import net.caltano.pig.R;
import net.caltano.ui.BaseFragment;
import net.caltano.view.ParticleView;

public class ParticleAnimFragment extends BaseFragment implements View.OnTouchListener, ParticleView.OnAnimFinishListener {


    public static BaseFragment newInstance(String type) {
        ParticleAnimFragment fragment = new ParticleAnimFragment();
        fragment.setAnimType(type);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_anim;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    private String animType;
    private Drawable drawable;
    private long startTime;

    private void setAnimType(String type) {
        this.animType = type;
    }

    @Override
    public void onAnimShown() {
        MusicConfig.getInstance(getContext()).play();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Resources res = view.getResources();
        int statusBarHeight = res.getDimensionPixelSize(R.dimen.status_bar_height);
        float density = res.getDisplayMetrics().density;
        // Coordinates are given in dp and converted to pixels with the screen density: at a
        // density of 2 the target point is (360, 720).
        Point toPoint = new Point((int) (180 * density), (int) (360 * density));
        Point fromPoint = null;
        float scale = 1;
        // Any type other than "points", null included, gets the score artwork. Its start point is
        // offset from the status bar by 110 dp and its scale is 1.2 instead of 0.8.
        if ("points".equals(animType)) {
            drawable = res.getDrawable(R.drawable.gift_points_large);
            fromPoint = new Point((int) (50 * density), statusBarHeight + (int) (20 * density));
            scale = 0.8f;
        } else {
            drawable = res.getDrawable(R.drawable.gift_score_large);
            fromPoint = new Point((int) (110 * density), statusBarHeight + (int) (110 * density));
            scale = 1.2f;
        }
        // Taken just before the animation starts, so the five-second touch gate in onTouch counts
        // from the start of the animation.
        startTime = System.currentTimeMillis();
        ParticleView particleView = (ParticleView) view;
        particleView.start(drawable, toPoint, fromPoint, 18, scale);
        particleView.setOnAnimFinishListener(this);
        particleView.setOnTouchListener(this);
    }

    @Override
    public void onAnimFinish() {
        dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // allow closing by touch only after the animation has run for a while
        if (startTime + 5000 < System.currentTimeMillis()) {
            dismiss();
        }
        // The touch is never consumed, whether or not it dismissed the fragment.
        return false;
    }
}
