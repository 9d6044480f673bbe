/*
 * Feeds a RecyclerView with one WorkHolder row per WorkInfo. setItems only swaps the list
 * reference, so the caller must call notifyDataSetChanged afterwards, as WorkFragment.onResult
 * does.
 */
package net.caltano.pig.work;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class WorkAdapter extends RecyclerView.Adapter {

    private List<WorkInfo> items;

    @Override
    public int getItemCount() {
        // items stays null until setItems is first called, so the list starts out empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((WorkHolder) holder, position);
    }

    public void setItems(List<WorkInfo> items) {
        this.items = items;
    }

    public void bindHolder(WorkHolder holder, int position) {
        holder.bind(items.get(position));
    }

    public WorkHolder createHolder(ViewGroup parent, int viewType) {
        return new WorkHolder(parent);
    }
}
