/*
 * User panel showing profile picture, name, ID, points and their money value, with buttons routed
 * to ActionRouter pages. Profile data arrives through the UserManager listener, which is
 * registered in onViewCreated and removed in onDestroyView. A feed ad for the "user" slot is
 * requested on the first resume when the user manager is enabled. If no ad is ready, the fragment
 * listens to AdManager, shows the first ad that arrives and then stops listening.
 */
package net.caltano.pig.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wsadx.sdk.IAdInfo;

import net.caltano.ads.conf.AdManager;
import net.caltano.conf.PointFormatter;
import net.caltano.conf.action.ActionRouter;
import net.caltano.conf.user.UserInfo;
import net.caltano.conf.user.UserManager;
import net.caltano.util.ImageOptions;
import net.caltano.pig.R;
import net.caltano.pig.ad.FeedAdView;
import net.caltano.ui.panel.PanelFragment;

public class UserFragment extends PanelFragment implements View.OnClickListener, AdManager.AdListener,
        UserManager.UserListener {
    /**
     * Null until the first qualifying onResume and again after onDestroyView; the null check in
     * onResume stops a second listener and ad from being added.
     */
    private AdManager adManager;
    /**
     * Ad container, made visible only by showAd once an ad has been placed in it.
     */
    private View adsView;
    private ViewGroup adsLayout;
    private TextView moneyText;
    private TextView pointsText;
    private View profileView;
    private TextView uidText;
    private UserManager userManager;
    private TextView usernameText;

    /**
     * Null input is ignored and the listener stays registered to wait. The listener is dropped on
     * the first real ad, so later state changes add nothing more. An ad with its own layout is
     * added to the container and shown there; any other ad is drawn by FeedAdView.
     */
    private void showAd(IAdInfo adInfo) {
        if (adInfo != null) {
            adManager.removeListener(this);
            if (adInfo.getAdLayout() != null) {
                adsLayout.addView(adInfo.getAdLayout());
                adInfo.show(adsLayout);
            } else {
                new FeedAdView(adsLayout).bind(adInfo);
            }
            adsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.userManager = UserManager.getInstance(getContext());
        this.profileView = view.findViewById(R.id.profile);
        this.uidText = view.findViewById(R.id.uid);
        this.usernameText = view.findViewById(R.id.username);
        this.moneyText = view.findViewById(R.id.points_money);
        this.pointsText = view.findViewById(R.id.points);
        this.adsLayout = view.findViewById(R.id.ads_layout);
        this.adsView = view.findViewById(R.id.ads);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.help).setOnClickListener(this);
        view.findViewById(R.id.settings).setOnClickListener(this);
        view.findViewById(R.id.withdraw).setOnClickListener(this);
        view.findViewById(R.id.money).setOnClickListener(this);
        view.findViewById(R.id.history).setOnClickListener(this);
        view.findViewById(R.id.invite).setOnClickListener(this);
        view.findViewById(R.id.invite_code).setOnClickListener(this);
        view.findViewById(R.id.contact).setOnClickListener(this);
        view.findViewById(R.id.message).setOnClickListener(this);
        this.userManager.addListener(this);
    }

    @Override
    public void onAdStateChanged(String adSlot, String adProvider, boolean hasAd) {
        if (hasAd) {
            showAd(this.adManager.getAd(false));
        }
    }

    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        String profile = userInfo.getProfilePic();
        if (!TextUtils.isEmpty(profile)) {
            // Loads only when a picture address is present; otherwise the view keeps what it
            // already shows.
            new com.a.a_2(this.profileView).a(profile, false, true, ImageOptions.getWidth(this.profileView), R.drawable.profile);
        }
        String userName = userInfo.getUsername();
        // The literal text "null" is treated like an empty name and replaced by the default player
        // name.
        if (TextUtils.isEmpty(userName) || "null".equals(userName)) {
            userName = "玩家";
        }
        this.usernameText.setText(userName);
        this.uidText.setText("ID：" + userInfo.getUid());
        // Both texts come from the same points value, one formatted as points and the other
        // converted to money by PointFormatter.
        this.pointsText.setText(PointFormatter.formatPoints(userInfo.getPoints()));
        this.moneyText.setText(PointFormatter.formatMoney(userInfo.getPoints()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the enabled flag as it stands at resume time, so a user enabled later gets an ad on
        // a later resume.
        if (this.adManager == null && UserManager.getInstance(getContext()).isEnabled()) {
            this.adManager = AdManager.getInstance(getContext(), "feed", "user");
            this.adManager.addListener(this);
            // getAd(true) is tried first; if it returns null, onAdStateChanged supplies the ad
            // later.
            showAd(this.adManager.getAd(true));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            hide();
        } else if (id == R.id.withdraw) {
            ActionRouter.open(getContext(), "withdraw");
        } else if (id == R.id.money) {
            ActionRouter.open(getContext(), "points");
        } else if (id == R.id.invite) {
            ActionRouter.open(getContext(), "invite");
        } else if (id == R.id.invite_code) {
            ActionRouter.open(getContext(), "invite_code");
        } else if (id == R.id.message) {
            ActionRouter.open(getContext(), "message");
        } else if (id == R.id.history) {
            ActionRouter.open(getContext(), "history");
        } else if (id == R.id.contact) {
            ActionRouter.open(getContext(), "qq_group");
        } else if (id == R.id.help) {
            // help has no action
        } else if (id == R.id.settings) {
            ActionRouter.open(getContext(), "about");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both listeners are removed so no callback writes to views that are gone; nulling
        // adManager lets the next view request an ad again on resume.
        this.userManager.removeListener(this);
        if (this.adManager != null) {
            this.adManager.removeListener(this);
            this.adManager = null;
        }
    }
}
