package net.caltano.conf.alert;

import android.content.Context;

import net.caltano.json.JsonProperty;

/**
 * What RewardDialogFragment shows: built in code, or bound from the server's JSON through the
 * setters (the keys are the field names). The getters that the dialog reads name the same fields:
 * desc is message, positiveText is posLabel, negativeText is negLabel, targetUrl is posIntent, url
 * is negIntent, iconName is image, requiresAd is supportVideo, and type is from.
 */
public class DialogInfo {
    private String title;
    private String message;
    private String posLabel;
    private String negLabel;
    private String posIntent;
    private String negIntent;
    private String image;
    private boolean supportVideo;
    private String from;
    private String tips;
    private double score;
    private double multiplier = 1;
    private boolean forced;

    public DialogInfo() {
    }

    public DialogInfo(String title, String message, String posLabel) {
        this.title = title;
        this.message = message;
        this.posLabel = posLabel;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("message")
    public void setMessage(String message) {
        this.message = message;
    }

    @JsonProperty("posLabel")
    public void setPosLabel(String posLabel) {
        this.posLabel = posLabel;
    }

    @JsonProperty("negLabel")
    public void setNegLabel(String negLabel) {
        this.negLabel = negLabel;
    }

    @JsonProperty("posIntent")
    public void setPosIntent(String posIntent) {
        this.posIntent = posIntent;
    }

    @JsonProperty("negIntent")
    public void setNegIntent(String negIntent) {
        this.negIntent = negIntent;
    }

    /** A mipmap name, e.g. "i_score_large". */
    @JsonProperty("image")
    public void setImage(String image) {
        this.image = image;
    }

    @JsonProperty("supportVideo")
    public void setSupportVideo(boolean supportVideo) {
        this.supportVideo = supportVideo;
    }

    /** What opened the dialog, e.g. "accelerate" or "offline"; read back as getType(). */
    @JsonProperty("from")
    public void setFrom(String from) {
        this.from = from;
    }

    @JsonProperty("tips")
    public void setTips(String tips) {
        this.tips = tips;
    }

    @JsonProperty("score")
    public void setScore(double score) {
        this.score = score;
    }

    @JsonProperty("multiplier")
    public void setMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    @JsonProperty("forced")
    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return message;
    }

    public String getPositiveText() {
        return posLabel;
    }

    public String getNegativeText() {
        return negLabel;
    }

    public String getTips() {
        return tips;
    }

    public String getIconName() {
        return image;
    }

    /** The positive button's address. */
    public String getTargetUrl(Context context) {
        return posIntent;
    }

    /** The negative button's (and the close button's) address. */
    public String getUrl() {
        return negIntent;
    }

    public double getScore() {
        return score;
    }

    public double getMultiplier() {
        return multiplier;
    }

    public String getType() {
        return from;
    }

    public boolean isForced() {
        return forced;
    }

    public boolean requiresAd() {
        return supportVideo;
    }
}
