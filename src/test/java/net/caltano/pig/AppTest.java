package net.caltano.pig;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import net.caltano.conf.AppConfig;
import net.caltano.conf.user.UserManager;
import net.caltano.pig.account.LoginFragment;
import net.caltano.pig.main.MainFragment;
import net.caltano.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the start does: a fresh game server stand-in on loopback for each test, the
 * app's singletons cleared, MainActivity launched, and the main looper run in step with real
 * time so that requests come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final String[] SINGLETONS = {"net.caltano.conf.user.UserManager", "net.caltano.conf.game.ConfigStore",
            "net.caltano.conf.game.MusicConfig", "net.caltano.pig.MainActivity", "net.caltano.pig.settings.SettingsPageRepository",
            "net.caltano.pig.work.WorkContext", "net.caltano.ads.conf.AdsConfig", "net.caltano.openid.AlipayLogin",
            "net.caltano.openid.QqLogin", "net.caltano.openid.WechatLogin"};

    protected GameServer server;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType().getName().equals(name)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field ads = Class.forName("net.caltano.ads.conf.AdManager").getDeclaredField("instances");
        ads.setAccessible(true);
        ((Map<?, ?>) ads.get(null)).clear();
        // frames only as the clock is run: the farm's endless animations would otherwise never let it rest
        ShadowChoreographer.setPaused(true);
        server = GameServer.start(0);
        AppConfig.serverUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the app as a phone's launcher does and lets the splash run. */
    protected MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        run(100);
        return activity;
    }

    /** Launches past the privacy dialog, logs in as skip does (uuid) and waits for the farm. */
    protected MainActivity launchLoggedIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        launch();
        waitFor(() -> top(LoginFragment.class) != null);
        top(LoginFragment.class).onLoginResult("uuid", UserManager.getInstance(activity).getUuid(), null);
        waitFor(() -> top(MainFragment.class) != null);
        run(1000);
        return activity;
    }

    /** Runs the main looper for ms of its clock, giving background requests real time too. */
    protected void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper until the condition holds (at most 10 s of real time). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            run(50);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The topmost added fragment of the given class, or null. */
    protected <T extends Fragment> T top(Class<T> type) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (type.isInstance(fragments.get(i)) && fragments.get(i).isAdded()) {
                return type.cast(fragments.get(i));
            }
        }
        return null;
    }

    /** The listeners that a singleton keeps in the named field. */
    protected static List<?> listeners(Object owner, String field) {
        try {
            Field list = owner.getClass().getDeclaredField(field);
            list.setAccessible(true);
            return (List<?>) list.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lays the view out at once, as the next frame would, before any answer is taken. */
    protected static void layoutNow(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    protected void click(Fragment fragment, int id) {
        View view = fragment.getView().findViewById(id);
        assertTrue("not clickable: " + view, view.performClick());
        run(200);
    }
}
