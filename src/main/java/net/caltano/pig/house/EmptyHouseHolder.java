/*
 * Placeholder holder for a grid slot with nothing in it: it inflates the empty-slot layout, and
 * its bind and recycle do nothing.
 */
package net.caltano.pig.house;

import android.view.ViewGroup;

import net.caltano.conf.game.ShopSlot;
import net.caltano.game.house.BaseHouseHolder;
import net.caltano.pig.R;
import net.caltano.util.ImageOptions;

public class EmptyHouseHolder extends BaseHouseHolder {

    public EmptyHouseHolder(ViewGroup parent) {
        super(ImageOptions.inflate(parent, R.layout.item_house_empty));
    }

    @Override
    public void bind(ShopSlot data) {

    }

    @Override
    public void recycle() {

    }
}
