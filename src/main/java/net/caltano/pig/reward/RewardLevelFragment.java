/*
 * Dialog that raises one shop slot by one level after the user watches a rewarded video.
 * onViewCreated shows the slot's current and next level entries, or dismisses when the slot is
 * missing or has no next level. The claim button calls requestAd, which gets an ad from the
 * "reward"/"dialog" AdManager. The ad callbacks set rewardGranted, and the next click or onStart
 * runs grantLevelReward, which raises the level, saves the slot and reports the spot. The listener
 * is removed again when the view is destroyed.
 */
package net.caltano.pig.reward;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wsadx.sdk.IAdInfo;
import com.wsadx.sdk.IRewardAdInfo;

import net.caltano.ads.conf.AdManager;
import net.caltano.anim.AnimationUtil;
import net.caltano.conf.game.ConfigEntry;
import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.game.ShopSlot;
import net.caltano.conf.user.UserManager;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.stats.Analytics;
import net.caltano.ui.BaseFragment;

public class RewardLevelFragment extends BaseFragment implements View.OnClickListener, IRewardAdInfo.OnRewardListener, AdManager.AdListener {

    private ConfigStore levelManager;
    private ImageView animBg;
    /**
     * Index into ConfigStore's slots, set only through newInstance and read when the view is
     * created and when the reward is applied.
     */
    private int slotIndex;
    private TextView claimButton;

    private boolean rewardGranted = false;

    private void setImageRes(View view, int id, int res) {
        ImageView imageView = view.findViewById(id);
        imageView.setImageResource(res);
    }

    private void setText(View view, int id, String text) {
        TextView textView = view.findViewById(id);
        textView.setText(text);
    }

    private AdManager adLoader;
    private IRewardAdInfo rewardAd;
    private long lastRequestTime;

    /**
     * Works as in the dialog fragment. A held ad is shown, and a different unshown arrival goes
     * back through returnAd. A new unshown ad is kept with a time stamp and the listener is
     * dropped. No usable ad leaves a waiting toast with the listener still registered.
     */
    private synchronized void showRewardAd(IRewardAdInfo ad) {
        if (rewardAd != null) {
            showAd();
            if (ad != null && !ad.hasShow() && rewardAd != ad) {
                adLoader.returnAd(ad);
            }
        } else if (ad != null && !ad.hasShow()) {
            lastRequestTime = System.currentTimeMillis();
            rewardAd = ad;
            adLoader.removeListener(this);
            showAd();
        } else {
            showToast("正在请求视频…");
        }
    }

    private void grantLevelReward() {
        // Does nothing until a reward callback has set rewardGranted, and clears it, so each reward
        // is applied once. It is also called from onStart, so a reward earned while stopped is
        // applied when the fragment starts again.
        if (rewardGranted) {
            rewardGranted = false;
            dismiss();
            ShopSlot slot = levelManager.getSlot(slotIndex);
            // The slot is read again at grant time and raised by exactly one; a slot at level 3 is
            // saved at level 4, together with the fixed argument 8 passed here.
            slot.setLevel(slot.getLevel() + 1);
            levelManager.saveSlot(slot, slotIndex, 8);
            new UserRequest(getContext()).reportTypeSpot("score", "level_reward");
        }
    }

    @Override
    public void onComplete() {
        // Completion counts only when ads are enabled, while onReward and onClick grant
        // unconditionally through allowClaim.
        if (UserManager.getInstance(getContext()).isAdEnabled()) {
            allowClaim();
        }
        Analytics.logEvent("reward", "complete", "dialog", "level_reward");
    }

    @Override
    public void onClose() {

    }

    private void showAd() {
        // A missing ad or one that has already played is skipped. If show throws, the error is
        // reported and the show is tried once more, posted to the claim button's queue.
        if (rewardAd != null && !rewardAd.hasShow()) {
            rewardAd.setOnRewardListener(this);
            showToast("正在加载视频…");
            try {
                rewardAd.show(claimButton);
            } catch (final Exception e) {
                Analytics.reportError(e);
                claimButton.post(new Runnable() {
                    @Override
                    public void run() {
                        rewardAd.show(claimButton);
                    }
                });
            }
        }
        Log.d("RewardLevelFragment", "show");
    }

    @Override
    public void onShow() {
        // When ads are enabled, the start of playback is enough to earn the upgrade.
        if (UserManager.getInstance(getContext()).isAdEnabled()) {
            rewardGranted = true;
        }
        Analytics.logEvent("reward", "ad_play", "dialog", "level_reward");
        Analytics.logEvent("ad_play", "level_reward");
    }

    @Override
    public void onRemove() {

    }

    @Override
    public void onReward() {
        allowClaim();
        Analytics.logEvent("reward", "reward", "dialog", "level_reward");
        Log.d("RewardLevelFragment", "onReward");
    }

    @Override
    public void onClick() {
        allowClaim();
        Analytics.logEvent("reward", "ad_click", "dialog", "level_reward");
    }

    public static RewardLevelFragment newInstance(int slotIndex) {
        RewardLevelFragment fragment = new RewardLevelFragment();
        fragment.setSlotIndex(slotIndex);
        return fragment;
    }

    private void setSlotIndex(int slotIndex) {
        this.slotIndex = slotIndex;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_level_reward;
    }

    /**
     * Only sets the flag; the claim button is left as it is, and the level is raised on the next
     * click or onStart.
     */
    public void allowClaim() {
        rewardGranted = true;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.close).setOnClickListener(this);
        claimButton = view.findViewById(R.id.button);
        claimButton.setOnClickListener(this);
        levelManager = ConfigStore.getInstance(getContext());
        ShopSlot slot = levelManager.getSlot(slotIndex);
        // getSlot may return null for this index; the dialog then closes without filling the level
        // views.
        if (slot != null) {
            int slotLevel = slot.getLevel();
            // Both the current and the next entry must exist. With getMaxLevel() 10, level 8 shows
            // entries 8 and 9, while level 9 or level 0 closes the dialog.
            if (slotLevel > 0 && slotLevel + 1 < levelManager.getMaxLevel()) {
                ConfigEntry configEntry = levelManager.getEntry(slotLevel);
                setText(view, R.id.low_title, "LV." + configEntry.getLevel() + " " + configEntry.getName());
                setImageRes(view, R.id.low_img, configEntry.getImageRes());
                configEntry = levelManager.getEntry(slotLevel + 1);
                setText(view, R.id.high_title, "LV." + configEntry.getLevel() + " " + configEntry.getName());
                setImageRes(view, R.id.high_img, configEntry.getImageRes());
            } else {
                dismiss();
            }
        } else {
            dismiss();
        }
        // animBg is looked up even on the dismiss paths, so onResume and onPause always have a
        // view to start and clear.
        animBg = view.findViewById(R.id.anim_bg);
    }

    @Override
    public void onAdError(String adName, String msg, boolean isServer) {
        // Before any ad is held, one more non-forced fetch is made; after that, only a held ad
        // that has not played is shown again.
        if (rewardAd == null) {
            showRewardAd(adLoader.getRewardAd(false));
        } else if (!rewardAd.hasShow()) {
            showAd();
        }
    }

    /**
     * Unlike the dialog fragment, this fetches with getAd and uses the result only if it is a
     * reward ad. Any other result, null included, is only logged, so no toast appears.
     */
    public void requestAd() {
        // reuse the current ad if it was obtained within the last two seconds
        if (rewardAd != null && lastRequestTime + 2000 >= System.currentTimeMillis()) {
            showAd();
        } else {
            // Example: for an ad taken at t=1000 ms, a click at 2500 ms reuses it, while a click
            // at 3500 ms lands here, drops it, re-adds the listener and asks for a new one.
            rewardAd = null;
            adLoader.addListener(this);
            IAdInfo ad = adLoader.getAd(true);
            if (ad instanceof IRewardAdInfo) {
                showRewardAd((IRewardAdInfo) ad);
            } else {
                Log.e("RewardLevelFragment", ad + " not instanceof IRewardAdInfo");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnimationUtil.rotate(animBg);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adLoader == null) {
            // If the loader cannot be obtained, the exception closes the dialog instead of
            // propagating, and grantLevelReward still runs below.
            try {
                adLoader = AdManager.getInstance(getContext(), "reward", "dialog");
            } catch (Exception e) {
                dismiss();
            }
        }
        grantLevelReward();
    }

    @Override
    public void onPause() {
        super.onPause();
        animBg.clearAnimation();
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Detaching here stops the loader from calling back into the fragment once its views are
        // gone.
        if (adLoader != null) {
            adLoader.removeListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Once a reward is earned, any button press, close included, applies the upgrade.
        if (rewardGranted) {
            grantLevelReward();
        } else if (id == R.id.close) {
            dismiss();
        } else if (id == R.id.button) {
            requestAd();
        }
    }

}
