/*
 * Checks back navigation from the farm. Back removes whichever screen sits on top of the main
 * fragment. On the farm itself, the first press only shows a warning toast and a second press
 * finishes the activity.
 */
package net.caltano.pig.frame;

import android.content.Context;

import net.caltano.pig.AppTest;
import net.caltano.pig.R;
import net.caltano.pig.account.UserFragment;
import net.caltano.pig.fragment.MapFragment;
import net.caltano.pig.main.MainFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BackTest extends AppTest {

    /**
     * Runs 100 ms after the press so the fragment transactions it posts have taken effect before
     * the next assertion.
     */
    private void back() {
        activity.onBackPressed();
        run(100);
    }

    @Test
    public void backClosesTheTopThenLeavesTheFarmOnASecondPress() {
        // a returning player, so no guide overlay
        RuntimeEnvironment.getApplication().getSharedPreferences("game", Context.MODE_PRIVATE).edit()
                .putString("total_score", "100").commit();
        launchLoggedIn();
        click(top(MainFragment.class), R.id.user);
        assertNotNull(top(UserFragment.class));
        back();
        assertNull(top(UserFragment.class));
        click(top(MainFragment.class), R.id.map);
        back();
        assertNull(top(MapFragment.class));
        assertNotNull(top(MainFragment.class));

        // on the farm the first press only warns, a second one within 2.2 s leaves
        ShadowToast.reset();
        back();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }
}
