/*
 * Login screen tests. loginScreen() grants the phone-state permission, launches, waits for
 * LoginFragment and then waits 1.1 s more for the server's switches. The tests drive skip, phone
 * code, WeChat and Alipay sign-ins, sign-out and failures by clicks. Each is checked through the
 * latest toast and UserManager's state. click() itself runs the looper for 200 ms after each
 * press.
 */
package net.caltano.pig.account;

import android.Manifest;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import net.caltano.conf.AppConfig;
import net.caltano.conf.user.UserInfo;
import net.caltano.conf.user.UserManager;
import net.caltano.pig.AppTest;
import net.caltano.pig.R;
import net.caltano.pig.main.MainFragment;
import net.caltano.pig.settings.AboutFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    private LoginFragment loginScreen() {
        // Granting the permission before launch keeps its request out of the way of the login
        // flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        launch();
        waitFor(() -> top(LoginFragment.class) != null);
        // the server's switches arrive and the screen refreshes one second after it is made
        run(1100);
        return top(LoginFragment.class);
    }

    private UserInfo player() {
        return UserManager.getInstance(activity).getUserInfo();
    }

    private void toastIs(String text) {
        // Only the latest toast is read, so each check must follow right after the click that
        // shows it.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skipNeedsTheAgreementThenLandsOnFarm() {
        LoginFragment login = loginScreen();
        CheckBox agreement = login.getView().findViewById(R.id.agreement);
        // the server's player is enabled, so the box comes checked
        assertTrue(agreement.isChecked());
        // With the agreement unchecked, skip only toasts and logs nobody in.
        agreement.setChecked(false);
        click(login, R.id.skip);
        toastIs("请认真阅读并同意“用户协议”和“隐私政策”");
        assertFalse(UserManager.getInstance(activity).isLoggedIn());

        agreement.setChecked(true);
        click(login, R.id.skip);
        waitFor(() -> top(MainFragment.class) != null);
        assertEquals("10001", player().getUid());
        // the new-player reward and day 1 of the sign-in
        assertEquals(3100, player().getPoints(), 0.01);
    }

    @Test
    public void phoneLoginChecksLengthsThenLogsIn() {
        click(loginScreen(), R.id.phone);
        PhoneLoginFragment phone = top(PhoneLoginFragment.class);
        EditText number = phone.getView().findViewById(R.id.phone);
        EditText code = phone.getView().findViewById(R.id.code);
        // Ten digits, one short: both get_code and submit reject the number on its length before
        // they look at the code.
        number.setText("1380013800");
        click(phone, R.id.get_code);
        toastIs("请输入11位手机号码");
        code.setText("1234");
        click(phone, R.id.submit);
        toastIs("请输入11位手机号码");

        number.setText("13800138000");
        click(phone, R.id.get_code);
        // waitFor is needed because the sent toast appears only after the server answers.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // A three-digit code is refused on its length with the number already valid.
        code.setText("123");
        click(phone, R.id.submit);
        toastIs("请输入4位验证码");
        // the stand-in's code (player.json)
        code.setText("1234");
        click(phone, R.id.submit);
        waitFor(() -> top(MainFragment.class) != null);
        assertNull(top(PhoneLoginFragment.class));
        // The username masks the middle four digits: 13800138000 becomes 138****8000.
        assertEquals("138****8000", player().getUsername());
    }

    @Test
    public void wechatAndAlipaySignInAndSignOutReturnsToLogin() {
        click(loginScreen(), R.id.wechat);
        waitFor(() -> top(MainFragment.class) != null);
        // the server took the WeChat sign-in: its account is bound and named
        assertEquals("微信用户", player().getWechatName());
        assertEquals("微信用户", player().getUsername());

        // sign out from the user panel's settings, with compact mode off this time
        AppConfig.compactMode = false;
        try {
            click(top(MainFragment.class), R.id.user);
            click(top(UserFragment.class), R.id.settings);
            click(top(AboutFragment.class), R.id.button);
            waitFor(() -> top(LoginFragment.class) != null);
            assertNull(top(MainFragment.class));
            assertFalse(UserManager.getInstance(activity).isLoggedIn());
            // With compact mode off, the recreated login screen hides the skip button.
            assertEquals(View.GONE, top(LoginFragment.class).getView().findViewById(R.id.skip).getVisibility());
        } finally {
            AppConfig.compactMode = true;
        }
        // The recreated login screen needs the same wait for its switches before its buttons are
        // used.
        run(1100);
        click(top(LoginFragment.class), R.id.alipay);
        waitFor(() -> top(MainFragment.class) != null);
        assertTrue(UserManager.getInstance(activity).isLoggedIn());
    }

    @Test
    public void failedSignInToastsAndStays() {
        LoginFragment login = loginScreen();
        // a sign-in service that fails answers with neither openid nor token
        login.onLoginResult("qq", null, null);
        toastIs("登录失败");
        // a sign-in that the server never answers
        AppConfig.serverUrl = "http://127.0.0.1:1/";
        click(login, R.id.qq);
        // Two toasts are expected: the earlier one from the null result and this one, because port
        // 1 on loopback refuses the connection.
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 2);
        run(200);
        // After a failure the login fragment stays added and nobody is logged in.
        assertTrue(login.isAdded());
        assertNull(top(MainFragment.class));
        assertFalse(UserManager.getInstance(activity).isLoggedIn());
    }
}
