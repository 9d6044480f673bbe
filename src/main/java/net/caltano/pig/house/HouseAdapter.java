/*
 * Adapter for the house grid whose only added work is choosing which holder class to build for
 * each view type.
 */
package net.caltano.pig.house;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import net.caltano.conf.game.ConfigStore;
import net.caltano.game.house.BaseHouseAdapter;
import net.caltano.game.house.BaseHouseHolder;

public class HouseAdapter extends BaseHouseAdapter implements ConfigStore.StoreScoreListener {

  public HouseAdapter(Context context) {
    super(context);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  public BaseHouseHolder createHolder(ViewGroup parent, int viewType) {
    BaseHouseHolder holder;
    // View type 1 gives a reward holder and 2 an empty-slot holder; any other value, such as 0 or
    // 3, falls through to the regular house holder.
    switch (viewType) {
      case 1:
        holder = new RewardHolder(parent);
        break;
      case 2:
        holder = new EmptyHouseHolder(parent);
        break;
      default:
        holder = new HouseHolder(parent);
        break;
    }
    return holder;
  }

}
