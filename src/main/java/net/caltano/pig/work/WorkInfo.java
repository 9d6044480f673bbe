/*
 * Holds one job as parsed from JSON through the JsonProperty setters, on top of the reward data in
 * RewardInfo. key identifies the job inside the app for WorkContext lookups and for choosing the
 * icon and stage. id is the value WorkHolder sends when claiming. time is the job's duration,
 * counted against elapsed milliseconds by WorkContext.
 */
package net.caltano.pig.work;

import net.caltano.conf.alert.RewardInfo;
import net.caltano.json.JsonProperty;

public class WorkInfo extends RewardInfo {

    private String key;
    private String id;
    /**
     * enabled defaults to true, so a job without an "enable" field stays startable.
     */
    private boolean enabled = true;
    private String name;
    private int time;
    private String status;

    public String getId() {
        return id;
    }

    public int getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getKey() {
        return key;
    }

    @JsonProperty("enable")
    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("key")
    public void setKey(String key) {
        this.key = key;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("time")
    public void setTime(int time) {
        this.time = time;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
