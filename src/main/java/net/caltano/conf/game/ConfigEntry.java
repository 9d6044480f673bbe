package net.caltano.conf.game;

import net.caltano.conf.PointFormatter;
import net.caltano.json.JsonProperty;

/**
 * One level of the level table (assets/levels.json): its name and pig image, its prices in score
 * and in points, its points value, what a recall pays and the score one pig earns per tick.
 */
public class ConfigEntry {

    private int level;
    private String name;
    private String image;
    private int imageRes;
    private double scorePrice;
    private int pointsPrice;
    private int pointsValue;
    private double recallValue;
    private double score;

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    /**
     * The pig's drawable, as getImageRes().
     */
    public int getImage() {
        return imageRes;
    }

    /** The drawable name of the pig, e.g. "level_3". */
    String getImageName() {
        return image;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getIconRes() {
        return imageRes;
    }

    public double getScorePrice() {
        return scorePrice;
    }

    public double getPrice() {
        return scorePrice;
    }

    public String getScorePriceText() {
        return PointFormatter.format(scorePrice);
    }

    public int getPointsPrice() {
        return pointsPrice;
    }

    public int getPointsValue() {
        return pointsValue;
    }

    public String getRecallValue() {
        return PointFormatter.format(recallValue);
    }

    double getRecallScore() {
        return recallValue;
    }

    /**
     * Score one pig of this level earns per tick, before any acceleration.
     */
    double getScore() {
        return score;
    }

    void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    @JsonProperty("level")
    public void setLevel(int level) {
        this.level = level;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("image")
    public void setImage(String image) {
        this.image = image;
    }

    @JsonProperty("score_price")
    public void setScorePrice(double scorePrice) {
        this.scorePrice = scorePrice;
    }

    @JsonProperty("points_price")
    public void setPointsPrice(int pointsPrice) {
        this.pointsPrice = pointsPrice;
    }

    @JsonProperty("points_value")
    public void setPointsValue(int pointsValue) {
        this.pointsValue = pointsValue;
    }

    @JsonProperty("recall_value")
    public void setRecallValue(double recallValue) {
        this.recallValue = recallValue;
    }

    @JsonProperty("score")
    public void setScore(double score) {
        this.score = score;
    }
}
