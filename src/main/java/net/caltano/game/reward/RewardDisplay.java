package net.caltano.game.reward;

import net.caltano.conf.alert.RewardInfo;

/**
 * Something on the farm that offers a reward, such as the fly box. The newest one is kept in
 * instance; showReward() hands it a reward while it holds none.
 */
public abstract class RewardDisplay {

    protected static RewardDisplay instance;

    public abstract void show(RewardInfo reward);

    public abstract boolean hasReward();

    /**
     * Returns false when no display is on screen or it still holds a reward.
     */
    public static boolean showReward(RewardInfo reward) {
        if (instance == null || instance.hasReward()) {
            return false;
        }
        instance.show(reward);
        return true;
    }
}
