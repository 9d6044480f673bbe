/*
 * Describes one withdraw option as parsed from JSON. It carries the id for the withdraw request,
 * its cost in points, display texts, and optional error and dialog values that WithdrawFragment
 * shows instead of submitting. The selected flag is also written at runtime by
 * WithdrawAdapter.selectItem and by the fragment's tab switches.
 */
package net.caltano.pig.exchange;

import net.caltano.conf.alert.DialogInfo;
import net.caltano.json.JsonProperty;

public class WithdrawItem {
    private String id;
    /**
     * Compared with the user's points on submit, and a value above the balance blocks the request.
     */
    private float points;
    /**
     * Defaults to true, so an option without an "enable" key is enabled.
     */
    private boolean enable = true;
    /**
     * May be set from JSON, but a later selectItem call overwrites it for every item in the list.
     */
    private boolean selected;
    private DialogInfo dialog;
    private String error;

    private String title;
    private String desc;
    private String tag;
    private String requirement;

    public float getPoints() {
        return points;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getTag() {
        return tag;
    }

    public boolean isEnabled() {
        return enable;
    }

    public DialogInfo getDialog() {
        return dialog;
    }

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Shown under the grid when this option is selected, and the description area is hidden when
     * it is null.
     */
    public String getRequirement() {
        return requirement;
    }

    public String getError() {
        return error;
    }

    @JsonProperty("desc")
    public void setDesc(String desc) {
        this.desc = desc;
    }

    @JsonProperty("dialog")
    public void setDialog(DialogInfo dialog) {
        this.dialog = dialog;
    }

    @JsonProperty("enable")
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @JsonProperty("error")
    public void setError(String error) {
        this.error = error;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("points")
    public void setPoints(float points) {
        this.points = points;
    }

    @JsonProperty("requirement")
    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    @JsonProperty("selected")
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @JsonProperty("tag")
    public void setTag(String tag) {
        this.tag = tag;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }
}
