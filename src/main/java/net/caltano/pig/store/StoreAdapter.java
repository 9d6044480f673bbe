/*
 * Supplies the store grid rows from ConfigStore: one row per level plus one extra, with row n
 * bound to the entry for level n + 1.
 */
package net.caltano.pig.store;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import net.caltano.conf.game.ConfigStore;

public class StoreAdapter extends RecyclerView.Adapter {

    private ConfigStore storeManager;

    public StoreAdapter(Context context) {
        storeManager = ConfigStore.getInstance(context);
    }

    @Override
    public int getItemCount() {
        // With 20 levels there are 21 rows. The last row asks for level 21, and
        // StoreItemHolder.bind shows a null entry as the discovery cell.
        return storeManager.getLevelCount() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder makes only StoreItemHolder instances.
        bindItem((StoreItemHolder) holder, position);
    }

    public void bindItem(StoreItemHolder holder, int position) {
        holder.bind(storeManager.getEntry(position + 1));
    }

    /**
     * All rows share one holder type.
     */
    public StoreItemHolder createItemHolder(ViewGroup parent, int viewType) {
        return new StoreItemHolder(parent);
    }
}
