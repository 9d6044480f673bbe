package net.caltano.pig.settings.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.conf.link.LinkOpener;
import net.caltano.pig.R;
import net.caltano.pig.settings.SettingsAdapter;
import net.caltano.pig.settings.SettingsItem;

/**
 * A row with an arrow that opens the item's url once the page accepts the click.
 */
public class PageItemHolder extends SettingsAdapter.SettingsItemHolder implements View.OnClickListener {

    protected TextView titleView;
    protected TextView descView;
    protected TextView valueView;
    protected SettingsItem item;

    public PageItemHolder(ViewGroup parent) {
        super(parent, R.layout.news_item_settings);
        titleView = itemView.findViewById(R.id.title);
        descView = itemView.findViewById(R.id.desc);
        valueView = itemView.findViewById(R.id.value);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(SettingsItem item) {
        this.item = item;
        titleView.setText(item.getTitle());
        descView.setText(item.getDescription());
        descView.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
        valueView.setText(item.getValue());
    }

    @Override
    public void onClick(View v) {
        if (item.dispatchClick()) {
            open(v, item.getUrl());
        }
    }

    /**
     * App-scheme urls ("gylucky://action?target=...") go to ActionRouter; any other url (http,
     * market) is viewed through the system. A null url does nothing.
     */
    static void open(View v, String url) {
        LinkOpener.openUrl(v.getContext(), url);
    }
}
