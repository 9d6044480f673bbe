package net.caltano.pig.settings.holder;

import android.view.ViewGroup;

import net.caltano.pig.R;

/**
 * A switch drawn as a radio button; its state is kept the same way.
 */
public class RadioItemHolder extends SwitchItemHolder {

    public RadioItemHolder(ViewGroup parent) {
        super(parent, R.layout.news_item_radio, R.id.radio);
    }
}
