/*
 * Robolectric tests of the task panel TaskFragment. It shows a seven-day sign-in strip and a
 * shared task list whose rows switch between the daily and game tabs. row searches only the
 * laid-out rows by exact title and returns null when none matches, so a test can assert that a
 * task is absent. button reads a row's button text, such as "领取" to claim or "已领取" once claimed.
 * The claim tests follow points or score from a tap until the server answers, including when the
 * tab changes before the answer arrives.
 */
package net.caltano.pig.tasks;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.caltano.conf.action.ActionRouter;
import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.user.UserManager;
import net.caltano.pig.AppTest;
import net.caltano.pig.R;
import net.caltano.pig.main.MainFragment;
import net.caltano.pig.reward2.TaskFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TaskPanelTest extends AppTest {

    private RecyclerView list(int id) {
        return (RecyclerView) top(TaskFragment.class).getView().findViewById(id);
    }

    private View row(String title) {
        RecyclerView list = list(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private String button(View row) {
        return ((TextView) row.findViewById(R.id.button)).getText().toString();
    }

    @Test
    public void dockOpensTasksAndClaimPays() {
        launchLoggedIn();
        click(top(MainFragment.class), R.id.task);
        // The wait covers both the panel appearing and all seven sign-in days being laid out.
        waitFor(() -> top(TaskFragment.class) != null && list(R.id.sign_in).getChildCount() == 7);
        // the first login signed in day 1 only
        assertTrue(list(R.id.sign_in).getChildAt(0).isSelected());
        // On a first login only day 1 is marked.
        assertFalse(list(R.id.sign_in).getChildAt(1).isSelected());
        View login = row("每日登录");
        assertEquals("领取", button(login));
        // An unfinished task's button is disabled.
        assertFalse(row("观看3次视频").findViewById(R.id.button).isEnabled());
        double before = UserManager.getInstance(activity).getUserInfo().getPoints();
        assertTrue(login.findViewById(R.id.button).performClick());
        waitFor(() -> "已领取".equals(button(row("每日登录"))));
        // The daily login claim pays 100 points; the tolerance allows for double rounding.
        assertEquals(before + 100, UserManager.getInstance(activity).getUserInfo().getPoints(), 0.01);
        assertFalse(row("每日登录").findViewById(R.id.button).isEnabled());

        click(top(TaskFragment.class), R.id.task_game);
        run(100);
        // The game tab refills the same list, so a game task appears and the daily row is gone.
        assertTrue(row("小猪达到5级") != null && row("每日登录") == null);
    }

    @Test
    public void claimAnsweredAfterTheTabChangedMarksTheClaimedTask() {
        launchLoggedIn();
        click(top(MainFragment.class), R.id.task);
        waitFor(() -> top(TaskFragment.class) != null && row("每日登录") != null);
        double before = UserManager.getInstance(activity).getUserInfo().getPoints();
        // the game tab takes the row before the claim is answered
        assertTrue(row("每日登录").findViewById(R.id.button).performClick());
        // The tab is switched right after the claim tap, before the server can answer.
        assertTrue(top(TaskFragment.class).getView().findViewById(R.id.task_game).performClick());
        // Laying out the list now puts the game tab's rows in place before the answer comes.
        layoutNow(list(R.id.list));
        // The 100 points still arrive even though the claimed row is no longer shown.
        waitFor(() -> UserManager.getInstance(activity).getUserInfo().getPoints() == before + 100);
        run(200);
        assertNull(row("每日登录"));
        click(top(TaskFragment.class), R.id.task_daily);
        // Back on the daily tab, the claimed task shows as claimed, so the answer was applied to
        // the task and not to the row view that was reused.
        assertEquals("已领取", button(row("每日登录")));
    }

    @Test
    public void headerOpensGameTabAndScoreTaskAddsScore() {
        launchLoggedIn();
        // 300 points buy an acceleration, which completes the daily "加速1次" task (5000 score)
        ActionRouter.open(activity, "gylucky://action?target=accelerate_points");
        run(500);
        click(top(MainFragment.class), R.id.level_reward);
        waitFor(() -> top(TaskFragment.class) != null && row("小猪达到5级") != null);
        View gameTab = top(TaskFragment.class).getView().findViewById(R.id.task_game);
        // Opened from the level-reward header, the panel starts on the game tab.
        assertTrue(gameTab.isSelected());
        assertEquals("未完成", button(row("小猪达到5级")));
        assertFalse(row("小猪达到5级").findViewById(R.id.button).isEnabled());

        click(top(TaskFragment.class), R.id.task_daily);
        run(100);
        View accelerate = row("加速1次");
        // The points acceleration bought above counts as 1 of the 1 needed.
        assertEquals("1/1", ((TextView) accelerate.findViewById(R.id.status)).getText().toString());
        double score = ConfigStore.getInstance(activity).getScore();
        assertTrue(accelerate.findViewById(R.id.button).performClick());
        waitFor(() -> "已领取".equals(button(row("加速1次"))));
        // The claim adds 5000 score; the 1000 tolerance allows for the score changing on its own
        // during the wait.
        assertEquals(score + 5000, ConfigStore.getInstance(activity).getScore(), 1000);
    }
}
