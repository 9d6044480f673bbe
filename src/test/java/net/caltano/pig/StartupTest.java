package net.caltano.pig;

import android.content.DialogInterface;
import android.app.AlertDialog;

import net.caltano.pig.account.LoginFragment;
import net.caltano.pig.main.MainFragment;
import net.caltano.pig.startup.SplashFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;

public class StartupTest extends AppTest {

    @Test
    public void newPlayerGoesFromSplashToLogin() {
        launch();
        assertNotNull(top(SplashFragment.class));
        // the privacy dialog: "我知道了" asks for the permissions and the splash carries on
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(6000);
        assertNotNull(top(LoginFragment.class));
    }

    @Test
    public void loggedInPlayerLandsOnFarm() {
        launchLoggedIn();
        assertNotNull(top(MainFragment.class));
    }
}
