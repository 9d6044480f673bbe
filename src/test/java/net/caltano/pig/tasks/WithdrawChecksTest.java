/*
 * Robolectric test of the withdraw page's submit checks: submitting with no amount chosen,
 * choosing an option while unbound, and switching between the WeChat and Alipay tabs. Each helper
 * looks the page up again through top(), so it reads whichever fragment is on top at that moment.
 */
package net.caltano.pig.tasks;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.caltano.conf.action.ActionRouter;
import net.caltano.conf.user.UserManager;
import net.caltano.pig.AppTest;
import net.caltano.pig.R;
import net.caltano.pig.exchange.WithdrawFragment;
import net.caltano.pig.reward.RewardDialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class WithdrawChecksTest extends AppTest {

    private WithdrawFragment withdraw() {
        return top(WithdrawFragment.class);
    }

    private String text(int id) {
        return ((TextView) withdraw().getView().findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        return (RecyclerView) withdraw().getView().findViewById(R.id.list);
    }

    @Test
    public void submitChecksSelectionAndBindingPerTab() {
        launchLoggedIn();
        ActionRouter.open(activity, "withdraw");
        // withdraw() is checked first so list() is never called on a page not yet shown; the rest
        // of the test assumes the WeChat tab's six rows.
        waitFor(() -> withdraw() != null && list().getChildCount() == 6);
        click(withdraw(), R.id.submit);
        assertEquals("请选择兑换金额", ShadowToast.getTextOfLatestToast());
        // an unbound account asks to bind first, even with enough points
        assertTrue(list().getChildAt(0).performClick());
        click(withdraw(), R.id.submit);
        assertNotNull(top(RewardDialogFragment.class));
        activity.onBackPressed();
        run(200);
        // Backing out of the bind prompt must spend nothing, so the balance stays at the player's
        // starting 3100 points.
        assertEquals(3100, UserManager.getInstance(activity).getUserInfo().getPoints(), 0.01);

        // the Alipay tab shows its own options and binding, and drops the WeChat choice
        assertEquals(View.VISIBLE, withdraw().getView().findViewById(R.id.type_alipay).getVisibility());
        click(withdraw(), R.id.type_alipay);
        assertEquals(3, list().getChildCount());
        assertEquals("绑定支付宝", text(R.id.name));
        assertEquals(View.GONE, withdraw().getView().findViewById(R.id.desc_container).getVisibility());
        click(withdraw(), R.id.submit);
        assertEquals("请选择兑换金额", ShadowToast.getTextOfLatestToast());
        click(withdraw(), R.id.status);
        // The bind finishes asynchronously, so the test waits for the status text instead of
        // asserting at once.
        waitFor(() -> "已绑定".equals(text(R.id.status)));
        assertEquals("支付宝用户", text(R.id.name));
        click(withdraw(), R.id.type_wechat);
        // Binding is kept per tab: a bound Alipay leaves the WeChat tab still asking to bind.
        assertEquals("去绑定", text(R.id.status));
    }
}
