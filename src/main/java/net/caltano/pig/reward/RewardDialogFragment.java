/*
 * Dialog built from a DialogInfo that grants score either directly or after a rewarded video. When
 * the dialog requires an ad and the user can watch one, the positive button asks the
 * "reward"/"dialog" AdManager for a reward ad; otherwise it dismisses and opens the target URL.
 * The ad callbacks set rewardGranted. grantReward then runs on the next click or the next onStart:
 * it dismisses, opens the target URL, adds the multiplied score and reports the grant. The close
 * and negative buttons grant only the base score.
 */
package net.caltano.pig.reward;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wsadx.sdk.IRewardAdInfo;

import net.caltano.ads.conf.AdManager;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.link.LinkOpener;
import net.caltano.conf.user.UserManager;
import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.stats.Analytics;
import net.caltano.ui.BaseFragment;

public class RewardDialogFragment extends BaseFragment implements View.OnClickListener, IRewardAdInfo.OnRewardListener, AdManager.AdListener {

    private DialogInfo dialogInfo;
    private TextView positiveButton;
    private ConfigStore configStore;
    /**
     * Gate for grantReward. onShow sets it when ads are enabled, and enableConfirm sets it from
     * onReward, onClick and onComplete. While it is true, every click and every onStart go to
     * grantReward.
     */
    private boolean rewardGranted = false;

    private void grantReward() {
        if (rewardGranted) {
            dismiss();
            // The target URL is opened only when it is non-empty. The score granted is score times
            // multiplier, so a score of 50 with a multiplier of 3 adds 150 and then shows the
            // score animation. Dialogs of the "offline" type also call syncOffline, and every
            // grant sends a "score" spot report.
            String url = dialogInfo.getTargetUrl(getContext());
            if (!TextUtils.isEmpty(url)) {
                LinkOpener.openUrl(getContext(), url);
            }
            if (dialogInfo.getScore() > 0) {
                configStore.addScore(dialogInfo.getScore() * dialogInfo.getMultiplier());
                MainActivity.showFragment(ParticleAnimFragment.newInstance("score"));
            }
            if ("offline".equals(dialogInfo.getType())) {
                configStore.syncOffline();
            }
            new UserRequest(getContext()).reportTypeSpot("score", dialogInfo.getType());
        }
    }

    /**
     * Non-empty text is parsed as HTML so that configured markup renders; empty or null text is
     * set as it is, which clears the view. The view is returned so callers can make it visible or
     * attach listeners.
     */
    private TextView bindText(View view, int id, String text) {
        TextView textView = view.findViewById(id);
        if (!TextUtils.isEmpty(text)) {
            textView.setText(Html.fromHtml(text));
        } else {
            textView.setText(text);
        }
        return textView;
    }

    public static RewardDialogFragment newInstance(DialogInfo dialog) {
        RewardDialogFragment fragment = new RewardDialogFragment();
        fragment.setDialogInfo(dialog);
        return fragment;
    }

    private AdManager adLoader;
    private IRewardAdInfo rewardAd;
    private long lastRequestTime;

    /**
     * Handles an ad delivered by the loader. If an ad is already held, that ad is shown, and a
     * different unshown arrival goes back to the loader through returnAd. Otherwise an unshown ad
     * is kept, stamped with the time for the two-second reuse window, and the listener is removed
     * so no more ads are pushed. If there is no usable ad, a waiting toast is shown and the
     * listener stays registered, so onAdError can try again. Because the method is synchronized,
     * two deliveries cannot both claim rewardAd at once.
     */
    private synchronized void showRewardAd(IRewardAdInfo ad) {
        if (rewardAd != null) {
            showAd();
            if (ad != null && !ad.hasShow() && rewardAd != ad) {
                adLoader.returnAd(ad);
            }
        } else if (ad != null && !ad.hasShow()) {
            rewardAd = ad;
            lastRequestTime = System.currentTimeMillis();
            adLoader.removeListener(this);
            showAd();
        } else {
            showToast("正在请求视频…");
        }
    }

    private void grantPoints() {
        // Base score without the multiplier, used when the user leaves through close or negative;
        // a score of zero or less adds nothing and shows no animation.
        if (dialogInfo.getScore() > 0) {
            configStore.addScore(dialogInfo.getScore());
            MainActivity.showFragment(ParticleAnimFragment.newInstance("score"));
        }
    }
    @Override
    public void onComplete() {
        // Completion unlocks the reward only when ads are enabled for the user, but it is logged
        // either way.
        if (UserManager.getInstance(getContext()).isAdEnabled()) {
            enableConfirm();
        }
        Analytics.logEvent("reward", "complete", "dialog", dialogInfo.getType());
    }

    @Override
    public void onClose() {

    }

    private void showAd() {
        // Shows the held ad at most once: a missing ad or one that has already played is skipped.
        // If show throws, the error is reported and the show is tried once more, posted to the
        // positive button's message queue.
        if (rewardAd != null && !rewardAd.hasShow()) {
            rewardAd.setOnRewardListener(this);
            showToast("正在加载视频…");
            try {
                rewardAd.show(positiveButton);
            } catch (final Exception e) {
                Analytics.reportError(e);
                positiveButton.post(new Runnable() {
                    @Override
                    public void run() {
                        rewardAd.show(positiveButton);
                    }
                });
            }
        }
        Log.d("RewardDialogFragment", "show");
    }

    @Override
    public void onShow() {
        // When ads are enabled, the start of playback alone sets rewardGranted. Unlike
        // enableConfirm, it does not re-enable the positive button.
        if (UserManager.getInstance(getContext()).isAdEnabled()) {
            rewardGranted = true;
        }
        Analytics.logEvent("reward", "ad_play", "dialog", dialogInfo.getType());
        Analytics.logEvent("ad_play", dialogInfo.getType());
    }

    @Override
    public void onRemove() {

    }

    @Override
    public void onReward() {
        // A reward or an ad click unlocks the claim whatever the user's ad setting.
        enableConfirm();
        Analytics.logEvent("reward", "reward", "dialog", dialogInfo.getType());
        Log.d("RewardDialogFragment", "onReward");
    }

    @Override
    public void onClick() {
        enableConfirm();
        Analytics.logEvent("reward", "ad_click", "dialog", dialogInfo.getType());
    }

    private void setDialogInfo(DialogInfo dialog) {
        this.dialogInfo = dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dialog;
    }

    @Override
    public boolean isCancelable() {
        // A dialog that is not forced is always cancelable; a forced one uses the base class's
        // answer.
        return dialogInfo.isForced() ? super.isCancelable() : true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.close).setOnClickListener(this);
        bindText(view, R.id.title, dialogInfo.getTitle());
        if (!TextUtils.isEmpty(dialogInfo.getDesc())) {
            TextView textView = bindText(view, R.id.desc, dialogInfo.getDesc());
            textView.setVisibility(View.VISIBLE);
        }
        positiveButton = bindText(view, R.id.positive, dialogInfo.getPositiveText());
        positiveButton.setOnClickListener(this);
        TextView negativeButton = bindText(view, R.id.negative, dialogInfo.getNegativeText());
        // With no negative text, the negative button is hidden and the positive button takes the
        // single-button background.
        if (!TextUtils.isEmpty(dialogInfo.getNegativeText())) {
            negativeButton.setOnClickListener(this);
        } else {
            positiveButton.setBackgroundResource(R.drawable.dialog_button);
            negativeButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(dialogInfo.getTips())) {
            TextView textView = bindText(view, R.id.tips, dialogInfo.getTips());
            textView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(dialogInfo.getIconName())) {
            // The icon name is looked up among this package's mipmap resources.
            int id = view.getResources().getIdentifier(dialogInfo.getIconName(), "mipmap", view.getContext().getPackageName());
            // getIdentifier returns 0 when no such resource exists
            if (id != 0) {
                ((ImageView) view.findViewById(R.id.img)).setImageResource(id);
            }
        }
        // configStore is set only here; grantReward and grantPoints use it, so they must run after
        // the view has been created.
        configStore = ConfigStore.getInstance(getContext());
    }

    @Override
    public void onAdError(String adName, String msg, boolean isServer) {
        // With no ad held, the loader is asked once more with getRewardAd(false); otherwise the
        // held ad is shown again, which showAd skips if it has already played.
        if (rewardAd == null) {
            showRewardAd(adLoader.getRewardAd(false));
        } else {
            showAd();
        }
    }

    /**
     * Marks the reward as earned and enables the positive button; after this, a click on any
     * button goes to grantReward.
     */
    public void enableConfirm() {
        rewardGranted = true;
        positiveButton.setEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The loader is fetched once and kept across restarts. The grantReward call below pays out
        // a reward that was earned while the fragment was stopped.
        if (adLoader == null) {
            adLoader = AdManager.getInstance(getContext(), "reward", "dialog");
        }
        grantReward();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Once rewardGranted is set, all three buttons lead to grantReward instead of their own
        // actions.
        if (rewardGranted) {
            grantReward();
        } else if (id == R.id.close) {
            // When the dialog is not forced, closing still opens the dialog's URL before granting
            // the base score.
            if (!dialogInfo.isForced()) {
                LinkOpener.openUrl(getContext(), dialogInfo.getUrl());
            }
            dismiss();
            grantPoints();
        } else if (id == R.id.negative) {
            LinkOpener.openUrl(getContext(), dialogInfo.getUrl());
            dismiss();
            grantPoints();
        } else if (id == R.id.positive) {
            if (dialogInfo.requiresAd() && UserManager.getInstance(getContext()).canWatchAd()) {
                // reuse the current ad if it was obtained within the last two seconds
                if (rewardAd != null && lastRequestTime + 2000 >= System.currentTimeMillis()) {
                    showAd();
                } else {
                    // Example: for an ad taken at t=1000 ms, a click at 2900 ms reuses it, while a
                    // click at 3100 ms lands here. The old ad is dropped, the listener is re-added
                    // so errors and late ads reach this dialog, and getRewardAd(true) is asked for
                    // a new one.
                    rewardAd = null;
                    adLoader.addListener(this);
                    showRewardAd(adLoader.getRewardAd(true));
                }
            } else {
                // Dialogs that need no ad, and users who may not watch one, go straight to the
                // target URL with no score granted.
                dismiss();
                LinkOpener.openUrl(getContext(), dialogInfo.getTargetUrl(getContext()));
            }
        }
    }

}
