package net.caltano.conf.game;

import android.widget.ImageView;

import net.caltano.conf.PointFormatter;
import net.caltano.conf.alert.RewardInfo;

/**
 * One cell of the house grid. Level 0 is an empty cell, a positive level a pig of that level,
 * -2 a score gift ball and -1 a points gift ball (both carry a reward).
 */
public class ShopSlot {

    private final ConfigStore store;
    private int level;
    private boolean upgraded;
    private boolean dragging;
    private RewardInfo reward;

    ShopSlot(ConfigStore store, int level) {
        this.store = store;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public RewardInfo getReward() {
        return reward;
    }

    void setReward(RewardInfo reward) {
        this.reward = reward;
    }

    /**
     * Score this pig earns per tick, doubled while the store accelerates.
     */
    public double getScore() {
        ConfigEntry entry = store.getEntry(level);
        return entry == null ? 0 : entry.getScore() * store.getSpeedFactor();
    }

    public String getScoreText() {
        return PointFormatter.format(getScore());
    }

    /**
     * Set by a merge; the holder plays the upgrade animation once and clears it.
     */
    public boolean isUpgraded() {
        return upgraded;
    }

    public void setUpgraded(boolean upgraded) {
        this.upgraded = upgraded;
    }

    public int getImageResource(ImageView view) {
        ConfigEntry entry = store.getEntry(level);
        return entry == null ? 0 : entry.getImageRes();
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }
}
