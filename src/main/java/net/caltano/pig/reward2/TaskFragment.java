/*
 * Task panel with a seven-column sign-in grid and a task list switched between daily and game
 * tabs. onViewCreated builds both lists and requests tasks with this fragment as the callback. The
 * JsonProperty add methods collect entries for task_daily, task_game and sign, and onResult then
 * sorts the daily tasks and hands the lists to the adapters. The showDaily flag chooses which tab
 * is shown when the results arrive.
 */
package net.caltano.pig.reward2;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.caltano.anim.AnimationUtil;
import net.caltano.conf.user.UserManager;
import net.caltano.json.JsonProperty;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.BaseFragment;

public class TaskFragment extends BaseFragment implements View.OnClickListener, UserRequest.ResultCallback {
    private View background;
    private TextView dailyTab;
    private TextView gameTab;
    /**
     * Read only in onResult, so setShowDaily must be called before the request result comes back.
     */
    private boolean showDaily = true;
    private UserManager userManager;
    /**
     * Base tab text size in pixels, taken from the daily tab before any scaling.
     */
    private float tabTextSize;
    private List<SignInInfo> signInInfos = new ArrayList<>();
    private List<TaskInfo> dailyTasks = new ArrayList<>();
    private List<TaskInfo> gameTasks = new ArrayList<>();
    private TaskAdapter taskAdapter;
    private SignInAdapter signInAdapter;

    private void setTabSelected(TextView textView, boolean selected) {
        textView.setSelected(selected);
        // A selected tab gets 110% of the base size truncated to int, with half of that as top and
        // bottom padding. For a 40 px base, selected gives 44 px with 22 px padding and unselected
        // gives 40 px with 20 px padding.
        int textSize = (int) (selected ? this.tabTextSize * 1.1f : this.tabTextSize);
        int padding = textSize / 2;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setPadding(0, padding, 0, padding);
    }

    private void loadTasks() {
        new UserRequest(getContext(), this).requestTasks();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task;
    }

    @Override
    public boolean onBackPressed() {
        // The background is hidden before the base class handles back, and likewise before hide
        // below.
        this.background.setVisibility(View.INVISIBLE);
        return super.onBackPressed();
    }

    @Override
    public boolean hide() {
        this.background.setVisibility(View.INVISIBLE);
        return super.hide();
    }

    public void showDailyTasks() {
        setTabSelected(this.dailyTab, true);
        setTabSelected(this.gameTab, false);
        this.taskAdapter.setItems(this.dailyTasks);
        this.taskAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.signInAdapter = new SignInAdapter();
        RecyclerView signInTasks = view.findViewById(R.id.sign_in);
        // Seven columns, so seven sign-in entries fill one row.
        signInTasks.setLayoutManager(new GridLayoutManager(getContext(), 7));
        signInTasks.setAdapter(this.signInAdapter);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        this.taskAdapter = new TaskAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(this.taskAdapter);
        this.dailyTab = view.findViewById(R.id.task_daily);
        this.gameTab = view.findViewById(R.id.task_game);
        this.dailyTab.setOnClickListener(this);
        this.gameTab.setOnClickListener(this);
        // Must run before setTabSelected below; read afterwards, it would take the enlarged size
        // as the base.
        this.tabTextSize = this.dailyTab.getTextSize();
        // Only the daily tab is styled here; the game tab keeps its layout size until the first
        // tab switch.
        setTabSelected(this.dailyTab, true);
        this.background = view.findViewById(R.id.bg);
        this.background.setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        AnimationUtil.animate(this.background, 300, view.getResources().getInteger(R.integer.config_maxAnimTime));
        this.userManager = UserManager.getInstance(getContext());
        loadTasks();
    }

    public void showGameTasks() {
        setTabSelected(this.dailyTab, false);
        setTabSelected(this.gameTab, true);
        this.taskAdapter.setItems(this.gameTasks);
        this.taskAdapter.notifyDataSetChanged();
    }

    @JsonProperty("task_daily")
    public void addDailyTasks(TaskInfo taskInfo) {
        // A task keyed "video" is kept only when the user manager is enabled, and every other
        // daily task is kept. Its type becomes "daily", which the row sends when the task is
        // claimed.
        if (this.userManager.isEnabled() || !"video".equals(taskInfo.getKey())) {
            taskInfo.setType("daily");
            this.dailyTasks.add(taskInfo);
        }
    }

    @JsonProperty("task_game")
    public void addGameTasks(TaskInfo taskInfo) {
        // The type "game" is sent with the id when this task is claimed.
        taskInfo.setType("game");
        this.gameTasks.add(taskInfo);
    }

    @JsonProperty("sign")
    public void addSignInInfo(SignInInfo signInInfo) {
        this.signInInfos.add(signInInfo);
    }

    @Override
    public void onResult(int code) {
        // Tasks that are not pending come first, then by id
        Collections.sort(this.dailyTasks, new Comparator<TaskInfo>() {
            public int compareTasks(TaskInfo task1, TaskInfo task2) {
                if (task1.isPending() != task2.isPending()) {
                    // When only task2 is pending, task1 sorts first (-1); when only task1 is
                    // pending, it sorts after (1).
                    return task2.isPending() ? -1 : 1;
                }
                // With the same pending state, tasks are ordered by ascending id.
                return task1.getId() - task2.getId();
            }

            @Override
            public int compare(TaskInfo o1, TaskInfo o2) {
                return compareTasks(o1, o2);
            }
        });
        this.signInAdapter.setItems(this.signInInfos);
        this.signInAdapter.notifyDataSetChanged();
        if (this.showDaily) {
            this.taskAdapter.setItems(this.dailyTasks);
            this.taskAdapter.notifyDataSetChanged();
            return;
        }
        // showGameTasks styles the tabs and loads gameTasks into the adapter.
        showGameTasks();
        this.taskAdapter.setItems(this.gameTasks);
    }

    /**
     * Returns this so it can be chained when the fragment is created.
     */
    public TaskFragment setShowDaily(boolean showDaily) {
        this.showDaily = showDaily;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the background or on close hides the panel.
        if (id == R.id.bg || id == R.id.close) {
            hide();
        } else if (id == R.id.task_daily) {
            showDailyTasks();
        } else if (id == R.id.task_game) {
            showGameTasks();
        }
    }
}
