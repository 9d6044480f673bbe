/*
 * Robolectric end-to-end test of a WeChat withdrawal. It reaches the withdraw page from the user
 * page, binds WeChat, is refused an option it cannot afford and withdraws a cheaper one. It then
 * checks the record in both the withdrawal history and the points history. The static helpers find
 * rows by their title text among the list's laid-out children.
 */
package net.caltano.pig.tasks;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.caltano.conf.user.UserManager;
import net.caltano.pig.AppTest;
import net.caltano.pig.R;
import net.caltano.pig.account.UserFragment;
import net.caltano.pig.exchange.HistoryFragment;
import net.caltano.pig.exchange.WithdrawFragment;
import net.caltano.pig.main.MainFragment;
import net.caltano.pig.points.PointsHistoryFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WithdrawTest extends AppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Only rows the RecyclerView has laid out are searched; with no match it returns null, so a
     * missing option fails the test with a NullPointerException at the click.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.title))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private RecyclerView list(Class<? extends android.support.v4.app.Fragment> type) {
        return (RecyclerView) top(type).getView().findViewById(R.id.list);
    }

    @Test
    public void withdrawChecksPointsAndShowsInBothHistories() {
        launchLoggedIn();
        click(top(MainFragment.class), R.id.user);
        click(top(UserFragment.class), R.id.withdraw);
        // More than one row means the options have arrived; top() is checked first so list() is
        // never called on a page that is not shown yet.
        waitFor(() -> top(WithdrawFragment.class) != null && list(WithdrawFragment.class).getChildCount() > 1);
        WithdrawFragment withdraw = top(WithdrawFragment.class);
        click(withdraw, R.id.status);
        waitFor(() -> "已绑定".equals(text(withdraw.getView(), R.id.status)));
        // 1元 costs 10000 points; the player has 3100
        assertTrue(row(list(WithdrawFragment.class), "1元").performClick());
        click(withdraw, R.id.submit);
        assertEquals("猪币不足", ShadowToast.getTextOfLatestToast());
        // The refusal spent nothing: choosing 0.3元 next takes 3100 to 100, a cost of 3000, which
        // the points history shows below as -3000.
        assertTrue(row(list(WithdrawFragment.class), "0.3元").performClick());
        assertEquals("新人专享，绑定微信即可提现", text(withdraw.getView().findViewById(R.id.desc_container), R.id.desc));
        click(withdraw, R.id.submit);
        waitFor(() -> UserManager.getInstance(activity).getUserInfo().getPoints() == 100);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        assertEquals("100", text(withdraw.getView(), R.id.points));

        click(withdraw, R.id.history);
        waitFor(() -> top(HistoryFragment.class) != null && list(HistoryFragment.class).getChildCount() == 1);
        View record = list(HistoryFragment.class).getChildAt(0);
        assertEquals("微信提现0.3元", text(record, R.id.title));
        assertEquals("审核中", text(record, R.id.status));
        click(top(HistoryFragment.class), R.id.close);
        click(withdraw, R.id.close);
        // Closing the page must drop it from the user manager's field named listeners, so no
        // closed WithdrawFragment stays registered.
        assertTrue(listeners(UserManager.getInstance(activity), "listeners").stream().noneMatch(l -> l instanceof WithdrawFragment));

        click(top(UserFragment.class), R.id.money);
        // Three rows are expected, with the withdrawal at index 0 as the newest.
        waitFor(() -> top(PointsHistoryFragment.class) != null && list(PointsHistoryFragment.class).getChildCount() == 3);
        View newest = list(PointsHistoryFragment.class).getChildAt(0);
        assertEquals("微信提现0.3元", text(newest, R.id.title));
        assertEquals("-3000", text(newest, R.id.points));
    }
}
