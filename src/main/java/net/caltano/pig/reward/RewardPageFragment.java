/*
 * Full-screen reward page that asks the user to watch a rewarded video ad and then grants a score
 * or points reward. onViewCreated fills the view from rewardInfo, or from the static
 * pendingRewardInfo after a state save, and starts a three-second countdown before the close icon
 * works. The action button gets an ad from the AdManager, either at once or later through
 * onAdLoaded, and shows it. Ad callbacks, an ad click or a 15-second play check in onResume call
 * claimReward, which reports to the server. onResume then shows the result once, and closing calls
 * grantReward to add local score.
 */
package net.caltano.pig.reward;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wsadx.sdk.IRewardAdInfo;

import net.caltano.ads.conf.AdManager;
import net.caltano.anim.AnimationUtil;
import net.caltano.conf.AppConfig;
import net.caltano.conf.PointFormatter;
import net.caltano.conf.alert.RewardInfo;
import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.user.UserInfo;
import net.caltano.conf.user.UserManager;
import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.stats.Analytics;
import net.caltano.ui.BaseFragment;
import net.caltano.util.TimeFormat;

public class RewardPageFragment extends BaseFragment implements Handler.Callback, View.OnClickListener, IRewardAdInfo.OnRewardListener, AdManager.AdListener, UserRequest.ResultCallback {

    private TextView closeView;
    private TextView actionButton;
    private TextView titleView;
    private TextView pointsView;
    private TextView pointsDescView;
    private ImageView iconView;

    private Handler handler;

    /**
     * Seconds left before the close icon becomes clickable. Each what == 1 message lowers it by
     * one.
     */
    private int countdown = 3;

    private RewardInfo rewardInfo;
    private long playStartTime;
    /**
     * Set once by claimReward or onResult. It blocks repeated claims, lets close grant a
     * must-watch reward, and turns on the score multiplier in grantReward.
     */
    private boolean rewardEarned;
    /**
     * Makes showResult run at most once per fragment instance.
     */
    private boolean resultShown;
    private AdManager adSpot;
    private IRewardAdInfo adInfo;
    /**
     * adRequestTime and adLoadedTime give the load time that showAd logs. adLoadedTime also opens
     * the two-second reuse window in onClick.
     */
    private long adRequestTime;
    private long adLoadedTime;
    private FeedAdHolder adHolder;
    /**
     * Static, so it outlives a recreated fragment but is shared by every instance. It is written
     * on state save and cleared once read.
     */
    private static RewardInfo pendingRewardInfo;
    private View animBg;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reward;
    }

    @Override
    public boolean onBackPressed() {
        // Disable back press
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new Handler(this);
        closeView = view.findViewById(R.id.close);
        animBg = view.findViewById(R.id.anim_bg);
        iconView = view.findViewById(R.id.icon);
        titleView = view.findViewById(R.id.title);
        pointsView = view.findViewById(R.id.points);
        pointsDescView = view.findViewById(R.id.points_desc);

        actionButton = view.findViewById(R.id.button);
        actionButton.setOnClickListener(this);
        // After recreation the saved info is restored. With no info at all, the page dismisses
        // itself and uses an empty RewardInfo so that the rest of this setup still has an object
        // to read.
        if (rewardInfo == null) {
            if (pendingRewardInfo != null) {
                rewardInfo = pendingRewardInfo;
                pendingRewardInfo = null;
            } else {
                onDismiss();
                rewardInfo = new RewardInfo();
            }
        }
        // Init countdown
        closeView.setText(countdown + "");
        // Init icon
        if (!TextUtils.isEmpty(rewardInfo.getIcon())) {
            // The icon value is looked up as a mipmap resource name in this app's package.
            iconView.setImageResource(getResources().getIdentifier(rewardInfo.getIcon(), "mipmap", getContext().getPackageName()));
        } else if ("points".equals(rewardInfo.getType())) {
            iconView.setImageResource(R.mipmap.i_points_large);
        } else {
            iconView.setImageResource(R.mipmap.i_score_large);
        }
        titleView.setText(rewardInfo.getTitle());
        if (AppConfig.flavor.equals("qjpig") && ConfigStore.getInstance(getContext()).getMaxLevel() <= 8) {
            actionButton.setText("点我" + rewardInfo.getButton());
        } else {
            actionButton.setText(rewardInfo.getButton());
        }
        // First countdown tick, handled in handleMessage with what == 1.
        handler.sendEmptyMessageDelayed(1, 1000);

        //Init ad holder
        ViewGroup adsLayout = view.findViewById(R.id.ads_layout);
        if ("qjpig".equals(AppConfig.flavor)) {
            adHolder = new FeedAdHolder(adsLayout, rewardInfo.getFrom());
        } else {
            adHolder = new PointsFeedAdHolder(adsLayout, rewardInfo.getFrom());
        }
        updatePoints();
        AnimationUtil.startAnim(animBg);
        Analytics.logEvent("reward", "show", rewardInfo.getType(), rewardInfo.getFrom());
    }

    private void updatePoints() {
        UserInfo userInfo = UserManager.getInstance(getContext()).getUserInfo();
        pointsView.setText(PointFormatter.formatPoints(userInfo.getPoints()));
        pointsDescView.setText("≈" + PointFormatter.toYuan(userInfo.getPoints()) + "元");
    }

    /**
     * Synchronized because it is reached both from a click and from the ad listener. An ad already
     * held is shown again, and a different unshown ad passed in is returned to the spot. A null ad
     * only shows a toast while the listener waits for onAdLoaded. The first ad records the load
     * time, stops listening and is shown.
     */
    private synchronized void setAdInfo(IRewardAdInfo adInfo) {
        if (this.adInfo != null) {
            showAd();
            if (adInfo != null && !adInfo.hasShow() && this.adInfo != adInfo) {
                this.adSpot.returnAd(adInfo);
            }
        } else if (adInfo == null) {
            showToast("正在请求视频…");
        } else {
            this.adLoadedTime = System.currentTimeMillis();
            adSpot.removeListener(this);
            this.adInfo = adInfo;
            showAd();
        }
    }

    @Override
    public void onAdLoaded(String adType, String adId, boolean success) {
        Log.d("RewardPageFragment", "onAdLoaded=" + adId);
        // With no ad held, takes one from the spot through setAdInfo. With an ad held but not
        // shown yet, tries to show it again.
        if (this.adInfo == null) {
            setAdInfo(adSpot.getRewardAd(false));
        } else if (!this.adInfo.hasShow()) {
            showAd();
        }
    }

    private void showAd() {
        // An ad is shown at most once. The listener is set before show so that its callbacks reach
        // this fragment.
        if (this.adInfo != null && !this.adInfo.hasShow()) {
            this.adInfo.setOnRewardListener(this);
            showToast("正在加载视频…");
            try {
                this.adInfo.show(this.actionButton);
            } catch (Exception e) {
                Analytics.reportError(e);
                this.actionButton.post(new Runnable() {
                    @Override
                    public void run() {
                        adInfo.show(actionButton);
                    }
                });
            }
            Analytics.logEvent("ad_load", adLoadedTime - adRequestTime + "", rewardInfo.getType(), rewardInfo.getFrom());
        }
        Log.d("RewardPageFragment", "show");
    }

    @Override
    public void onShow() {
        // The play start is recorded only with auto reward on. onResume later uses it for the
        // 15-second check.
        if (UserManager.getInstance(getContext()).isAutoReward()) {
            playStartTime = System.currentTimeMillis();
        }
        Analytics.logEvent("reward", "ad_play", rewardInfo.getType(), rewardInfo.getFrom());
        Analytics.logEvent("ad_play", rewardInfo.getFrom());
    }

    public void setRewardInfo(RewardInfo rewardInfo) {
        this.rewardInfo = rewardInfo;
    }

    @Override
    public void onComplete() {
        // Reward on completion when the user allows it
        if (UserManager.getInstance(getContext()).isAutoReward())
            claimReward();
        Analytics.logEvent("reward", "complete", rewardInfo.getType(), rewardInfo.getFrom());
    }

    @Override
    public void onReward() {
        // Unlike onComplete, this claims whether or not auto reward is on.
        claimReward();
        Analytics.logEvent("reward", "reward", rewardInfo.getType(), rewardInfo.getFrom());
        Log.d("RewardPageFragment", "onReward");
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onResult(int code) {
        // Callback of reportRewardSpot. Any code marks the reward as earned.
        rewardEarned = true;
    }

    @Override
    public void onRemove() {

    }

    @Override
    public void onClick() {
        // Clicking the ad also counts as earning the reward.
        claimReward();
        Analytics.logEvent("reward", "ad_click", rewardInfo.getType(), rewardInfo.getFrom());
    }

    public void claimReward() {
        // Only the first call acts. Later calls from the ad callbacks or onResume change nothing,
        // so the report is sent once.
        if (!rewardEarned) {
            rewardEarned = true;
            actionButton.setText("领取奖励");
            new UserRequest(getContext(), this).reportRewardSpot(rewardInfo);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for onViewCreated of the recreated fragment, since rewardInfo is not put in the
        // bundle.
        pendingRewardInfo = rewardInfo;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // With countdown 3, the close icon shows 2 after one second and 1 after two. At three
        // seconds the text is cleared and the click listener and close icon are set.
        if (msg.what == 1) {
            countdown--;
            if (countdown > 0) {
                closeView.setText(countdown + "");
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                closeView.setText(null);
                closeView.setOnClickListener(this);
                closeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.reward_close, 0);
            }
        } else if (msg.what == 2) {
            if (!adInfo.hasShow()) {
                adInfo = null;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            // The page is removed first. The reward is granted only when no video is required or
            // one was earned.
            onDismiss();// Remove fragment
            if (!rewardInfo.isMustShowVideo() || rewardEarned)
                grantReward();
            Analytics.logEvent("reward", "close", rewardInfo.getType(), rewardInfo.getFrom());
        } else if (id == R.id.button) {
            // Without an earned reward and with a logged-in user, the press fetches an ad.
            // Otherwise it dismisses and grants, which is the path once the button reads as a
            // claim.
            if (!rewardEarned && UserManager.getInstance(getContext()).isLoggedIn()) {
                // Request the ad
                if (adSpot == null) {
                    // A press with no spot only creates it and shows nothing, so a further press
                    // is needed.
                    adSpot = AdManager.create(getContext(), "reward", rewardInfo.getFrom());
                    Log.w("RewardPageFragment", "adSpot is null");
                } else if (adInfo != null && adLoadedTime + 2000 >= System.currentTimeMillis()) {
                    showAd();
                } else {
                    // Clearing adInfo sends setAdInfo down its first-ad branch. The listener lets
                    // onAdLoaded deliver the ad if none is ready yet.
                    adInfo = null;
                    adSpot.addListener(this);
                    adRequestTime = System.currentTimeMillis();
                    setAdInfo(adSpot.getRewardAd(true));
                }
            } else {
                onDismiss();
                grantReward();
            }
            Analytics.logEvent("reward", "request", rewardInfo.getType(), rewardInfo.getFrom());
            Log.d("RewardPageFragment", "click");
        }
    }

    private void grantReward() {
        // Local score is added only for score rewards without a points reward, since points
        // rewards are settled through UserRequest. With score 100 and multiplier 2, an earned
        // reward adds 200 and an unearned one adds 100.
        if (rewardInfo.getScore() > 0 && rewardInfo.getPointsReward() == null) {
            // Add the score, multiplied once the reward was earned
            double score = rewardInfo.getScore();
            if (rewardEarned) {
                score *= rewardInfo.getDoubleReward();
            }
            ConfigStore.getInstance(getContext()).addScore(score);
            if (rewardInfo.isMustShowVideo()) {
                // This count is the one RewardHelper.showScoreReward checks against the limit and
                // uses to shrink later rewards.
                ConfigStore.getInstance(getContext()).increaseVideoCount();
            }
        }
        // Either the particle animation or a toast confirms the grant.
        if (rewardInfo.isShowParticle()) {
            // Show particle animation
            MainActivity.showFragment(ParticleAnimFragment.newInstance(rewardInfo.getType()));
        } else {
            showToast("奖励领取成功");
        }
        Analytics.logEvent("reward", "success", rewardInfo.getType(), rewardInfo.getFrom());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reward counts once the video has played for 15 seconds
        if (!rewardEarned && playStartTime > 0) {
            // Runs when the user returns from the ad. The start time is reset so each play is
            // checked only once.
            if (TimeFormat.isElapsed(playStartTime, 1000 * 15))
                claimReward();
            playStartTime = 0;
        }
        // An earned reward switches the page to its result view once.
        if (rewardEarned && !resultShown) {
            resultShown = true;
            showResult();
        }
        // Only the first resume with a logged-in user creates the spot and starts the ad holder.
        // Since the spot then exists, the auto-show press goes straight to requesting an ad.
        if (this.adSpot == null && UserManager.getInstance(getContext()).isLoggedIn()) {
            adSpot = AdManager.create(getContext(), "reward", rewardInfo.getFrom());
            adHolder.init();
            if (rewardInfo.isAutoShow()) {
                onClick(actionButton);
            }
        }
        Log.d("RewardPageFragment", "onResume");
    }

    private void showResult() {
        // The action button is hidden, and the title shows the score reward or, failing that, the
        // points reward in red.
        adHolder.reload();
        actionButton.setVisibility(View.GONE);
        if (rewardInfo.getScore() > 0) {
            titleView.setText("恭喜获得奖励 " + PointFormatter.format(rewardInfo.getScore()) + AppConfig.scoreName);
        } else if (rewardInfo.getPointsReward() != null) {
            titleView.setText(Html.fromHtml("恭喜获得奖励 <font color=\"red\">" + PointFormatter.format(rewardInfo.getPointsReward().getPoints()) + "</font>" + AppConfig.pointsName));
        }
        updatePoints();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending countdown ticks so that no message touches the views after they are gone.
        handler.removeCallbacksAndMessages(null);
        // The holder is destroyed only when a spot exists, which matches onResume, where the
        // holder is started only on creating the spot.
        if (adSpot != null) {
            adSpot.removeListener(this);
            adHolder.destroy();
        }
    }
}
