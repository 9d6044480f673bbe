/*
 * Login screen that gates entry on an agreement checkbox and offers QQ, WeChat, Alipay, phone and,
 * in compact mode, a skip login. A login button tap starts a third-party login with this fragment
 * as the OpenIdCallback, and onLoginResult passes the returned openid and token to UserRequest. A
 * Handler using this fragment as its callback refreshes the view once, a second after creation,
 * and clears the loggingIn flag three seconds after each accepted tap.
 */
package net.caltano.pig.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import net.caltano.conf.AppConfig;
import net.caltano.conf.PointFormatter;
import net.caltano.conf.action.ActionRouter;
import net.caltano.conf.update.UpdateChecker;
import net.caltano.conf.user.UserManager;
import net.caltano.openid.AlipayLogin;
import net.caltano.openid.OpenIdCallback;
import net.caltano.openid.QqLogin;
import net.caltano.openid.WechatLogin;
import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.BaseFragment;

public class LoginFragment extends BaseFragment implements Handler.Callback, View.OnClickListener, OpenIdCallback {
    private CheckBox agreementCheck;
    /**
     * Message 0 clears loggingIn and message 1 calls refreshView; this class posts both with
     * delays.
     */
    private Handler handler = new Handler(this);
    /**
     * Blocks a second login tap while one is in progress; cleared by onLoginResult or by the
     * delayed message 0.
     */
    private boolean loggingIn = false;
    private TextView pointsTipsText;
    private TextView rewardText;
    private View qqButton;
    private UserManager userManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sign_in;
    }

    /**
     * Re-reads the points tips flag and reward points from UserManager. The agreement box is only
     * ever ticked here, never cleared, so an enabled user finds it pre-ticked; otherwise the "pig"
     * variant hides the QQ button.
     */
    public void refreshView() {
        if (!this.userManager.isPointsTipsEnabled()) {
            this.pointsTipsText.setVisibility(View.INVISIBLE);
        } else {
            this.pointsTipsText.setVisibility(View.VISIBLE);
        }
        this.rewardText.setText(PointFormatter.formatPoints(this.userManager.getRewardPoints()));
        if (this.userManager.isEnabled()) {
            this.agreementCheck.setChecked(true);
        } else if (AppConfig.variant.equals("pig")) {
            qqButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userManager = UserManager.getInstance(getContext());
        // Skip is wired only in compact mode; in any other mode it is removed from the layout with
        // GONE.
        if (AppConfig.compactMode) {
            view.findViewById(R.id.skip).setOnClickListener(this);
        } else {
            view.findViewById(R.id.skip).setVisibility(View.GONE);
        }
        rewardText = view.findViewById(R.id.reward);
        pointsTipsText = view.findViewById(R.id.points_tips);
        qqButton = view.findViewById(R.id.qq);
        rewardText.setText(PointFormatter.formatPoints(this.userManager.getRewardPoints()));
        if (!this.userManager.isPointsTipsEnabled()) {
            pointsTipsText.setVisibility(View.INVISIBLE);
        }
        // One-shot refresh a second later, so values UserManager holds by then are shown.
        handler.sendEmptyMessageDelayed(1, 1000);
        view.findViewById(R.id.button).setOnClickListener(this);
        view.findViewById(R.id.phone).setOnClickListener(this);
        qqButton.setOnClickListener(this);
        view.findViewById(R.id.wechat).setOnClickListener(this);
        view.findViewById(R.id.alipay).setOnClickListener(this);
        view.findViewById(R.id.user_agreement).setOnClickListener(this);
        view.findViewById(R.id.privacy).setOnClickListener(this);
        agreementCheck = view.findViewById(R.id.agreement);
        // agreementCheck must be found before this call, because refreshView may tick it.
        refreshView();
        // Checks for updates only while the stored login count is zero or below.
        if (userManager.getLoginCount() <= 0) {
            new UpdateChecker(view.getContext()).check();
        }
    }

    @Override
    public void onLoginResult(String type, String openid, String token) {
        // Cleared first, so a failed or finished attempt lets the user tap again.
        this.loggingIn = false;
        // Fails only when both values are null; the skip path passes the uuid as openid with a
        // null token, so it reaches UserRequest whenever a uuid exists.
        if (openid == null && token == null) {
            showToast("登录失败");
        } else {
            new UserRequest(getContext()).loginWithOpenId(type, openid, token);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                loggingIn = false;
                break;
            case 1:
                refreshView();
                break;
        }
        // Returning false lets the Handler run its own handleMessage as well.
        return false;
    }

    @Override
    public void onClick(View v) {
        // The two document links open even while the agreement is unticked.
        if (v.getId() == R.id.privacy || v.getId() == R.id.user_agreement) {
            int id = v.getId();
            if (id == R.id.privacy) {
                ActionRouter.open(v.getContext(), "privacy");
            } else if (id == R.id.user_agreement) {
                ActionRouter.open(v.getContext(), "user_agreement");
            }
        } else if (this.agreementCheck.isChecked()) {
            int id = v.getId();
            // Checked before the button id, so during a login every login button, phone included,
            // only shows the in-progress toast.
            if (this.loggingIn) {
                showToast("正在登录中...");
            } else if (id == R.id.skip) {
                loggingIn = true;
                onLoginResult("uuid", this.userManager.getUuid(), null);
            } else if (id == R.id.phone) {
                MainActivity.showFragment(new PhoneLoginFragment());
            } else if (id == R.id.qq) {
                loggingIn = true;
                QqLogin.getInstance(v.getContext(), AppConfig.gdtAppIdD).login(this, this);
            } else if (id == R.id.wechat || id == R.id.button) {
                loggingIn = true;
                WechatLogin.getInstance(v.getContext(), AppConfig.wechatAppId).login(this);
            } else if (id == R.id.alipay) {
                AlipayLogin.getInstance().login(getActivity(), this);
            }
            // Posted after every tap that passes the agreement check, including the in-progress
            // and phone cases, so loggingIn is cleared three seconds later even if no result
            // arrives.
            this.handler.sendEmptyMessageDelayed(0, 3000);
        } else {
            showToast("请认真阅读并同意“用户协议”和“隐私政策”");
        }
    }
}
