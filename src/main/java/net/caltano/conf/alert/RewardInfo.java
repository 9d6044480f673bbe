package net.caltano.conf.alert;

import net.caltano.conf.AppConfig;
import net.caltano.conf.PointFormatter;
import net.caltano.json.JsonProperty;

/**
 * A reward to hand out: score added on the device, or points paid by the server, with how its
 * page shows it. Filled by code or from JSON.
 */
public class RewardInfo {

    private String type;
    private String from;
    private String title;
    private String button;
    private String icon;
    private double score;
    private float points;
    /**
     * The factor applied to the score once the video is watched, 2 unless set; 0 announces a new
     * level instead of offering the video.
     */
    private int doubleReward = 2;
    private boolean mustShowVideo;
    private boolean showParticle = true;
    private boolean autoShow;

    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Where the reward comes from; also the ad slot of its page.
     */
    public String getFrom() {
        return from;
    }

    @JsonProperty("from")
    public void setFrom(String from) {
        this.from = from;
    }

    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    public String getButton() {
        return button;
    }

    @JsonProperty("button")
    public void setButton(String button) {
        this.button = button;
    }

    /**
     * A mipmap name; empty picks the page's image for the type.
     */
    public String getIcon() {
        return icon;
    }

    @JsonProperty("icon")
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public double getScore() {
        return score;
    }

    @JsonProperty("score")
    public void setScore(double score) {
        this.score = score;
    }

    public float getPoints() {
        return points;
    }

    @JsonProperty("points")
    public void setPoints(float points) {
        this.points = points;
    }

    /**
     * The points the server pays, or null when the reward has no points.
     */
    public PointsReward getPointsReward() {
        return points > 0 ? new PointsReward(points) : null;
    }

    public int getDoubleReward() {
        return doubleReward;
    }

    @JsonProperty("double")
    public void setDoubleReward(int doubleReward) {
        this.doubleReward = doubleReward;
    }

    public boolean isMustShowVideo() {
        return mustShowVideo;
    }

    @JsonProperty("video")
    public void setMustShowVideo(boolean mustShowVideo) {
        this.mustShowVideo = mustShowVideo;
    }

    public boolean isShowParticle() {
        return showParticle;
    }

    @JsonProperty("particle")
    public void setShowParticle(boolean showParticle) {
        this.showParticle = showParticle;
    }

    public boolean isAutoShow() {
        return autoShow;
    }

    @JsonProperty("auto_show")
    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    /**
     * The score added on the device; 0 when the server pays points instead.
     */
    public double getAmount() {
        return score;
    }

    /**
     * The amount without its unit, e.g. "500".
     */
    public String getReward() {
        return PointFormatter.format(score > 0 ? score : points);
    }

    public String getRewardUnit() {
        return score > 0 ? AppConfig.scoreName : AppConfig.pointsName;
    }

    public String getRewardText() {
        return getReward() + getRewardUnit();
    }

    public static class PointsReward {
        private final float points;

        public PointsReward(float points) {
            this.points = points;
        }

        public float getPoints() {
            return points;
        }
    }
}
