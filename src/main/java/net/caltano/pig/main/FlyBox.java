/*
 * Reward display that animates a winged box flying across the screen in an endless loop until the
 * user taps it. show stores the reward and starts the wing, bounce and horizontal flight
 * animations. A tap hides the box, redeems the stored reward through RewardHelper and clears it,
 * which turns hasReward false. The constructor stores this object in the inherited instance field,
 * and release clears it.
 */
package net.caltano.pig.main;

import android.animation.Animator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import net.caltano.anim.AnimationUtil;
import net.caltano.conf.alert.RewardInfo;
import net.caltano.game.reward.RewardDisplay;
import net.caltano.pig.R;
import net.caltano.pig.reward.RewardHelper;
import net.caltano.util.ImageOptions;

public class FlyBox extends RewardDisplay implements View.OnClickListener{

    private View rootView;
    private View leftWingView;
    private View rightWingView;
    private View boxView;
    private RewardInfo reward;

    public FlyBox(View view) {
        rootView = view;
        boxView = view.findViewById(R.id.box);
        leftWingView = view.findViewById(R.id.left_wing);
        rightWingView = view.findViewById(R.id.right_wing);
        view.setOnClickListener(this);
        instance = this;
    }

    @Override
    public void show(RewardInfo reward) {
        this.reward = reward;
        AnimationUtil.swing(rightWingView, 0, ImageOptions.dpToPx(rootView.getContext(),20f), 600, 6);
        AnimationUtil.swing(leftWingView, ImageOptions.dpToPx(rootView.getContext(),49f), ImageOptions.dpToPx(rootView.getContext(),20f), 600, -7);
        AnimationUtil.bounce(boxView, 600, ImageOptions.dpToPx(rootView.getContext(),-2f));

        // The flight runs linearly from -100dp to 400dp over 8 seconds, starting off the left
        // edge.
        final int startX = ImageOptions.dpToPx(rootView.getContext(),-100f);
        final int endX = ImageOptions.dpToPx(rootView.getContext(),400f);
        rootView.setTranslationX(startX);
        rootView.setVisibility(View.VISIBLE);
        rootView.animate()
                .setDuration(8000)
                .setInterpolator(new LinearInterpolator())
                .translationX(endX)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 飞到终点后回到起点继续飞行
                        rootView.setTranslationX(startX);
                        rootView.animate().setDuration(8000).translationX(endX).setListener(this).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
    }

    @Override
    public boolean hasReward() {
        return reward != null;
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
        rightWingView.clearAnimation();
        leftWingView.clearAnimation();
        rootView.clearAnimation();
        // The listener is cleared before cancel so that the end callback fired by cancelling
        // cannot restart the loop.
        rootView.animate().setListener(null).cancel();
    }

    public void release() {
        instance = null;
    }

    @Override
    public void onClick(View v) {
        // The reward is redeemed before it is cleared; clearing it afterwards makes hasReward
        // return false.
        hide();
        RewardHelper.redeemReward(v.getContext(), reward);
        reward = null;
    }
}
