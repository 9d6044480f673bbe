/*
 * Checks UserRequest's callback rules. Response fields are bound onto the callback object before
 * onResult, success gives code 0 on the main thread, and a server refusal keeps its negative code
 * and toasts. No server at all gives -1 exactly once.
 */
package net.caltano.pig.account;

import android.os.Looper;

import net.caltano.conf.AppConfig;
import net.caltano.json.JsonProperty;
import net.caltano.pig.AppTest;
import net.caltano.pig.request.UserRequest;
import net.caltano.pig.reward2.TaskInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class UserRequestTest extends AppTest {

    /**
     * Result is both the callback and the binding target: each task_daily element reaches addTask.
     */
    public static class Result implements UserRequest.ResultCallback {
        final List<Integer> codes = new ArrayList<>();
        final List<TaskInfo> tasks = new ArrayList<>();
        int tasksAtResult = -1;
        Looper looper;

        @JsonProperty("task_daily")
        public void addTask(TaskInfo task) {
            tasks.add(task);
        }

        @Override
        public void onResult(int code) {
            codes.add(code);
            // The task count at onResult proves that binding finished before the code arrived.
            tasksAtResult = tasks.size();
            looper = Looper.myLooper();
        }
    }

    @Test
    public void answersAreBoundThenCodedAndFailuresAreNegative() {
        launch();
        // an answer is bound onto the callback before onResult(0), on the main thread
        Result list = new Result();
        new UserRequest(activity, list).requestTasks();
        waitFor(() -> !list.codes.isEmpty());
        assertEquals("[0]", list.codes.toString());
        assertEquals(4, list.tasksAtResult);
        assertSame(Looper.getMainLooper(), list.looper);

        // a refusal keeps the server's negative code and toasts its message
        Result buy = new Result();
        // A price of 1e9 points is far beyond the player's balance, so the server refuses with -2.
        new UserRequest(activity, buy).buyWithPoints(1, 1e9);
        waitFor(() -> !buy.codes.isEmpty());
        assertEquals("[-2]", buy.codes.toString());
        assertEquals("猪币不足", ShadowToast.getTextOfLatestToast());

        // no server at all: a negative code, once, on the main thread
        AppConfig.serverUrl = "http://127.0.0.1:1/";
        Result down = new Result();
        new UserRequest(activity, down).requestTasks();
        waitFor(() -> !down.codes.isEmpty());
        // Extra looper time shows that no second callback follows.
        run(200);
        assertEquals("[-1]", down.codes.toString());
        assertSame(Looper.getMainLooper(), down.looper);
    }
}
