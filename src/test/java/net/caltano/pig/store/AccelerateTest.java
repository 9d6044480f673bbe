/*
 * Robolectric tests of the acceleration control on the main farm screen. It can be started through
 * the dock and reward dialog or by gylucky action links carrying a time. The helpers read
 * MainFragment's countdown, title, speed and remaining-count badge. The tests check that the speed
 * doubles while the countdown runs and that the idle state returns when it ends. They also check
 * that the count is capped at five a day and starts again when the stored day changes.
 */
package net.caltano.pig.store;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.caltano.conf.action.ActionRouter;
import net.caltano.conf.game.ConfigStore;
import net.caltano.pig.AppTest;
import net.caltano.pig.R;
import net.caltano.pig.main.MainFragment;
import net.caltano.pig.reward.RewardDialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccelerateTest extends AppTest {

    private String text(int id) {
        return ((TextView) top(MainFragment.class).getView().findViewById(id)).getText().toString();
    }

    private double speed() {
        // A label such as "12.5/秒" is read as 12.5 once the unit suffix is removed.
        return Double.parseDouble(text(R.id.speed).replace("/秒", ""));
    }

    private int badge() {
        View badge = top(MainFragment.class).getView().findViewById(R.id.accelerate_tips);
        // A hidden badge counts as 0, so the tests cannot tell a hidden badge from one showing
        // "0".
        return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(((TextView) badge).getText().toString()) : 0;
    }

    /** Waits out the dock's repeat-click guard (real time). */
    private void clickDock() throws InterruptedException {
        // The guard runs on the real clock, not the simulated one, so a real 450 ms sleep is
        // needed before each dock tap.
        Thread.sleep(450);
        click(top(MainFragment.class), R.id.accelerate);
    }

    @Test
    public void videoAccelerationCountsDownOnDockAndDoublesSpeed() throws Exception {
        launchLoggedIn();
        double speed = speed();
        assertTrue(speed > 0);
        assertEquals(5, badge());
        clickDock();
        RewardDialogFragment dialog = top(RewardDialogFragment.class);
        click(dialog, R.id.positive);
        click(dialog, R.id.positive);
        run(1000);
        int count = Integer.parseInt(text(R.id.accelerate_countdown));
        // One simulated second has passed since the start, so the countdown is checked against a
        // window rather than an exact value.
        assertTrue(count > 190 && count < 200);
        assertEquals("加速中", text(R.id.accelerate_title));
        assertFalse(top(MainFragment.class).getView().findViewById(R.id.accelerate).isEnabled());
        assertEquals(0, badge());
        assertEquals(2 * speed, speed(), 0.001);
        run(2000);
        // Two more seconds lower it by exactly 2, so it ticks once per second.
        assertEquals(count - 2, Integer.parseInt(text(R.id.accelerate_countdown)));
    }

    @Test
    public void accelerationEndsAndIsLimitedPerDay() throws Exception {
        launchLoggedIn();
        ConfigStore store = ConfigStore.getInstance(activity);
        double speed = speed();
        ActionRouter.open(activity, "gylucky://action?target=accelerate&time=2");
        run(1000);
        // time=2 seconds, minus the one second just run, leaves "1".
        assertEquals("1", text(R.id.accelerate_countdown));
        assertEquals(2 * speed, speed(), 0.001);
        // the end (-1): the idle look, the speed and the badge of what is left today come back
        run(1500);
        assertEquals("", text(R.id.accelerate_countdown));
        assertEquals("加速", text(R.id.accelerate_title));
        assertTrue(top(MainFragment.class).getView().findViewById(R.id.accelerate).isEnabled());
        assertEquals(speed, speed(), 0.001);
        // One of the five daily accelerations is used, which leaves 4.
        assertEquals(4, badge());
        // each acceleration counts once, and its seconds add to what is left
        for (int i = 0; i < 4; i++) {
            ActionRouter.open(activity, "gylucky://action?target=accelerate&time=1");
        }
        // 1 earlier plus these 4 makes 5: each link counts once even though they overlap.
        assertEquals(5, store.getAccelerateRewardCounter());
        run(1000);
        // The four 1-second links add up to 4 seconds, and one second has run, so 3 remain.
        assertEquals("3", text(R.id.accelerate_countdown));
        // 3.5 seconds outlasts the remaining 3, and all five are used, so the badge is hidden.
        run(3500);
        assertEquals(0, badge());
        // the day's limit: a toast instead of the dialog
        clickDock();
        assertNull(top(RewardDialogFragment.class));
        assertEquals("每天最多加速5次", ShadowToast.getTextOfLatestToast());
        // a new day starts the count again
        activity.getSharedPreferences("game", Context.MODE_PRIVATE).edit().putString("day", "20000101").commit();
        // Writing an old date under "day" makes the stored counter read 0, which lets the dock
        // open the dialog again.
        assertEquals(0, store.getAccelerateRewardCounter());
        clickDock();
        assertNotNull(top(RewardDialogFragment.class));
    }
}
