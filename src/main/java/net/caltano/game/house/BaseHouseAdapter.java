package net.caltano.game.house;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.game.ShopSlot;

import java.util.HashSet;
import java.util.Set;

/**
 * The house grid: one cell per ConfigStore slot. View types: 0 a pig, 1 a reward ball, 2 an empty
 * slot. On each stage event only the cells whose slot changed are bound again, so the other pigs'
 * timers run on. release() stops every holder and leaves the store.
 */
public abstract class BaseHouseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ConfigStore.StoreGoodsListener {

    private final ConfigStore store;
    private final Set<BaseHouseHolder> holders = new HashSet<>();
    private final int[] shownLevels;

    public BaseHouseAdapter(Context context) {
        store = ConfigStore.getInstance(context);
        shownLevels = new int[store.getSlotCount()];
        store.addListener((ConfigStore.StoreGoodsListener) this);
    }

    @Override
    public int getItemCount() {
        return store.getSlotCount();
    }

    @Override
    public int getItemViewType(int position) {
        int level = store.getSlot(position).getLevel();
        return level > 0 ? 0 : level < 0 ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseHouseHolder houseHolder = (BaseHouseHolder) holder;
        ShopSlot slot = store.getSlot(position);
        shownLevels[position] = slot.getLevel();
        holders.add(houseHolder);
        houseHolder.bind(slot);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((BaseHouseHolder) holder).recycle();
        holders.remove(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // A changed cell is bound again in its own holder instead of a cross-faded copy.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public void onStageChanged(int loc, int type) {
        for (int i = 0; i < shownLevels.length; i++) {
            if (store.getSlot(i).getLevel() != shownLevels[i]) {
                notifyItemChanged(i);
            }
        }
    }

    public void release() {
        store.removeListener((ConfigStore.StoreGoodsListener) this);
        for (BaseHouseHolder holder : holders) {
            holder.recycle();
        }
        holders.clear();
    }
}
