/*
 * RecyclerView adapter for TaskInfo rows; TaskFragment swaps its list between daily and game
 * tasks.
 */
package net.caltano.pig.reward2;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskViewHolder> {
    private List<TaskInfo> items;

    @Override
    public int getItemCount() {
        // A null list counts as empty, so an adapter with no items set shows no rows.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return newViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int pos) {
        bindItem(holder, pos);
    }

    /**
     * Keeps the given list itself rather than a copy and does not notify; callers call
     * notifyDataSetChanged.
     */
    public void setItems(List<TaskInfo> list) {
        this.items = list;
    }

    public void bindItem(TaskViewHolder holder, int pos) {
        // Binding goes through setTaskInfo, which also stores the task that the row's claim button
        // acts on.
        holder.setTaskInfo(this.items.get(pos));
    }

    public TaskViewHolder newViewHolder(ViewGroup viewGroup, int viewType) {
        return new TaskViewHolder(viewGroup);
    }
}
