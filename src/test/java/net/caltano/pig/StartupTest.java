/*
 * Launch tests built on AppTest. On a first launch, the splash holds under the privacy dialog,
 * then goes on to the login screen. A saved, logged-in game lands on the farm with an offline
 * reward dialog.
 */
package net.caltano.pig;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.caltano.conf.AppConfig;
import net.caltano.pig.account.LoginFragment;
import net.caltano.pig.main.MainFragment;
import net.caltano.pig.reward.RewardDialogFragment;
import net.caltano.pig.startup.SplashFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends AppTest {

    @Test
    public void newPlayerGoesFromSplashToLogin() {
        launch();
        SplashFragment splash = top(SplashFragment.class);
        ProgressBar bar = (ProgressBar) splash.getView().findViewById(R.id.progress);
        // the bar waits at 5% under the privacy dialog, which only its buttons close
        assertEquals(5, bar.getProgress());
        // The text under the bar must show the same 5% as the bar itself.
        assertEquals("正在努力加载（5%）……", ((TextView) splash.getView().findViewById(R.id.progress_desc)).getText().toString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Not cancelable means back or a touch outside cannot dismiss it, so only its buttons move
        // the start on.
        assertFalse(shadowOf(dialog).isCancelable());
        // "查看协议" opens the agreement and shows the dialog again
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(50);
        // The negative button starts an activity that views the privacy page address built by
        // AppConfig.
        assertEquals(AppConfig.pageUrl("privacy"), shadowOf(activity).getNextStartedActivity().getDataString());
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog that shows again is a new instance, not the old one reshown.
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        // "我知道了" asks for the permissions and the splash carries on
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(50);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
        // The progress moves past 5% only after the positive button is pressed.
        waitFor(() -> bar.getProgress() > 5);
        waitFor(() -> top(LoginFragment.class) != null);
        // Once the login screen is up, no splash fragment remains added.
        assertEquals(null, top(SplashFragment.class));
    }

    @Test
    public void loggedInPlayerLandsOnFarm() {
        // the player left two pigs ten minutes ago
        RuntimeEnvironment.getApplication().getSharedPreferences("game", Context.MODE_PRIVATE).edit()
                .putString("slots", "[1,1]").putLong("last_active", System.currentTimeMillis() - 600000).commit();
        // The saved slots and last_active time written above must be in place before launch, since
        // the farm reads them as it starts.
        launchLoggedIn();
        assertNotNull(top(MainFragment.class));
        RewardDialogFragment offline = top(RewardDialogFragment.class);
        assertNotNull(offline);
        // The offline reward shows as a reward dialog over the farm, identified by its title text.
        assertEquals("离线收益", ((TextView) offline.getView().findViewById(R.id.title)).getText().toString());
    }
}
