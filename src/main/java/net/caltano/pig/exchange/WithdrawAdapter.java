/*
 * Supplies withdraw options to the grid in WithdrawFragment and keeps selection on the items
 * themselves: selectItem flags one item, and rebinding copies each flag to its cell. The fragment
 * swaps the list for each tab and receives clicks through the listener passed to every holder.
 */
package net.caltano.pig.exchange;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class WithdrawAdapter extends RecyclerView.Adapter<WithdrawHolder> {

    private List<WithdrawItem> items;

    private WithdrawHolder.OnSelectListener listener;

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItems(List<WithdrawItem> items) {
        this.items = items;
    }

    public void setListener(WithdrawHolder.OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(WithdrawHolder holder, int position) {
        holder.bind(items.get(position));
        // Setting the listener on each bind gives every created or recycled holder the current
        // one.
        holder.setListener(listener);
    }

    // Marks only the given item as selected and refreshes the list
    public void selectItem(WithdrawItem selectedItem) {
        for (int i = 0; i < items.size(); i++) {
            // The comparison is by reference, so a different object with equal contents is not
            // selected. setItems must have been called first, since the loop reads items.
            items.get(i).setSelected(items.get(i) == selectedItem);
        }
        notifyDataSetChanged();
    }

    @Override
    public WithdrawHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WithdrawHolder(parent);
    }
}
