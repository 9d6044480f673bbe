/*
 * Binds an on/off settings row and turns a click into a toggle: the item decides whether it flips,
 * and only a real change is saved to the status flag, shown on the state view and opened as a bool
 * url. Subclasses pass their own layout and state view id through the protected constructor and
 * reuse the same bind and click logic.
 */
package net.caltano.pig.settings.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.conf.game.ConfigStore;
import net.caltano.pig.R;
import net.caltano.pig.settings.SettingsAdapter;
import net.caltano.pig.settings.SettingsItem;

/**
 * An on/off row. The state view shows the item's selected state, which is kept in its status
 * flag: 0 means on, as SettingsListFragment.onResume() reads it back.
 */
public class SwitchItemHolder extends SettingsAdapter.SettingsItemHolder implements View.OnClickListener {

    private TextView titleView;
    private TextView descView;
    private View stateView;
    private SettingsItem item;

    public SwitchItemHolder(ViewGroup parent) {
        this(parent, R.layout.news_item_switch, R.id.switcher);
    }

    /**
     * stateViewId chooses which view shows the selected state, so a subclass can swap the widget
     * without changing bind or onClick.
     */
    protected SwitchItemHolder(ViewGroup parent, int layoutId, int stateViewId) {
        super(parent, layoutId);
        titleView = itemView.findViewById(R.id.title);
        descView = itemView.findViewById(R.id.desc);
        stateView = itemView.findViewById(stateViewId);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(SettingsItem item) {
        this.item = item;
        titleView.setText(item.getTitle());
        // A layout without a desc view leaves descView null, so the description is skipped there.
        if (descView != null) {
            descView.setText(item.getDescription());
            descView.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
        }
        stateView.setSelected(item.isSelected());
    }

    @Override
    public void onClick(View v) {
        boolean before = item.isSelected();
        // toggle() flips the item only when the page accepts the click.
        item.toggle();
        boolean selected = item.isSelected();
        // An unchanged state means the click was declined; returning here leaves the flag, the
        // state view and the url untouched.
        if (selected == before) {
            return;
        }
        if (!TextUtils.isEmpty(item.getStatus())) {
            ConfigStore.setFlag(v.getContext(), item.getStatus(), selected ? 0 : 1);
        }
        stateView.setSelected(selected);
        PageItemHolder.open(v, item.buildBoolUrl(selected));
    }
}
