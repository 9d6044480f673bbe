/*
 * Animates count copies of a drawable in two phases, all driven by one ValueAnimator whose value
 * is the milliseconds elapsed in the run. start() picks a random burst point for each particle in
 * a ring around from, builds the animator and posts its start. Each update stores the value in
 * elapsed and invalidates, and onDraw places every particle from elapsed alone. elapsed is -1
 * whenever no run is showing, which both hides the particles and lets the first update of a run
 * fire onAnimShown once. onAnimFinish follows only a run that ended without being cancelled by a
 * new start() or a detach.
 */
package net.caltano.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import net.caltano.pig.R;

import java.util.Random;

/**
 * Particle burst: copies of a drawable burst out around a start point, then each flies to the
 * target, one shortly after another.
 */
public class ParticleView extends View {

    /**
     * Times in milliseconds: the burst phase shared by all particles, each particle's own flight,
     * and the gap between the flight starts of consecutive particles.
     */
    private static final long BURST_TIME = 300;
    private static final long FLY_TIME = 600;
    private static final long STAGGER_TIME = 40;

    private Drawable drawable;
    private Point from;
    private Point to;
    /**
     * One burst point per particle, in the same coordinates as from and to; their length is the
     * particle count that onDraw loops over.
     */
    private float[] burstX;
    private float[] burstY;
    private int size;
    /**
     * Milliseconds into the current run, or -1 when no run is showing; onDraw draws nothing while
     * it is negative.
     */
    private long elapsed = -1;
    private ValueAnimator animator;
    private OnAnimFinishListener listener;

    public ParticleView(Context context) {
        super(context);
    }

    public ParticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAnimFinishListener(OnAnimFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Flies count copies of the drawable from the point from to the point to; scale sizes them.
     * The animation starts on the next frame, after the caller has set its listener.
     */
    public void start(Drawable drawable, Point to, Point from, int count, float scale) {
        this.drawable = drawable;
        this.to = to;
        this.from = from;
        // Each copy is drawn as a square of this many pixels: particle_width multiplied by scale.
        size = (int) (getResources().getDimensionPixelSize(R.dimen.particle_width) * scale);
        float radius = getResources().getDimension(R.dimen.explosion_radius);
        Random random = new Random();
        burstX = new float[count];
        burstY = new float[count];
        for (int i = 0; i < count; i++) {
            // The angle is uniform and the distance lies between 30% and 100% of radius, so no
            // particle stays on the start point; a radius of 100 px gives distances of 30 to 100
            // px.
            double angle = random.nextDouble() * 2 * Math.PI;
            double distance = radius * (0.3 + 0.7 * random.nextDouble());
            burstX[i] = from.x + (float) (Math.cos(angle) * distance);
            burstY[i] = from.y + (float) (Math.sin(angle) * distance);
        }
        // Cancelling the old run makes its listener mark it cancelled, so it resets elapsed but
        // never reports onAnimFinish.
        if (animator != null) {
            animator.cancel();
        }
        // The last particle, at index count-1, starts flying after BURST_TIME +
        // STAGGER_TIME*(count-1) and then flies for FLY_TIME; with 10 particles that is 300 + 360
        // + 600 = 1260 ms. With a linear interpolator, a value running from 0 to total over total
        // ms equals the elapsed milliseconds.
        final long total = BURST_TIME + STAGGER_TIME * (count - 1) + FLY_TIME;
        animator = ValueAnimator.ofFloat(0, total);
        animator.setDuration(total);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // This is true only on the first update after elapsed was reset to -1, so
                // onAnimShown fires once per run, after the first frame has been requested.
                boolean first = elapsed < 0;
                elapsed = (long) (float) (Float) animation.getAnimatedValue();
                invalidate();
                if (first && listener != null) {
                    listener.onAnimShown();
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // This flag belongs to one animator, because cancel() is still followed by
            // onAnimationEnd, and that end must not count as a finish.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                elapsed = -1;
                invalidate();
                if (!cancelled && listener != null) {
                    listener.onAnimFinish();
                }
            }
        });
        // The reset makes the first update of the new run count as first.
        elapsed = -1;
        post(new Runnable() {
            @Override
            public void run() {
                // The posted task reads the field when it runs, so it starts whichever animator is
                // current at that moment.
                animator.start();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach means that no finish is reported once the view has left its window.
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null || elapsed < 0) {
            return;
        }
        // Bounds are centred on the position; with an odd size the square comes out one pixel
        // smaller.
        int half = size / 2;
        for (int i = 0; i < burstX.length; i++) {
            float x;
            float y;
            // During the first BURST_TIME ms all particles move together from from to their own
            // burst points.
            if (elapsed < BURST_TIME) {
                // Bursting out, slowing down towards the burst point.
                float t = elapsed / (float) BURST_TIME;
                // Ease-out 1-(1-t)^2: at t = 0.5 a particle has covered 75% of its way out.
                t = 1 - (1 - t) * (1 - t);
                x = from.x + (burstX[i] - from.x) * t;
                y = from.y + (burstY[i] - from.y) * t;
            } else {
                // Waiting for its turn, then speeding up towards the target.
                float t = (elapsed - BURST_TIME - STAGGER_TIME * i) / (float) FLY_TIME;
                // A particle that has arrived at the target is no longer drawn.
                if (t >= 1) {
                    continue;
                }
                // Ease-in t*t: the 0.2 above becomes 0.04, so particles start slowly and speed up.
                t = t < 0 ? 0 : t * t;
                x = burstX[i] + (to.x - burstX[i]) * t;
                y = burstY[i] + (to.y - burstY[i]) * t;
            }
            drawable.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
            drawable.draw(canvas);
        }
    }

    public interface OnAnimFinishListener {
        void onAnimShown();

        void onAnimFinish();
    }
}
