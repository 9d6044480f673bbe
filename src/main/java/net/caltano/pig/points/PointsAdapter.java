/*
 * RecyclerView adapter that shows a list of PointsRecord rows in PointsViewHolder views.
 * setRecords hands in the list, which is kept as the same object rather than copied here.
 * onCreateViewHolder and onBindViewHolder pass straight to createRecordHolder and bindRecord, so
 * every row uses the same holder type whatever the viewType.
 */
package net.caltano.pig.points;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class PointsAdapter extends RecyclerView.Adapter {

    private List<PointsRecord> records;

    @Override
    public int getItemCount() {
        // Until setRecords is called the list is null, and the adapter reports zero rows, so
        // RecyclerView never asks bindRecord for a position.
        if (records != null) {
            return records.size();
        }
        return 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecord((PointsViewHolder) holder, position);
    }

    public void setRecords(List<PointsRecord> records) {
        this.records = records;
    }

    public void bindRecord(PointsViewHolder holder, int position) {
        holder.bindRecord(records.get(position));
    }

    public PointsViewHolder createRecordHolder(ViewGroup parent, int viewType) {
        return new PointsViewHolder(parent);
    }

}
