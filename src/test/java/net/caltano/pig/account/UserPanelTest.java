/*
 * Checks the user panel opened from the farm. It shows the skip player's name, id and points as
 * text, and points change on the server are followed at once. Each button opens its screen, and
 * links without a screen start an activity with their page address.
 */
package net.caltano.pig.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.caltano.conf.AppConfig;
import net.caltano.pig.AppTest;
import net.caltano.pig.R;
import net.caltano.pig.exchange.HistoryFragment;
import net.caltano.pig.exchange.WithdrawFragment;
import net.caltano.pig.main.MainFragment;
import net.caltano.pig.points.PointsHistoryFragment;
import net.caltano.pig.request.UserRequest;
import net.caltano.pig.settings.AboutFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserPanelTest extends AppTest {

    private String text(UserFragment panel, int id) {
        return ((TextView) panel.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void panelShowsThePlayerFollowsItAndOpensItsLinks() {
        launchLoggedIn();
        click(top(MainFragment.class), R.id.user);
        UserFragment panel = top(UserFragment.class);
        // a skip login has no name on the server
        assertEquals("玩家", text(panel, R.id.username));
        assertEquals("ID：10001", text(panel, R.id.uid));
        assertEquals("3100", text(panel, R.id.points));
        // 3100 points show as 0.31 and 2800 as 0.28, which is 10000 points to one unit.
        assertEquals("0.31元", text(panel, R.id.points_money));
        assertNotNull(((ImageView) panel.getView().findViewById(R.id.profile)).getDrawable());
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.ads).getVisibility());
        assertTrue(((ViewGroup) panel.getView().findViewById(R.id.ads_layout)).getChildCount() > 0);

        // points spent on the server (an acceleration) show at once
        new UserRequest(activity).reportAccelerate();
        // reportAccelerate spends 300 points on the server, from 3100 to 2800, and the panel
        // updates when that answer arrives, hence waitFor.
        waitFor(() -> "2800".equals(text(panel, R.id.points)));
        assertEquals("0.28元", text(panel, R.id.points_money));

        click(panel, R.id.withdraw);
        assertNotNull(top(WithdrawFragment.class));
        click(panel, R.id.money);
        assertNotNull(top(PointsHistoryFragment.class));
        click(panel, R.id.history);
        assertNotNull(top(HistoryFragment.class));
        click(panel, R.id.settings);
        assertNotNull(top(AboutFragment.class));
        // the links with no screen open their web addresses
        int[] links = {R.id.invite, R.id.invite_code, R.id.message, R.id.contact};
        String[] targets = {"invite", "invite_code", "message", "qq_group"};
        for (int i = 0; i < links.length; i++) {
            click(panel, links[i]);
            assertEquals(AppConfig.pageUrl(targets[i]), shadowOf(activity).getNextStartedActivity().getDataString());
        }
        click(panel, R.id.close);
        // Right after closing, the panel may still be in its removal, so either state passes.
        assertTrue(top(UserFragment.class) == null || top(UserFragment.class).isRemoving());
    }
}
