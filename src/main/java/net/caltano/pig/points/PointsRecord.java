/*
 * Holds one points-history entry: an amount, a timestamp and a title. A JSON binder fills it
 * through the @JsonProperty setters, and the row view and the history sort read it through the
 * getters.
 */
package net.caltano.pig.points;

import net.caltano.json.JsonProperty;

public class PointsRecord {
    private float points;
    private long time;
    private String title;

    public float getPoints() {
        return points;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    @JsonProperty("points")
    public void setPoints(float points) {
        this.points = points;
    }

    @JsonProperty("time")
    public void setTime(long time) {
        this.time = time;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }
}
