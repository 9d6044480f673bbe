/*
 * Drives the reward screens end to end against the test server: the free-score video offer behind
 * easy-buy, the acceleration dialog, the offline-earnings dialog, and the level-up offer and
 * new-level announcement after merges. Tests click real views of the farm and wait out its click
 * guards with settle. They then read the server's daily video count through videos to confirm that
 * each watched video was reported. Real view animations are on during each test, so looper runs
 * line up with the screens' own timers.
 */
package net.caltano.pig.rewards;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.conf.PointFormatter;
import net.caltano.conf.action.ActionRouter;
import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.game.ShopSlot;
import net.caltano.conf.user.UserManager;
import net.caltano.pig.AppTest;
import net.caltano.pig.R;
import net.caltano.pig.account.UserFragment;
import net.caltano.pig.main.MainFragment;
import net.caltano.pig.reward.NewLevelFragment;
import net.caltano.pig.reward.ParticleAnimFragment;
import net.caltano.pig.reward.RewardDialogFragment;
import net.caltano.pig.reward.RewardLevelFragment;
import net.caltano.pig.reward.RewardPageFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RewardsTest extends AppTest {

    /** Robolectric's stand-in view animations jump the clock by a whole turn of the rays. */
    @Before
    public void realAnimations() {
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void fakeAnimations() {
        ShadowView.setUseRealViewAnimations(false);
    }

    /** Today's videos as the server counted them (its "video" task). */
    private int videos() {
        try {
            // Posts an empty JSON body to the tasks endpoint and reads the whole reply in one
            // piece, which the \A delimiter makes next return. It returns the count of the
            // task_daily entry keyed video, or -1 if no entry has that key.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "tasks").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write("{}".getBytes("UTF-8"));
            }
            try (InputStream in = c.getInputStream()) {
                JSONArray daily = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("task_daily");
                for (int i = 0; i < daily.length(); i++) {
                    if ("video".equals(daily.getJSONObject(i).getString("key"))) {
                        return daily.getJSONObject(i).getInt("count");
                    }
                }
            }
        } catch (Exception e) {
            // Rethrown unchecked so a failed request fails the test, even from inside a waitFor
            // condition.
            throw new RuntimeException(e);
        }
        return -1;
    }

    /** Waits out the farm's repeat-click guards (real time); the guide clicks easy-buy itself. */
    private void settle() {
        try {
            Thread.sleep(450);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Clicks and applies the fragment commits it makes, without running the looper. */
    private void clickNow(Fragment fragment, int id) {
        assertTrue(fragment.getView().findViewById(id).performClick());
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private TextView text(Fragment fragment, int id) {
        return (TextView) fragment.getView().findViewById(id);
    }

    @Test
    public void freeScoreOfferPlaysVideoAndPaysWithBurst() {
        launchLoggedIn();
        ConfigStore store = ConfigStore.getInstance(activity);
        // With the score at zero, easy-buy opens the free-score offer, and price is what that
        // offer pays for the free reward level.
        store.addScore(-store.getScore());
        double price = store.getLevelInfo(store.getFreeRewardLevel()).getPrice();
        settle();
        click(top(MainFragment.class), R.id.easy_buy);
        RewardPageFragment page = top(RewardPageFragment.class);
        TextView close = text(page, R.id.close);
        // The close button first shows a 3 s countdown and has no click listener; after run(3000)
        // it becomes clickable.
        assertEquals("3", close.getText().toString());
        assertFalse(close.hasOnClickListeners());
        assertTrue(((ViewGroup) page.getView().findViewById(R.id.ads_layout)).getChildCount() > 0);
        run(3000);
        assertTrue(close.hasOnClickListeners());
        // The first tap plays the video and turns the button into the claim button. Once the
        // server has counted that video, the second tap pays price and counts one video. It also
        // swaps the page for the particle burst, which is gone 2 s later.
        click(page, R.id.button);
        assertEquals("领取奖励", text(page, R.id.button).getText().toString());
        waitFor(() -> videos() == 1);
        double before = store.getScore();
        clickNow(page, R.id.button);
        assertEquals(before + price, store.getScore(), 0.001);
        assertEquals(1, store.getVideoCount());
        assertNull(top(RewardPageFragment.class));
        assertNotNull(top(ParticleAnimFragment.class));
        run(2000);
        assertNull(top(ParticleAnimFragment.class));
        // the user panel's feed ad
        settle();
        click(top(MainFragment.class), R.id.user);
        View ads = top(UserFragment.class).getView().findViewById(R.id.ads);
        assertEquals(View.VISIBLE, ads.getVisibility());
    }

    @Test
    public void videoLeftAfterFifteenSecondsIsReported() throws Exception {
        launchLoggedIn();
        UserManager.getInstance(activity).update(null, new JSONObject().put("auto_reward", true));
        ConfigStore store = ConfigStore.getInstance(activity);
        store.addScore(-store.getScore());
        settle();
        click(top(MainFragment.class), R.id.easy_buy);
        RewardPageFragment page = top(RewardPageFragment.class);
        // the video starts, and the player comes back to the game 16 s later
        page.onShow();
        controller.pause();
        Field start = RewardPageFragment.class.getDeclaredField("playStartTime");
        start.setAccessible(true);
        start.setLong(page, start.getLong(page) - 16000);
        controller.resume();
        assertTrue(text(page, R.id.title).getText().toString().startsWith("恭喜获得奖励"));
        waitFor(() -> videos() == 1);
    }

    @Test
    public void scoreOfferRules() {
        launchLoggedIn();
        ConfigStore store = ConfigStore.getInstance(activity);
        store.addScore(-store.getScore());
        double price = store.getLevelInfo(store.getFreeRewardLevel()).getPrice();
        // Five videos are already counted, so the offer for the next one is half the full price,
        // as the assertion below checks.
        for (int i = 0; i < 5; i++) {
            store.increaseVideoCount();
        }
        // from the third video on the offer shrinks: the fifth pays half
        settle();
        click(top(MainFragment.class), R.id.easy_buy);
        RewardPageFragment page = top(RewardPageFragment.class);
        assertTrue(text(page, R.id.button).getText().toString().contains(PointFormatter.format(price / 2)));
        // closed before the video: nothing paid, no video counted
        run(3000);
        double before = store.getScore();
        // Closing after the countdown but before any video pays nothing and counts no video.
        clickNow(page, R.id.close);
        assertNull(top(RewardPageFragment.class));
        assertNull(top(ParticleAnimFragment.class));
        assertEquals(before, store.getScore(), 0.001);
        assertEquals(5, store.getVideoCount());
        // at the day's video limit the offer is refused
        while (store.getVideoCount() < UserManager.getInstance(activity).getVideoLimit()) {
            store.increaseVideoCount();
        }
        settle();
        click(top(MainFragment.class), R.id.easy_buy);
        assertNull(top(RewardPageFragment.class));
        assertEquals("福气值不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accelerateDialogVideoOrPoints() {
        launchLoggedIn();
        settle();
        click(top(MainFragment.class), R.id.accelerate);
        RewardDialogFragment dialog = top(RewardDialogFragment.class);
        // The first positive tap keeps the dialog open; the second closes it and starts the
        // acceleration, so a second later the countdown reads above 190.
        click(dialog, R.id.positive);
        assertNotNull(top(RewardDialogFragment.class));
        click(dialog, R.id.positive);
        assertNull(top(RewardDialogFragment.class));
        run(1000);
        assertTrue(countdown() > 190);
        waitFor(() -> videos() == 1);
        // the points option: 300 points for 60 s more
        double points = UserManager.getInstance(activity).getUserInfo().getPoints();
        settle();
        click(top(MainFragment.class), R.id.accelerate);
        click(top(RewardDialogFragment.class), R.id.negative);
        waitFor(() -> countdown() > 240);
        assertEquals(points - 300, UserManager.getInstance(activity).getUserInfo().getPoints(), 0.001);
        assertNull(top(RewardDialogFragment.class));
    }

    /** The dock's acceleration countdown, in seconds. */
    private int countdown() {
        String s = text(top(MainFragment.class), R.id.accelerate_countdown).getText().toString();
        // An empty label means no acceleration is running and counts as 0.
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    private void goOffline(Context context, long seconds) {
        // Sets last_active the given seconds back and routes check_offline, so the app computes
        // earnings for that gap. run(500) lets the dialog appear.
        context.getSharedPreferences("game", Context.MODE_PRIVATE).edit()
                .putLong("last_active", System.currentTimeMillis() - seconds * 1000).commit();
        ActionRouter.open(context, "check_offline");
        run(500);
    }

    private double earned(RewardDialogFragment dialog) {
        // Keeps only digits and dots from the description, so a text such as "+12.5 pts" parses as
        // 12.5.
        return Double.parseDouble(text(dialog, R.id.desc).getText().toString().replaceAll("[^0-9.]", ""));
    }

    @Test
    public void offlineDialogPaysPlainOrDouble() {
        launchLoggedIn();
        ConfigStore store = ConfigStore.getInstance(activity);
        settle();
        click(top(MainFragment.class), R.id.easy_buy);
        goOffline(activity, 600);
        RewardDialogFragment dialog = top(RewardDialogFragment.class);
        double earned = earned(dialog);
        double before = store.getScore();
        // The negative button pays the shown amount once, with the burst. The positive button
        // first plays a video, and its second tap pays twice the amount.
        clickNow(dialog, R.id.negative);
        assertEquals(before + earned, store.getScore(), 0.001);
        assertNull(top(RewardDialogFragment.class));
        assertNotNull(top(ParticleAnimFragment.class));
        run(2000);
        goOffline(activity, 600);
        dialog = top(RewardDialogFragment.class);
        earned = earned(dialog);
        click(dialog, R.id.positive);
        before = store.getScore();
        clickNow(dialog, R.id.positive);
        assertEquals(before + 2 * earned, store.getScore(), 0.001);
        assertNull(top(RewardDialogFragment.class));
    }

    /** Buys a level 1 pig with easy-buy (the guide has bought one already) and merges two. */
    private int mergeTwoLevelOnePigs(ConfigStore store) {
        settle();
        click(top(MainFragment.class), R.id.easy_buy);
        // a ends at the first level 1 slot and b at the last one found, so the merge puts its
        // result in b. That is why b is returned as the slot holding the new pig.
        int a = -1, b = -1;
        for (int i = 0; i < store.getSlotCount(); i++) {
            if (store.getSlot(i).getLevel() == 1) {
                if (a < 0) a = i; else b = i;
            }
        }
        assertTrue(store.merge(a, b));
        // Lets the announcement or offer that follows a merge reach the screen.
        run(300);
        return b;
    }

    @Test
    public void mergeOffersLevelUpAndNewLevelIsAnnounced() {
        launchLoggedIn();
        ConfigStore store = ConfigStore.getInstance(activity);
        // a merge into a new level: announced, and no level-up offer for the top pig
        mergeTwoLevelOnePigs(store);
        assertNull(top(RewardLevelFragment.class));
        NewLevelFragment announcement = top(NewLevelFragment.class);
        assertTrue(text(announcement, R.id.level).getText().toString().startsWith("Lv.2"));
        click(announcement, R.id.button);
        assertNull(top(NewLevelFragment.class));
        // with a level 4 pig on the farm, a merge into level 2 is offered level 3
        ShopSlot top = store.getSlot(11);
        top.setLevel(4);
        store.saveSlot(top, 11, ConfigStore.TYPE_MOVE);
        run(300);
        click(top(NewLevelFragment.class), R.id.button);
        settle();
        click(top(MainFragment.class), R.id.easy_buy);
        int slot = mergeTwoLevelOnePigs(store);
        RewardLevelFragment offer = top(RewardLevelFragment.class);
        assertTrue(text(offer, R.id.high_title).getText().toString().startsWith("LV.3"));
        click(offer, R.id.button);
        // a second tap before the offer has closed raises the level no further
        View claim = offer.getView().findViewById(R.id.button);
        assertTrue(claim.performClick() && claim.performClick());
        run(200);
        assertNull(top(RewardLevelFragment.class));
        // Three taps in all, yet the merged slot holds level 3, one above what the merge itself
        // made, and the video is reported.
        assertEquals(3, store.getSlot(slot).getLevel());
        waitFor(() -> videos() == 1);
    }
}
