/*
 * Describes one row of a settings page as bound from JSON: its type, title, description, icon,
 * link url, status flag key, visibility flag key and optional values. isAvailable decides whether
 * the row is shown from a stored flag. For links outside the app's scheme and the web, it also
 * checks whether the system can resolve them. A click goes to the listener that the owning page
 * sets when the item is added. toggle flips switch and radio rows only when that listener accepts
 * the click.
 */
package net.caltano.pig.settings;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.caltano.conf.game.ConfigStore;
import net.caltano.json.JsonProperty;
import net.caltano.util.IntentChecker;

public class SettingsItem {
    public static final int TITLE = 1;
    public static final int PAGE = 2;
    public static final int SWITCH = 3;
    public static final int RADIO = 4;
    public static final int SELECTION = 5;

    /**
     * Positions match the type constants: the index of a JSON type name is the stored type, so
     * "switch" at index 3 gives SWITCH.
     */
    public static final String[] TYPES = new String[]{"space", "title", "page", "switch", "radio", "selection"};

    private int type;
    private String title;
    private String caseKey;

    private String icon;
    private String status;
    private String url;
    private String value;
    private List<String> values;

    private String description;
    private String itemId;
    private boolean selected;
    private ItemClickListener listener;

    // scheme-relative urls ("://...") get the app's own scheme
    private String applyScheme(String url) {
        // For example, "://x" gains the scheme prefix, while empty, null and already absolute
        // values pass unchanged.
        if (!TextUtils.isEmpty(url) && url.startsWith("://")) {
            url = "gylucky" + url;
        }
        return url;
    }

    public String getId() {
        return itemId;
    }

    public String buildIntUrl(int value) {
        // Appends the parameters with "&" to the stored url, so value 5 adds "&type=int&value=5".
        // With no url the result is null.
        return url == null ? null : url + "&type=int&value=" + value;
    }
    public String buildBoolUrl(boolean value) {
        return url == null ? null : url + "&type=bool&value=" + value;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public boolean isAvailable(Context context) {
        boolean ret = true;
        // A visibility key hides the row unless its stored flag is exactly 0; with no key the row
        // starts out visible.
        if (!TextUtils.isEmpty(caseKey)) {
            ret = ConfigStore.getFlag(context, caseKey) == 0;
        }
        // Other links, such as custom schemes, are shown only if an installed app can handle them.
        // In-app and http(s) links skip this check.
        if (ret && !TextUtils.isEmpty(url) && !url.startsWith("gylucky") && !url.startsWith("http")) {
            return IntentChecker.canResolve(context,url);
        } else {
            return ret;
        }
    }

    public int getType() {
        return type;
    }

    public boolean isToggleable(){
        return type==SWITCH || type==RADIO;
    }

    public boolean isTitle(){ return type==TITLE;}

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getValue() {
        return value;
    }

    public List<String> getValues() {
        return values;
    }


    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSelected() {
        return selected;
    }

    public void toggle() {
        // With no listener dispatchClick returns false, so the selection stays unchanged.
        if (dispatchClick()) {
            if (isToggleable()){
                selected = !selected;
            }
        }
    }


    public boolean dispatchClick() {
        return listener != null && listener.onItemClick(this);
    }

    @JsonProperty("Selected")
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public interface ItemClickListener {
        boolean onItemClick(SettingsItem item);
    }

    @JsonProperty("case")
    public void setCase(String value) {
        caseKey = applyScheme(value);
    }

    @JsonProperty("desc")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("icon")
    public void setIcon(String icon) {
        this.icon = icon;
    }

    @JsonProperty("id")
    public void setId(String itemId) {
        this.itemId = itemId;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        this.url = applyScheme(url);
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = applyScheme(status);
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("type")
    public void setType(String type) {
        for (int i = 0; i < TYPES.length; i++) {
            // The names are distinct, so at most one index matches. An unknown name leaves the
            // type as it was, which is 0 by default.
            if (TYPES[i].equals(type)) {
                this.type = i;
            }
        }
    }

    @JsonProperty("value")
    public void setValue(String value) {
        this.value = value;
    }

    @JsonProperty("values")
    public void addValue(String value) {
        if (values == null) {
            values = new ArrayList<>();
        }
        values.add(value);
    }
}
