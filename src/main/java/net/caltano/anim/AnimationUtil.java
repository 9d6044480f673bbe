package net.caltano.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * View animations. The endless ones are stopped with View.clearAnimation().
 */
public class AnimationUtil {

    // plays forward and back for ever
    private static void loop(View view, Animation animation, long duration) {
        animation.setDuration(duration);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    /** Grows the view by scale and back, for ever, about its centre. */
    public static void breathe(View view, long duration, float scale) {
        loop(view, new ScaleAnimation(1f, scale, 1f, scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f), duration);
    }

    /** Grows the view by scale and back once, e.g. when the score changes. */
    public static void pulse(View view, int duration, float scale) {
        ScaleAnimation animation = new ScaleAnimation(1f, scale, 1f, scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration / 2);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(1);
        view.startAnimation(animation);
    }

    /** Swings the view by degrees either way about the pivot (in pixels), for ever. */
    public static void swing(View view, int pivotX, int pivotY, int duration, float degrees) {
        loop(view, new RotateAnimation(-degrees, degrees, Animation.ABSOLUTE, pivotX,
                Animation.ABSOLUTE, pivotY), duration);
    }

    /** Moves the view up and down by px, for ever. */
    public static void bounce(View view, int duration, int px) {
        loop(view, new TranslateAnimation(0, 0, 0, px), duration);
    }

    /** Grows the view by scale and back once. */
    public static void bounce(View view, int duration, float scale) {
        pulse(view, duration, scale);
    }

    /** Floats the view up and down by px, for ever. */
    public static void hover(View view, int duration, float px) {
        loop(view, new TranslateAnimation(0, 0, 0, -px), duration);
    }

    /** Turns the view about its centre, for ever (the light behind a reward). */
    public static void rotate(View view) {
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(6000);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    public static void startAnim(View view) {
        rotate(view);
    }

    /** Fades the view in over duration, after delay (the panel's own opening). */
    public static void animate(View view, int duration, int delay) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        animation.setStartOffset(delay);
        animation.setFillBefore(true);
        view.startAnimation(animation);
    }

    public static void startTimedAnim(View view, int duration, int delay) {
        animate(view, duration, delay);
    }

    /** Shows the view and floats it up by px while it fades out, then hides it. */
    public static void floatUp(final View view, int duration, int px) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(0, 0, 0, -px));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(duration);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.setVisibility(View.VISIBLE);
        view.startAnimation(set);
    }

    /** Jumps the view up by a third of its height and back once, after delay. */
    public static void jump(View view, int duration, int delay) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -view.getHeight() / 3f);
        animation.setDuration(duration / 2);
        animation.setStartOffset(delay);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(1);
        view.startAnimation(animation);
    }
}
