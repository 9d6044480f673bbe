package net.caltano.pig.settings.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.pig.R;
import net.caltano.pig.settings.SettingsAdapter;
import net.caltano.pig.settings.SettingsItem;

/**
 * A section title. "space" and unknown types have no title, so they show as an empty row.
 */
public class TitleItemHolder extends SettingsAdapter.SettingsItemHolder {

    private TextView titleView;

    public TitleItemHolder(ViewGroup parent) {
        super(parent, R.layout.news_item_label);
        titleView = itemView.findViewById(R.id.title);
    }

    @Override
    public void bind(SettingsItem item) {
        titleView.setText(item.getTitle());
    }
}
