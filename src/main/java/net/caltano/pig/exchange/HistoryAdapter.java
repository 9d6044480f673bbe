/*
 * Feeds a list of ExchangeRecord entries to a RecyclerView, creating a HistoryHolder per row and
 * binding records by position. HistoryFragment supplies the list and triggers the redraws.
 */
package net.caltano.pig.exchange;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryHolder> {

    private List<ExchangeRecord> records;

    public void setRecords(List<ExchangeRecord> records) {
        this.records = records;
    }

    @Override
    public int getItemCount() {
        // Reports zero rows until setRecords is called, so the adapter can be attached before any
        // data arrives.
        return records != null ? records.size() : 0;
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        holder.bind(records.get(position));
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryHolder(parent);
    }
}
