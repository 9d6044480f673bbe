/*
 * Holds one settings page: its id, its title and its ordered items, filled either by the JSON
 * binder or by hand. Adding an item makes this page that item's click listener. The page forwards
 * each click to its own listener and accepts the click when it has none.
 */
package net.caltano.pig.settings;

import android.support.annotation.Keep;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.caltano.json.JsonProperty;

public class SettingsPageInfo implements SettingsItem.ItemClickListener{

    private String title;
    private List<SettingsItem> items = new ArrayList<>();
    /**
     * Keyed by item id: a repeated id replaces the earlier map entry, while both items stay in the
     * list.
     */
    private Map<String, SettingsItem> itemMap = new LinkedHashMap<>();
    private String id;
    private SettingsItem.ItemClickListener listener;

    public String getId() {
        return id;
    }

    public SettingsItem getItem(int position) {
        return items.get(position);
    }

    @Keep
    public SettingsPageInfo() {
    }

    public SettingsPageInfo(SettingsItem.ItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public boolean onItemClick(SettingsItem item) {
        Log.d("PageInfo","onItemClick="+ item.getId());
        return listener!=null?listener.onItemClick(item):true;
    }

    @JsonProperty("items")
    public void addItem(SettingsItem item) {
        // This overwrites any listener from an earlier page, so an item answers to the last page
        // it was added to.
        item.setListener(this);
        items.add(item);
        itemMap.put(item.getId(), item);
    }

    public String getTitle() {
        return title;
    }

    public void removeItem(SettingsItem item) {
        // Removes the first list entry equal to the item.
        items.remove(item);
        itemMap.remove(item.getId());
    }

    public int getItemCount() {
        return items.size();
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }
}
