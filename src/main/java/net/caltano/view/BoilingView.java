package net.caltano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws its FloatingSprites rising and fading, again and again, for as long as it is shown.
 */
public class BoilingView extends View {

    private FloatingSprite[] sprites = new FloatingSprite[0];
    private long startTime;

    public BoilingView(Context context) {
        super(context);
    }

    public BoilingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoilingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the sprites and starts them all from their first point.
     */
    public void setSprites(FloatingSprite[] sprites) {
        this.sprites = sprites;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (FloatingSprite sprite : sprites) {
            sprite.draw(canvas, elapsed);
        }
        // Next frame; a view that is detached or hidden is not drawn, which stops the loop.
        if (sprites.length > 0) {
            postInvalidateDelayed(FloatingSprite.FRAME_MS);
        }
    }
}
