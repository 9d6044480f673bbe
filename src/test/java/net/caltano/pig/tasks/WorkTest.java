/*
 * Robolectric tests of the work page. One test starts, times and collects a job. The other checks
 * that only one job runs at a time, that a running job outlives closing the page, and that a score
 * job pays through the reward page. Because the job timer reads the wall clock, time is moved with
 * elapse(), which edits the start time held in the WorkContext instance, and run() then lets the
 * page show the new state.
 */
package net.caltano.pig.tasks;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.caltano.conf.action.ActionRouter;
import net.caltano.conf.user.UserManager;
import net.caltano.pig.reward.RewardPageFragment;
import net.caltano.pig.AppTest;
import net.caltano.pig.R;
import net.caltano.pig.main.MainFragment;
import net.caltano.pig.work.WorkContext;
import net.caltano.pig.work.WorkFragment;
import net.caltano.view.BoilingView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WorkTest extends AppTest {

    private View view(int id) {
        return top(WorkFragment.class).getView().findViewById(id);
    }

    /**
     * Scans only laid-out rows, matching the title and returning that row's button. It returns
     * null when the job is not on screen, which is why the tests scroll and wait before looking
     * for later jobs.
     */
    private TextView button(String name) {
        RecyclerView list = (RecyclerView) view(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return (TextView) row.findViewById(R.id.button);
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The job's timer reads the wall clock, which run() does not move: move the job's start back. */
    private void elapse(long ms) {
        try {
            Field start = WorkContext.class.getDeclaredField("startTime");
            start.setAccessible(true);
            WorkContext work = WorkContext.getInstance(activity);
            // Subtracting ms from the start makes the job look ms older; a missing field becomes
            // an AssertionError, failing the test at once.
            start.setLong(work, start.getLong(work) - ms);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void jobRunsOnItsStageAndPays() throws Exception {
        launchLoggedIn();
        click(top(MainFragment.class), R.id.work);
        waitFor(() -> top(WorkFragment.class) != null && button("洗车") != null);
        assertEquals("空闲中", text(R.id.title));
        assertTrue(button("洗车").performClick());
        run(1200);
        assertEquals("打工中", button("洗车").getText().toString());
        assertEquals("正在洗车", text(R.id.title));
        // A one-minute job: right after starting, the countdown reads 01:00 or 00:59, depending on
        // whether a second has already gone by.
        assertTrue(text(R.id.desc).matches("01:00|00:59"));
        // half the time later the stage counts down and its progress is half way
        elapse(30000);
        run(1000);
        // 30 s back plus the run leaves about 30 of 60 s, so the display is 00:30 or 00:2x and
        // progress is 50 within 3.
        assertTrue(text(R.id.desc).matches("00:(2\\d|30)"));
        assertEquals(50, ((ProgressBar) view(R.id.progress)).getProgress(), 3);
        // Another 31 s puts the start 61 s back, past the one-minute length, so the stage goes
        // idle and the button offers the reward.
        elapse(31000);
        run(1000);
        assertEquals("空闲中", text(R.id.title));
        assertEquals("领奖励", button("洗车").getText().toString());
        double before = UserManager.getInstance(activity).getUserInfo().getPoints();
        assertTrue(button("洗车").performClick());
        waitFor(() -> UserManager.getInstance(activity).getUserInfo().getPoints() == before + 50);
        // the build job's stage has its rising sprites
        ((RecyclerView) view(R.id.list)).scrollToPosition(2);
        run(100);
        assertTrue(button("搬砖").performClick());
        run(1200);
        // BoilingView keeps its sprites in a private array read by reflection; the build job's
        // stage is expected to hold four.
        Field sprites = BoilingView.class.getDeclaredField("sprites");
        sprites.setAccessible(true);
        assertEquals(4, ((Object[]) sprites.get(view(R.id.boiling))).length);
    }

    @Test
    public void oneJobAtATimeAndScoreJobShowsReward() {
        launchLoggedIn();
        ActionRouter.open(activity, "work");
        waitFor(() -> top(WorkFragment.class) != null && button("洗车") != null);
        // the list's last rows: 开出租 and 写代码 (score)
        ((RecyclerView) view(R.id.list)).scrollToPosition(4);
        run(100);
        assertTrue(button("写代码").performClick());
        run(200);
        assertTrue(button("开出租").performClick());
        // 写代码 is still running, so starting another job is refused with a toast.
        assertEquals("正在工作中", ShadowToast.getTextOfLatestToast());
        // the running job survives closing and reopening the page
        click(top(WorkFragment.class), R.id.close);
        ActionRouter.open(activity, "work");
        waitFor(() -> top(WorkFragment.class) != null && button("洗车") != null);
        ((RecyclerView) view(R.id.list)).scrollToPosition(4);
        run(100);
        assertEquals("打工中", button("写代码").getText().toString());
        // 1801000 ms is 30 minutes and 1 second, enough for the test to expect 写代码 to be over.
        elapse(1801000);
        run(1100);
        assertTrue(button("开出租").performClick());
        // A finished job whose reward is still unclaimed keeps blocking new jobs.
        assertEquals("请先领取奖励", ShadowToast.getTextOfLatestToast());
        // a score job pays on the device, through the reward page
        assertTrue(button("写代码").performClick());
        run(500);
        RewardPageFragment page = top(RewardPageFragment.class);
        assertTrue(page != null && ((TextView) page.getView().findViewById(R.id.title)).getText().toString().startsWith("恭喜获得奖励"));
        assertEquals("去打工", button("开出租").getText().toString());
    }
}
