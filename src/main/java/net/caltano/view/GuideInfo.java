package net.caltano.view;

import android.graphics.Rect;

/**
 * One step of the guide: the rectangles left open in the dimmed overlay (window coordinates), and
 * a tip drawn at (tipX, tipY) with the given gravity (centered by default, Gravity.RIGHT ends
 * at x, Gravity.BOTTOM ends at y).
 */
public class GuideInfo {

    private Rect[] targets = new Rect[0];
    private String tip;
    private int tipX;
    private int tipY;
    private int gravity;

    public void setTargets(Rect... targets) {
        this.targets = targets;
    }

    public Rect[] getTargets() {
        return targets;
    }

    public void setTip(String tip, int x, int y) {
        this.tip = tip;
        this.tipX = x;
        this.tipY = y;
    }

    public String getTip() {
        return tip;
    }

    public int getTipX() {
        return tipX;
    }

    public int getTipY() {
        return tipY;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }
}
