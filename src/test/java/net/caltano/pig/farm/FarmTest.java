/*
 * Farm screen tests. seed() writes a saved game into the "game" preferences before launchLoggedIn
 * reads it. Grid cells are found by adapter position and touched with raw MotionEvents sent
 * through the activity, so they take the same dispatch path as a finger. Results are read back
 * from ConfigStore's slots and score and from the header texts.
 */
package net.caltano.pig.farm;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.caltano.conf.PointFormatter;
import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.user.UserManager;
import net.caltano.pig.AppTest;
import net.caltano.pig.R;
import net.caltano.pig.main.MainFragment;
import net.caltano.pig.reward.NewLevelFragment;
import net.caltano.pig.reward.RewardPageFragment;
import net.caltano.pig.startup.GuideFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FarmTest extends AppTest {

    /** A saved game that is not new (so no guide): the pigs by slot and the highest level. */
    static void seed(String slots, int maxLevel) {
        // slots is a JSON array with one level per slot index, 0 meaning empty; a negative entry
        // such as -2 is the reward ball of rewardBallPaysWhenTapped.
        RuntimeEnvironment.getApplication().getSharedPreferences("game", Context.MODE_PRIVATE).edit()
                .putString("slots", slots).putString("total_score", "1").putInt("max_level", maxLevel).commit();
    }

    /** Waits out the farm's repeat-click guards (real time). */
    static void settle() {
        try {
            Thread.sleep(450);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    TextView text(int id) {
        return (TextView) top(MainFragment.class).getView().findViewById(id);
    }

    /** The window point at the middle of a view. */
    static float[] middle(View view) {
        // getLocationInWindow gives the top-left corner, and half the size is added to reach the
        // window coordinates that dispatchTouchEvent takes.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    float[] cell(int slot) {
        RecyclerView grid = (RecyclerView) top(MainFragment.class).getView().findViewById(R.id.house_grid);
        // findViewHolderForAdapterPosition returns null for a cell that is not laid out, so the
        // slot must be on screen.
        return middle(grid.findViewHolderForAdapterPosition(slot).itemView);
    }

    /** A finger on the window, as the phone delivers it. */
    void touch(int action, float[] p) {
        long now = SystemClock.uptimeMillis();
        // The event starts and happens now, with no meta keys held; it is recycled once dispatch
        // returns.
        MotionEvent event = MotionEvent.obtain(now, now, action, p[0], p[1], 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    void drag(float[] from, float[] to) {
        touch(MotionEvent.ACTION_DOWN, from);
        // A move through the midpoint gives the drag an intermediate position, as a finger would.
        touch(MotionEvent.ACTION_MOVE, new float[] {(from[0] + to[0]) / 2, (from[1] + to[1]) / 2});
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
        // Running the looper lets the effects of the drop post and show.
        run(100);
    }

    @Test
    public void pigsEarnScoreOnTheirIntervalShownInTheHeader() {
        seed("[1,1,2]", 2);
        launchLoggedIn();
        ConfigStore store = ConfigStore.getInstance(activity);
        assertEquals(store.getScoreText(), text(R.id.score_all).getText().toString());
        assertEquals("当前等级：Lv.2 花花猪", text(R.id.level).getText().toString());
        assertEquals("1.6/秒", text(R.id.speed).getText().toString());
        assertEquals(PointFormatter.format(UserManager.getInstance(activity).getUserInfo().getPoints()),
                text(R.id.points).getText().toString());
        // each tick floats "+score" over the pig as the score is added
        final RecyclerView grid = (RecyclerView) top(MainFragment.class).getView().findViewById(R.id.house_grid);
        final List<String> floating = new ArrayList<>();
        // The listener is called on each score change and records every "+n" label visible in the
        // first three cells at that moment.
        store.addListener(new ConfigStore.StoreScoreListener() {
            @Override
            public void onScoreChanged(double score, double total) {
                for (int i = 0; i < 3; i++) {
                    View plus = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.score);
                    if (plus.getVisibility() == View.VISIBLE) {
                        floating.add(((TextView) plus).getText().toString());
                    }
                }
            }
        });
        double before = store.getScore();
        run(5000);
        // Over 5 s the test expects both a +2 and a +4 label and a net gain of exactly 8.
        assertTrue(floating.contains("+2") && floating.contains("+4"));
        assertEquals(before + 8, store.getScore(), 0.001);
        assertEquals(store.getScoreText(), text(R.id.score_all).getText().toString());
    }

    @Test
    public void easyBuyBuysTheOfferedLevelOrOffersFreeScore() {
        // at level 7 easy-buy offers level 3, the level that the free-score offer pays for,
        // whatever the score was when the grid last changed; short of its price, the progress
        seed("[]", 7);
        RuntimeEnvironment.getApplication().getSharedPreferences("game", Context.MODE_PRIVATE).edit()
                .putString("score", "242").commit();
        launchLoggedIn();
        assertEquals("福气值50%", text(R.id.easy_buy_desc).getText().toString());
        ConfigStore store = ConfigStore.getInstance(activity);
        // This tops the score up to exactly 1000, enough to pay the price.
        store.addScore(1000 - store.getScore());
        run(100);
        assertEquals("484  LV.3", text(R.id.easy_buy_desc).getText().toString());
        settle();
        click(top(MainFragment.class), R.id.easy_buy);
        assertEquals(3, store.getSlot(0).getLevel());
        // 1000 - 484 = 516 remain after the bought pig lands in slot 0.
        assertEquals(516, store.getScore(), 0.001);
        // short of the price, the button offers the free-score video instead
        store.addScore(-store.getScore());
        run(100);
        assertEquals("领取免费福气", text(R.id.easy_buy_title).getText().toString());
        settle();
        click(top(MainFragment.class), R.id.easy_buy);
        assertNotNull(top(RewardPageFragment.class));
        // The video offer bought nothing: slot 1 stays empty.
        assertEquals(0, store.getSlot(1).getLevel());
    }

    @Test
    public void dragMovesMergesAndRecalls() {
        seed("[1,1]", 1);
        launchLoggedIn();
        ConfigStore store = ConfigStore.getInstance(activity);
        View button = top(MainFragment.class).getView().findViewById(R.id.easy_buy);
        // while a pig is held the button offers its recall value
        touch(MotionEvent.ACTION_DOWN, cell(0));
        // A level 1 pig is worth 30 when recalled.
        assertEquals("可回收30福气值", text(R.id.easy_buy_desc).getText().toString());
        assertEquals(View.VISIBLE, top(MainFragment.class).getView().findViewById(R.id.drag_img0).getVisibility());
        touch(MotionEvent.ACTION_MOVE, cell(2));
        touch(MotionEvent.ACTION_UP, cell(2));
        run(100);
        // The pig moved from slot 0 into the empty slot 2.
        assertEquals("[0,1,1]", levels(store, 3));
        assertEquals("快速购买", text(R.id.easy_buy_title).getText().toString());
        // two of one level merge into the next, a new top level, which is announced
        drag(cell(2), cell(1));
        // The level 1 pigs in slots 2 and 1 become one level 2 pig in slot 1.
        assertEquals("[0,2,0]", levels(store, 3));
        NewLevelFragment news = top(NewLevelFragment.class);
        assertTrue(((TextView) news.getView().findViewById(R.id.level)).getText().toString().startsWith("Lv.2"));
        click(news, R.id.button);
        assertNull(top(NewLevelFragment.class));
        assertTrue(text(R.id.level).getText().toString().contains("Lv.2"));
        // dropped on the button, the pig is recalled for its value
        double before = store.getScore();
        drag(cell(1), middle(button));
        assertEquals("[0,0,0]", levels(store, 3));
        // A level 2 pig is recalled for 66.
        assertEquals(before + 66, store.getScore(), 0.001);
    }

    /**
     * Joins the levels of the first n slots, for instance "[0,2,0]".
     */
    static String levels(ConfigStore store, int n) {
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < n; i++) {
            s.append(i > 0 ? "," : "").append(store.getSlot(i).getLevel());
        }
        return s.append("]").toString();
    }

    @Test
    public void rewardBallPaysWhenTapped() {
        seed("[1,0,-2]", 1);
        launchLoggedIn();
        ConfigStore store = ConfigStore.getInstance(activity);
        RecyclerView grid = (RecyclerView) top(MainFragment.class).getView().findViewById(R.id.house_grid);
        // Tapping the reward ball in slot 2 empties it and opens the reward page.
        assertTrue(grid.findViewHolderForAdapterPosition(2).itemView.performClick());
        run(200);
        assertEquals(0, store.getSlot(2).getLevel());
        RewardPageFragment page = top(RewardPageFragment.class);
        assertEquals("福气礼包", ((TextView) page.getView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void flyBoxFliesAndPaysWhenTapped() {
        seed("[]", 1);
        launchLoggedIn();
        View box = top(MainFragment.class).getView().findViewById(R.id.fly_box);
        assertEquals(View.GONE, box.getVisibility());
        // offered 20 s after the farm shows
        run(18000);
        assertEquals(View.GONE, box.getVisibility());
        waitFor(() -> box.getVisibility() == View.VISIBLE);
        float x = box.getTranslationX();
        run(1000);
        // A growing translation shows that the box is flying.
        assertTrue(box.getTranslationX() > x);
        assertTrue(box.performClick());
        run(200);
        assertEquals(View.GONE, box.getVisibility());
        // the hidden box flies no more
        x = box.getTranslationX();
        run(9000);
        // Nine more seconds leave the hidden box where it was.
        assertEquals(x, box.getTranslationX(), 0);
        RewardPageFragment page = top(RewardPageFragment.class);
        assertEquals("福气宝箱", ((TextView) page.getView().findViewById(R.id.title)).getText().toString());
    }

    void tap(float[] p) {
        // A down and up at one point with no move reaches the views as a tap.
        touch(MotionEvent.ACTION_DOWN, p);
        touch(MotionEvent.ACTION_UP, p);
        run(200);
    }

    @Test
    public void newGameGuideAdvancesOnBuyMergeRecall() {
        // No seed, so the game is new and the guide starts.
        launchLoggedIn();
        ConfigStore store = ConfigStore.getInstance(activity);
        assertNotNull(top(GuideFragment.class));
        // the guide bought the first pig itself; its first step asks for another
        assertEquals("[1,0]", levels(store, 2));
        View button = top(MainFragment.class).getView().findViewById(R.id.easy_buy);
        View user = top(MainFragment.class).getView().findViewById(R.id.user);
        settle();
        tap(middle(button));
        // The tap on the button buys the second pig.
        assertEquals("[1,1]", levels(store, 2));
        // the merge step: the button is dimmed and closed
        settle();
        tap(middle(button));
        // The third slot is still empty, so the tap bought nothing.
        assertEquals("[1,1,0]", levels(store, 3));
        drag(cell(0), cell(1));
        assertEquals("[0,2]", levels(store, 2));
        click(top(NewLevelFragment.class), R.id.button);
        settle();
        tap(middle(button));
        // After the merge the button buys again.
        assertEquals("[1,2]", levels(store, 2));
        // the recall step, then the user picture ends the guide
        drag(cell(0), middle(button));
        assertEquals("[0,2]", levels(store, 2));
        // The recall alone does not end the guide; the tap on the user picture does, with a toast.
        assertNotNull(top(GuideFragment.class));
        tap(middle(user));
        assertNull(top(GuideFragment.class));
        assertEquals("你已经学会了，开始游戏吧", ShadowToast.getTextOfLatestToast());
    }
}
