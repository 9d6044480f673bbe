/*
 * Tracks the single current job in a process-wide singleton, saving its key and start time through
 * PreferenceStore under the name "work". A job's WorkInfo must be registered through registerInfos
 * before any timing works: getRemainingTime looks the key up in infosById and otherwise returns
 * -1, which makes isWorking false. A job goes through startWork, then a countdown until its
 * remaining time reaches zero, then completeWork, which clears the key so another job can start.
 * Only one Listener is held at a time, and it hears start and finish events.
 */
package net.caltano.pig.work;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.caltano.conf.PreferenceStore;

public class WorkContext extends PreferenceStore {

    private static WorkContext instance;

    private long startTime;
    private String currentId;

    private Listener listener;

    private Map<String, WorkInfo> infosById = new HashMap<>();

    /**
     * start_time gets a default, so the Long cast is safe on a first run; current_id gets no
     * default.
     */
    protected WorkContext(Context context) {
        super(context, "work");
        putDefault("start_time", 0L);
        startTime = (Long) get("start_time");
        currentId = (String) get("current_id");
    }

    public static WorkContext getInstance(Context context) {
        if (instance == null) {
            instance = new WorkContext(context);
        }
        return instance;
    }

    public void notifyListener() {
        if (listener != null && isRewardPending()) {
            listener.onWorkChanged(getCurrentInfo());
        }
    }

    public void registerInfos(List<WorkInfo> infos) {
        for (int i = 0; i < infos.size(); i++) {
            WorkInfo info = infos.get(i);
            infosById.put(info.getKey(), info);
        }
    }

    public interface Listener {
        void onWorkChanged(WorkInfo info);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isFree(String id) {
        return id == null || "free".equals(id);
    }

    public boolean isRewardPending() {
        return currentId != null && !currentId.equals("free") && getRemainingTime() <= 0;
    }

    /**
     * startWork refuses while any job holds currentId, even one whose reward is still pending.
     * Only null or "free" counts as idle.
     */
    public boolean startWork(String id) {
        if (!isFree(currentId)) {
            return false;
        }
        currentId = id;
        startTime = System.currentTimeMillis();
        put("start_time", startTime);
        put("current_id", currentId);
        if (listener != null) {
            listener.onWorkChanged(infosById.get(id));
        }
        return true;
    }

    public boolean isWorking() {
        return currentId != null && !currentId.equals("free") && getRemainingTime() > 0;
    }

    /**
     * Remaining time is the job duration minus the wall-clock time elapsed since startTime, in
     * milliseconds. For example, a time of 60000 started 20000 ms ago gives 40000, and started
     * 90000 ms ago gives -30000.
     */
    public int getRemainingTime() {
        WorkInfo info = infosById.get(currentId);
        if (info != null) {
            int t = (int) Math.max(Integer.MIN_VALUE, info.getTime() - (System.currentTimeMillis() - startTime));
            Log.d("WorkContext", t + "," + startTime + "," + info.getTime());
            return t;
        }
        return -1;
    }

    public String getCurrentId() {
        return isWorking() ? currentId : "free";
    }

    public WorkInfo getCurrentInfo() {
        return infosById.get(getCurrentId());
    }

    public void completeWork(String id) {
        if (id.equals(currentId)) {
            currentId = null;
            remove("current_id");
        }
    }

    public boolean isCurrent(String id) {
        return id.equals(currentId);
    }

    public boolean isClaimable(String id) {
        return id.equals(currentId) && getRemainingTime() < 0;
    }
}
