/*
 * Tests the app frame: the splash's privacy dialog, the routing of app addresses and bare action
 * names, the custom alert dialog, and how fragments shown over the main activity close. It also
 * checks how back chooses among them. The Overlay fragment lets a test switch its back handling
 * and cancelability, and show attaches a fresh one and asserts it is added before returning it.
 */
package net.caltano.pig.frame;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import net.caltano.conf.AppConfig;
import net.caltano.conf.action.ActionRouter;
import net.caltano.conf.alert.AlertDialog;
import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.link.LinkOpener;
import net.caltano.pig.AppTest;
import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.pig.account.LoginFragment;
import net.caltano.pig.jigsaw.JigsawFragment;
import net.caltano.ui.BaseFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FrameRulesTest extends AppTest {

    /** An overlay whose back handling and cancelability the test sets. */
    public static class Overlay extends BaseFragment {
        /**
         * When true, onBackPressed reports back as consumed, so the activity's back press must
         * leave this overlay on screen.
         */
        boolean handlesBack;
        /**
         * Defaults to true; the back test sets it false to show that back does not remove a
         * non-cancelable overlay.
         */
        boolean cancelable = true;

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_jigsaw;
        }

        @Override
        public boolean onBackPressed() {
            return handlesBack;
        }

        @Override
        public boolean isCancelable() {
            return cancelable;
        }
    }

    private Overlay show() {
        Overlay overlay = new Overlay();
        MainActivity.showFragment(overlay);
        // Lets the posted fragment transaction run before isAdded is checked.
        run(50);
        assertTrue(overlay.isAdded());
        return overlay;
    }

    @Test
    public void splashSkipsThePrivacyDialogAfterALoginWithinADay() {
        // A login 23 hours back falls inside the one-day window, so launch shows no dialog and
        // reaches the login screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putLong("login_time", System.currentTimeMillis() - 23 * 3600 * 1000L).commit();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        waitFor(() -> top(LoginFragment.class) != null);
    }

    @Test
    public void routerTellsAppAddressesBareNamesAndOtherUrlsApart() {
        launch();
        ConfigStore store = ConfigStore.getInstance(activity);
        final int[] seconds = {0};
        // addListener also takes a RecallListener, so the cast says which interface the lambda
        // implements.
        store.addListener((ConfigStore.AccelerateListener) count -> seconds[0] = count);
        // The target parameter selects the accelerate action and time gives its seconds: 200
        // reaches the listener and the reward counter goes from 0 to 1.
        LinkOpener.openUrl(activity, "gylucky://action?target=accelerate&time=200");
        assertEquals(200, seconds[0]);
        assertEquals(1, store.getAccelerateRewardCounter());
        // an app address without a target, and empty ones, do nothing
        LinkOpener.openUrl(activity, "gylucky://action?time=5");
        LinkOpener.openUrl(activity, "");
        ActionRouter.open(activity, null);
        assertEquals(1, store.getAccelerateRewardCounter());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // an app address and a bare name reach the same screen
        LinkOpener.openUrl(activity, "gylucky://action?target=jigsaw");
        run(50);
        assertNotNull(top(JigsawFragment.class));
        top(JigsawFragment.class).close();
        ActionRouter.open(activity, "jigsaw");
        run(50);
        assertNotNull(top(JigsawFragment.class));
        // a name with no screen opens its page; other addresses go to the system as they are
        ActionRouter.open(activity, "no_such_target");
        // An unknown bare name falls back to its page address from AppConfig.pageUrl, which is
        // started as the data of a new activity.
        assertEquals(AppConfig.pageUrl("no_such_target"), shadowOf(activity).getNextStartedActivity().getDataString());
        LinkOpener.openUrl(activity, "https://example.com/a?b=1");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a?b=1", view.getDataString());
        // Started from an activity, the view intent carries no FLAG_ACTIVITY_NEW_TASK. Started
        // from the application context it must have that flag, because Android does not start an
        // activity from a non-activity context without a new task.
        assertEquals(0, view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        LinkOpener.openUrl(RuntimeEnvironment.getApplication(), "https://example.com/");
        view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void alertDialogButtonsReachTheListenerWithTheirCodes() {
        launch();
        final List<Integer> which = new ArrayList<>();
        final List<String> cancelled = new ArrayList<>();
        DialogInterface.OnClickListener listener = (dialog, code) -> which.add(code);
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(activity);
        // The <br/> in the message is shown as a line break, as the assertion on the message text
        // checks.
        builder.setMessage("一<br/>二");
        builder.setPositiveButton("好", listener);
        builder.setNegativeButton("不", listener);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        assertEquals("一\n二", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // Each button passes its own code to the shared listener and dismisses the dialog. The
        // builder is reused for a second dialog, so the list ends as negative then positive.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(50);
        assertFalse(dialog.isShowing());
        dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(50);
        assertEquals("[" + DialogInterface.BUTTON_NEGATIVE + ", " + DialogInterface.BUTTON_POSITIVE + "]", which.toString());

        // one button only; cancelable dialogs report their cancel
        builder = new AlertDialog.AlertDialogBuilder(activity);
        builder.setPositiveButton("好", listener);
        builder.setOnCancelListener(d -> cancelled.add("cancel"));
        dialog = builder.create();
        dialog.show();
        // With no negative button set, that button stays in the layout but is hidden with GONE.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertTrue(shadowOf(dialog).isCancelable());
        // Cancelling reaches the cancel listener once and not the click listener, so the click
        // list keeps its two entries.
        dialog.cancel();
        run(50);
        assertEquals(1, cancelled.size());
        assertEquals(2, which.size());
    }

    @Test
    public void closePathsAndBackFollowTheTopFragment() {
        launch();
        // each way of closing takes the fragment away; a fragment never shown cannot be hidden
        Overlay overlay = show();
        overlay.close();
        run(50);
        assertFalse(overlay.isAdded());
        overlay = show();
        overlay.dismiss();
        run(50);
        assertFalse(overlay.isAdded());
        overlay = show();
        overlay.finishGuide();
        run(50);
        assertFalse(overlay.isAdded());
        overlay = show();
        // hide reports whether it removed anything: true for a shown overlay, false for one never
        // added.
        assertTrue(overlay.hide());
        run(50);
        assertFalse(overlay.isAdded());
        assertFalse(new Overlay().hide());

        // back leaves a fragment that is not cancelable or handles back itself, and closes only the top one
        Overlay fixed = show();
        fixed.cancelable = false;
        activity.onBackPressed();
        run(50);
        assertTrue(fixed.isAdded());
        Overlay handling = show();
        handling.handlesBack = true;
        activity.onBackPressed();
        run(50);
        assertTrue(handling.isAdded());
        Overlay plain = show();
        activity.onBackPressed();
        run(50);
        assertFalse(plain.isAdded());
        assertTrue(handling.isAdded() && fixed.isAdded());
        assertFalse(activity.isFinishing());

        // back on a base screen that does not confirm (the splash) leaves
        handling.close();
        fixed.close();
        run(50);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
