/*
 * Static entry points that route RewardInfo objects to a screen or a server report.
 * showScoreReward builds a score reward from a requested amount, shrinks it as the stored video
 * count grows, and opens RewardPageFragment with it. It refuses with a toast when the video limit
 * is reached or the user is logged out. dispatchReward and redeemReward send a reward that carries
 * a points reward to UserRequest and hand any other reward to MainActivity.showReward.
 * openRewardPage picks the fragment from the double-reward multiplier.
 */
package net.caltano.pig.reward;

import android.content.Context;

import net.caltano.conf.AppConfig;
import net.caltano.conf.PointFormatter;
import net.caltano.conf.alert.RewardInfo;
import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.user.UserManager;
import net.caltano.pig.MainActivity;
import net.caltano.pig.request.UserRequest;

public class RewardHelper {

    public static void showScoreReward(Context context, double reward) {
        ConfigStore storeManager = ConfigStore.getInstance(context);
        UserManager userManager = UserManager.getInstance(context);
        // Both checks run before any RewardInfo is built, so a user at or past the limit, or a
        // logged-out user, gets only a toast and no page opens.
        if (storeManager.getVideoCount() >= userManager.getVideoLimit() || !userManager.isLoggedIn()) {
            MainActivity.toast("福气值不足");
            return;
        }
        RewardInfo rewardInfo = new RewardInfo();
        rewardInfo.setType("score");
        // Counts 0 to 2 keep the full amount. At count 5 the factor is (10 - 5) / 10 = 0.5, so 200
        // becomes 100. From count 8 the factor would fall below 0.3, so it is held at 0.3.
        if (storeManager.getVideoCount() >= 3) {
            float factor =(10 - storeManager.getVideoCount())/10.0f;
            if (factor < 0.3f) factor = 0.3f;
            reward *= factor;
        }
        rewardInfo.setScore(reward);
        // Requiring the video means closing the page without earning grants nothing. A multiplier
        // of 1 keeps the earned score unchanged in RewardPageFragment.grantReward.
        rewardInfo.setMustShowVideo(true);
        rewardInfo.setDoubleReward(1);
        // The button text uses the already scaled reward, so it matches what grantReward later
        // adds.
        if (AppConfig.flavor.equals("qjpig") && storeManager.getMaxLevel() <= 8) {
            rewardInfo.setButton("看抖音视频可获得 "+ PointFormatter.format(reward)+AppConfig.scoreName);
        } else {
            rewardInfo.setButton("看视频可获得 "+ PointFormatter.format(reward)+AppConfig.scoreName);
        }
        RewardPageFragment fragment = new RewardPageFragment();
        fragment.setRewardInfo(rewardInfo);
        MainActivity.showFragment(fragment);
    }

    /**
     * Differs from redeemReward only in which UserRequest report carries a points reward.
     */
    public static void dispatchReward(Context context, RewardInfo reward) {
        if (reward.getPointsReward() != null) {
            new UserRequest(context).reportRewardTask(reward);
        } else {
            MainActivity.showReward(reward);
        }
    }

    public static void openRewardPage(RewardInfo reward) {
        // Only a multiplier of exactly 0 opens NewLevelFragment; any other value, including the 1
        // set by showScoreReward, opens RewardPageFragment.
        if (reward.getDoubleReward() == 0) {
            NewLevelFragment fragment = new NewLevelFragment();
            fragment.setRewardInfo(reward);
            MainActivity.showFragment(fragment);
        } else {
            RewardPageFragment fragment = new RewardPageFragment();
            fragment.setRewardInfo(reward);
            MainActivity.showFragment(fragment);
        }
    }

    public static void redeemReward(Context context, RewardInfo reward) {
        if (reward.getPointsReward() != null) {
            new UserRequest(context).reportRewardUnit(reward);
        } else {
            MainActivity.showReward(reward);
        }
    }

}
