package net.caltano.game.house;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.caltano.conf.game.ShopSlot;

/**
 * A holder of one house grid cell. bind() shows a slot; recycle() stops whatever the holder runs
 * (timers, animations) when the adapter lets the holder go.
 */
public abstract class BaseHouseHolder extends RecyclerView.ViewHolder {

    public BaseHouseHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(ShopSlot slot);

    public abstract void recycle();
}
