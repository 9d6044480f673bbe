/*
 * Feeds one settings page into a RecyclerView. Each item's numeric type becomes the row view type,
 * and createHolder turns that type into a matching holder. Binding hands the item at that position
 * to its holder. setPageInfo swaps the whole page and redraws every row, and until a page is set
 * the list is empty.
 */
package net.caltano.pig.settings;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import net.caltano.pig.settings.holder.PageItemHolder;
import net.caltano.pig.settings.holder.RadioItemHolder;
import net.caltano.pig.settings.holder.SelectionItemHolder;
import net.caltano.pig.settings.holder.SwitchItemHolder;
import net.caltano.pig.settings.holder.TitleItemHolder;
import net.caltano.util.ImageOptions;

public class SettingsAdapter extends RecyclerView.Adapter {

    private SettingsPageInfo pageInfo;

    @Override
    public int getItemCount() {
        return pageInfo == null ? 0 : pageInfo.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Only reached when getItemCount is above zero, which needs a non-null page.
        return pageInfo.getItem(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder.
        bindItem((SettingsItemHolder) holder, position);
    }

    public void setPageInfo(SettingsPageInfo pageInfo) {
        this.pageInfo = pageInfo;
        notifyDataSetChanged();
    }

    public void bindItem(SettingsItemHolder holder, int position) {
        holder.bind(pageInfo.getItem(position));
    }

    public SettingsItemHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case SettingsItem.PAGE:
                return new PageItemHolder(parent);
            case SettingsItem.RADIO:
                return new RadioItemHolder(parent);
            case SettingsItem.SWITCH:
                return new SwitchItemHolder(parent);
            case SettingsItem.SELECTION:
                return new SelectionItemHolder(parent);
            case SettingsItem.TITLE:
            // Types outside the known set fall back to a title row, and that includes the "space"
            // type 0.
            default:
                return new TitleItemHolder(parent);
        }
    }
    public static abstract class SettingsItemHolder extends RecyclerView.ViewHolder {

        /**
         * Inflates the given layout into the parent and uses the result as the row view.
         */
        public SettingsItemHolder(ViewGroup parent, int layoutId) {
            super(ImageOptions.inflate(parent, layoutId));
        }

        public abstract void bind(SettingsItem item);
    }
}
