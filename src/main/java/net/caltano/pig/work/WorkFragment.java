/*
 * Shows the work screen: a hero image, a stage area drawn for the current job, and the job list
 * fetched by a request. onViewCreated registers the fragment as the WorkContext listener, draws a
 * first stage and sends the request. Entries arrive through addWorkInfo, then onResult registers
 * them with WorkContext and redraws. Later start and finish events come back through
 * onWorkChanged, which rebuilds the stage only when the job key differs from currentType.
 */
package net.caltano.pig.work;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.caltano.anim.AnimationUtil;
import net.caltano.conf.Constants;
import net.caltano.conf.game.ConfigEntry;
import net.caltano.conf.game.ConfigStore;
import net.caltano.util.ImageOptions;
import net.caltano.json.JsonProperty;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.pig.work.stage.BuildStage;
import net.caltano.pig.work.stage.CleanStage;
import net.caltano.pig.work.stage.CodingStage;
import net.caltano.pig.work.stage.DefaultStage;
import net.caltano.pig.work.stage.FreeStage;
import net.caltano.pig.work.stage.StageHolder;
import net.caltano.pig.work.stage.TaxiStage;
import net.caltano.pig.work.stage.WashStage;
import net.caltano.ui.BaseFragment;

public class WorkFragment extends BaseFragment implements View.OnClickListener, UserRequest.ResultCallback, WorkContext.Listener {

    private WorkAdapter adapter;
    private ImageView heroView;
    private ConfigStore configStore;

    private String currentType;
    private WorkContext workContext;

    private List<WorkInfo> infos;

    /**
     * getCurrentId returns "free" unless a job is still counting down, so a finished job with an
     * unclaimed reward shows FreeStage. Keys with no case fall back to DefaultStage. Every stage
     * is built on the same root view and replaces the previous stage's layers.
     */
    private void showStage() {
        currentType = workContext.getCurrentId();
        StageHolder holder;
        switch (currentType) {
            case "wash":
                holder = new WashStage(getRootView());
                break;
            case "clean":
                holder = new CleanStage(getRootView());
                break;
            case "build":
                holder = new BuildStage(getRootView());
                break;
            case "taxi":
                holder = new TaxiStage(getRootView());
                break;
            case "coding":
                holder = new CodingStage(getRootView());
                break;
            case "free":
                holder = new FreeStage(getRootView());
                break;
            default:
                holder = new DefaultStage(getRootView());
                break;
        }
        holder.bind(workContext.getCurrentInfo());
    }

    /**
     * infos is reset before the request, so addWorkInfo appends to a fresh list.
     */
    private void requestWorkList() {
        infos = new ArrayList<>();
        new UserRequest(getContext(), this).requestList(Constants.WORK_LIST);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configStore = ConfigStore.getInstance(getContext());
        adapter = new WorkAdapter();
        RecyclerView recycler = view.findViewById(R.id.list);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        view.findViewById(R.id.close).setOnClickListener(this);
        heroView = view.findViewById(R.id.hero);
        workContext = WorkContext.getInstance(getContext());
        ConfigEntry entry = configStore.getEntry(configStore.getMaxLevel());
        heroView.setImageDrawable(ImageOptions.loadDrawable(getContext(), entry.getImage(), 2));
        workContext.setListener(this);
        // The job list is not registered yet at this point, so getRemainingTime returns -1 and the
        // first stage shown is FreeStage. onResult redraws once the list arrives.
        showStage();
        requestWorkList();
    }

    @Override
    public void onWorkChanged(WorkInfo info) {
        // The key is compared with the currentType recorded by the last showStage, so repeated
        // events for the same job do not rebuild the stage.
        if (info == null && currentType != null || !info.getKey().equals(currentType)) {
            showStage();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives each item of the response's "list" property and appends it to the list that
     * requestWorkList reset.
     */
    @JsonProperty("list")
    public void addWorkInfo(WorkInfo info) {
        infos.add(info);
    }

    /**
     * The result code is ignored, and nothing happens unless at least one job arrived.
     * onWorkChanged is called directly so that a job already running before the screen opened gets
     * its own stage.
     */
    @Override
    public void onResult(int rc) {
        if (!infos.isEmpty()) {
            workContext.registerInfos(infos);
            adapter.setItems(infos);
            adapter.notifyDataSetChanged();
            onWorkChanged(workContext.getCurrentInfo());
        }
    }

    @Override
    public void onResumed() {
        super.onResumed();
        // Passes half the hero's width and 45% of its height; for example, a 200×300 view gives
        // 100 and 135.
        AnimationUtil.swing(
                heroView,
                ImageOptions.getWidth(heroView) / 2,
                (int) (ImageOptions.getHeight(heroView) * 0.45f),
                900,
                5f
        );
    }

    @Override
    public void onPaused() {
        super.onPaused();
        // Stops the swing started in onResumed().
        heroView.clearAnimation();
    }

    @Override
    public void onClick(View v) {
        close();
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Clearing the listener stops the singleton WorkContext from calling into this fragment
        // after its views are gone.
        workContext.setListener(null);
    }
}
