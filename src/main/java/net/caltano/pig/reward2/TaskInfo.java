/*
 * Task record parsed from JSON through JsonProperty setters, with derived state that
 * TaskViewHolder uses to enable claiming and TaskFragment uses to sort. The JSON "enable" flag is
 * stored inverted as pending.
 */
package net.caltano.pig.reward2;

import net.caltano.json.JsonProperty;

public class TaskInfo {
    private String button;
    private int count;
    private int id;
    private String key;
    private float points;
    private boolean pending;
    /**
     * A reward separate from points; a row shows points when they are positive and otherwise the
     * score.
     */
    private double score;
    private int target;
    private String title;
    private String type;

    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getKey() {
        return this.key;
    }

    public String getButton() {
        return this.button;
    }

    public double getScore() {
        return this.score;
    }

    public float getPoints() {
        return this.points;
    }

    public int getCount() {
        return this.count;
    }

    public int getTarget() {
        return this.target;
    }

    /**
     * Claimable when the task is not pending and count has reached target. For example, enable
     * true with count 3 and target 3 is claimable, while enable false keeps it disabled.
     */
    public boolean isClaimable() {
        return !isPending() && isCompleted();
    }

    public boolean isCompleted() {
        // A target of 0 already counts as completed at a count of 0.
        return getCount() >= getTarget();
    }

    public boolean isPending() {
        return this.pending;
    }

    public String getType() {
        return this.type;
    }

    @JsonProperty("id")
    public void setId(int id) {
        this.id = id;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("key")
    public void setKey(String key) {
        this.key = key;
    }

    @JsonProperty("enable")
    public void setFinished(boolean finished) {
        this.pending = !finished;
    }

    @JsonProperty("button")
    public void setButton(String button) {
        this.button = button;
    }

    @JsonProperty("score")
    public void setScore(double score) {
        this.score = score;
    }

    @JsonProperty("points")
    public void setPoints(float points) {
        this.points = points;
    }

    @JsonProperty("count")
    public void setCount(int count) {
        this.count = count;
    }

    @JsonProperty("target")
    public void setTarget(int target) {
        this.target = target;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }
}
