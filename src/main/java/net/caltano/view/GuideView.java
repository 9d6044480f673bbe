/*
 * Dims the whole view after its children are drawn, leaving each target rectangle of the current
 * step open, then writes the step's tip over it line by line. Targets and the tip point come in
 * window coordinates and are shifted by the view's own window position.
 */
package net.caltano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import net.caltano.pig.R;

/**
 * The guide overlay: the screen is dimmed except for the current step's target rectangles, and
 * the step's tip is written over it. Its children are the touch areas the guide fragment listens
 * on; they are transparent.
 */
public class GuideView extends FrameLayout {

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int[] location = new int[2];
    private GuideInfo guideInfo;

    public GuideView(Context context) {
        this(context, null);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        dimPaint.setColor(0xb0000000);
        // Even-odd fill turns each target inside the outer rectangle into a hole; where two
        // targets overlap, the area is covered three times and shows dim again.
        path.setFillType(Path.FillType.EVEN_ODD);
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextSize(getResources().getDimension(R.dimen.guide_text_size));
    }

    /**
     * null dims the whole screen.
     */
    public void setGuideInfo(GuideInfo guideInfo) {
        this.guideInfo = guideInfo;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Targets are in window coordinates.
        getLocationInWindow(location);
        path.reset();
        // The outer rectangle covers the whole view, so with no step or no targets everything is
        // dimmed.
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (guideInfo != null) {
            for (Rect rect : guideInfo.getTargets()) {
                path.addRect(rect.left - location[0], rect.top - location[1],
                        rect.right - location[0], rect.bottom - location[1], Path.Direction.CW);
            }
        }
        canvas.drawPath(path, dimPaint);
        if (guideInfo != null && guideInfo.getTip() != null) {
            drawTip(canvas, guideInfo.getTip().split("\n"), guideInfo.getTipX() - location[0],
                    guideInfo.getTipY() - location[1], guideInfo.getGravity());
        }
    }

    private void drawTip(Canvas canvas, String[] lines, int x, int y, int gravity) {
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        // Only RIGHT and LEFT are matched exactly; any other horizontal gravity, including 0,
        // centers the text on x.
        tipPaint.setTextAlign(horizontal == Gravity.RIGHT ? Paint.Align.RIGHT
                : horizontal == Gravity.LEFT ? Paint.Align.LEFT : Paint.Align.CENTER);
        float lineHeight = tipPaint.getFontSpacing();
        // Bottom gravity lifts the block by its full height so the last line ends at y; otherwise
        // the first line starts at y. For example, 3 lines with 40px spacing and y = 500 start at
        // 380.
        float top = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? y - lineHeight * lines.length : y;
        for (int i = 0; i < lines.length; i++) {
            // Each baseline sits one line spacing below the line's top, minus the descent, so the
            // descenders stay inside the line.
            canvas.drawText(lines[i], x, top + lineHeight * (i + 1) - tipPaint.descent(), tipPaint);
        }
    }
}
