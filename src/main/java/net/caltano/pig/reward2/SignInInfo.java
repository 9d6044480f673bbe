/*
 * One sign-in day parsed from JSON: each setter is bound by JsonProperty to the field of the same
 * name, and the getters feed SignInViewHolder.
 */
package net.caltano.pig.reward2;

import net.caltano.json.JsonProperty;

public class SignInInfo {
    private boolean accelerated;
    private float points;
    private boolean signed;
    private String title;

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("points")
    public void setPoints(float pointCount) {
        this.points = pointCount;
    }

    @JsonProperty("signed")
    public void setSigned(boolean state) {
        // A signed day is shown with its row in the selected state.
        this.signed = state;
    }

    @JsonProperty("accelerated")
    public void setAccelerated(boolean state) {
        this.accelerated = state;
    }

    public String getTitle() {
        return this.title;
    }

    public float getPoints() {
        return this.points;
    }

    public boolean getSigned() {
        return this.signed;
    }
}
