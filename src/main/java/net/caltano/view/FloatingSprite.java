package net.caltano.view;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

/**
 * One sprite of a BoilingView: it travels from one point to another (pixels in the view) in the
 * given number of frames, scaling from one size to another and fading out on the way, then starts
 * over.
 */
public class FloatingSprite {

    /**
     * Length of one frame in milliseconds (60 frames a second).
     */
    static final int FRAME_MS = 16;

    private final Drawable drawable;
    private final Point from;
    private final Point to;
    private final int frames;
    private final float fromScale;
    private final float toScale;

    public FloatingSprite(Drawable drawable, Point from, Point to, int frames) {
        this(drawable, from, to, frames, 1f, 1f);
    }

    public FloatingSprite(Drawable drawable, Point from, Point to, int frames, float fromScale, float toScale) {
        this.drawable = drawable;
        this.from = from;
        this.to = to;
        this.frames = Math.max(frames, 1);
        this.fromScale = fromScale;
        this.toScale = toScale;
    }

    /**
     * Draws the sprite where it is after elapsed milliseconds; each trip starts again from the
     * first point. Sprites may share one drawable, so its bounds and alpha are set on each draw.
     */
    void draw(Canvas canvas, long elapsed) {
        long period = (long) frames * FRAME_MS;
        float t = (elapsed % period) / (float) period;
        float x = from.x + (to.x - from.x) * t;
        float y = from.y + (to.y - from.y) * t;
        float scale = fromScale + (toScale - fromScale) * t;
        int halfWidth = (int) (Math.max(drawable.getIntrinsicWidth(), 0) * scale / 2);
        int halfHeight = (int) (Math.max(drawable.getIntrinsicHeight(), 0) * scale / 2);
        drawable.setBounds((int) x - halfWidth, (int) y - halfHeight, (int) x + halfWidth, (int) y + halfHeight);
        drawable.setAlpha((int) (255 * (1 - t)));
        drawable.draw(canvas);
    }
}
