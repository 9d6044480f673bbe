/*
 * Holds the logged-in player's fields, filled by JsonBinder from the server's "user" JSON. Each
 * annotated setter maps one JSON key onto a field, and the getters read the fields back.
 */
package net.caltano.conf.user;

import net.caltano.json.JsonProperty;

/**
 * The logged-in player as the server sends it under "user". An unbound WeChat or Alipay account
 * has a null name.
 */
public class UserInfo {
    private String uid;
    private String token;
    private String username;
    private String profilePic;
    /**
     * The float points field stays 0 until the server sends "points". JsonBinder also accepts a
     * numeric string here, and a JSON null leaves the previous value, because the field is a
     * primitive.
     */
    private float points;
    private String wechatName;
    private String alipayName;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public float getPoints() {
        return points;
    }

    public String getWechatName() {
        return wechatName;
    }

    public String getAlipayName() {
        return alipayName;
    }

    @JsonProperty("uid")
    public void setUid(String uid) {
        this.uid = uid;
    }

    @JsonProperty("token")
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The server's key is "name", not "username". If the two disagree, JsonBinder calls no setter
     * and gives no error, so the name just stays null.
     */
    @JsonProperty("name")
    public void setUsername(String username) {
        this.username = username;
    }

    @JsonProperty("avatar")
    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    @JsonProperty("points")
    public void setPoints(float points) {
        this.points = points;
    }

    @JsonProperty("wechat")
    public void setWechatName(String wechatName) {
        this.wechatName = wechatName;
    }

    @JsonProperty("alipay")
    public void setAlipayName(String alipayName) {
        this.alipayName = alipayName;
    }
}
