package net.caltano.pig.frame;

import android.Manifest;

import net.caltano.conf.AppConfig;
import net.caltano.conf.user.UserManager;
import net.caltano.pig.AppTest;
import net.caltano.pig.R;
import net.caltano.pig.account.LoginFragment;
import net.caltano.pig.fragment.MapFragment;
import net.caltano.pig.jigsaw.JigsawFragment;
import net.caltano.pig.main.MainFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTest {

    private String opened() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void mapJigsawAndAddressTargetsOpen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        launch();
        waitFor(() -> top(LoginFragment.class) != null);
        // the agreement links of the login screen open their addresses
        click(top(LoginFragment.class), R.id.privacy);
        assertEquals(AppConfig.pageUrl("privacy"), opened());
        click(top(LoginFragment.class), R.id.user_agreement);
        assertEquals(AppConfig.pageUrl("user_agreement"), opened());
        top(LoginFragment.class).onLoginResult("uuid", UserManager.getInstance(activity).getUuid(), null);
        waitFor(() -> top(MainFragment.class) != null);

        // the slot machine has no screen: its address opens
        click(top(MainFragment.class), R.id.slot_machine);
        assertEquals(AppConfig.pageUrl("slot"), opened());

        // the map replaces the farm; its close button brings a new farm (and header) back
        click(top(MainFragment.class), R.id.map);
        assertNotNull(top(MapFragment.class));
        assertNull(top(MainFragment.class));
        click(top(MapFragment.class), R.id.close);
        assertNull(top(MapFragment.class));
        assertNotNull(top(MainFragment.class));

        // the jigsaw page opens over the farm and closes
        click(top(MainFragment.class), R.id.jigsaw);
        assertNotNull(top(JigsawFragment.class));
        click(top(JigsawFragment.class), R.id.close);
        assertNull(top(JigsawFragment.class));
        assertNotNull(top(MainFragment.class));
    }
}
