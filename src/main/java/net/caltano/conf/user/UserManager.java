/*
 * Keeps one shared copy of the player's data and of the server's switches and limits, each a JSON
 * object loaded from the private "user" preferences on first use and saved back after each change.
 * update() merges server keys into these objects, rebinds the UserInfo view of the player and
 * tells every listener, and signOut() clears the player the same way. A random uuid is written the
 * first time the preferences lack one and, like the login count and time, lives outside the player
 * object. The config getters read the kept object with fixed defaults, and bind() passes a WeChat
 * or Alipay sign-in result to the server through UserRequest.
 */
package net.caltano.conf.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.caltano.conf.AppConfig;
import net.caltano.json.JsonBinder;
import net.caltano.openid.AlipayLogin;
import net.caltano.openid.OpenIdCallback;
import net.caltano.openid.WechatLogin;
import net.caltano.pig.MainActivity;
import net.caltano.pig.request.UserRequest;

/**
 * The logged-in player and the switches and limits that the server sends, kept across restarts in
 * the "user" preferences as the JSON last received. Listeners hear of each change.
 */
public class UserManager {
    private static UserManager instance;

    private final SharedPreferences prefs;
    private final List<UserListener> listeners = new ArrayList<>();
    private JSONObject user;
    private JSONObject config;
    private UserInfo userInfo;

    public interface UserListener {
        void onUserInfoChanged(UserInfo userInfo);
    }

    private UserManager(Context context) {
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        user = read("user");
        config = read("config");
        // userInfo is never null from here on, so isLoggedIn() and new listeners can always read
        // it.
        userInfo = toUserInfo(user);
        if (!prefs.contains("uuid")) {
            prefs.edit().putString("uuid", UUID.randomUUID().toString()).apply();
        }
    }

    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept when there is one, so the lasting singleton does not
            // hold on to an Activity.
            instance = new UserManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private JSONObject read(String key) {
        try {
            // A missing key yields "{}", so a first run starts with empty objects; stored text
            // that does not parse as a JSON object also falls back to an empty one.
            return new JSONObject(prefs.getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static UserInfo toUserInfo(JSONObject json) {
        UserInfo info = new UserInfo();
        JsonBinder.bind(json, info);
        return info;
    }

    /**
     * Shallow merge: each top-level key of from replaces the kept value whole and other kept keys
     * stay, e.g. {"name":"b"} into {"name":"a","token":"t"} gives {"name":"b","token":"t"}.
     */
    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
    }

    /**
     * Takes the "user" and "config" objects of a server response (either may be null): their keys
     * replace the kept ones, and the listeners are told.
     */
    public void update(JSONObject userJson, JSONObject configJson) {
        try {
            if (userJson != null) {
                merge(user, userJson);
            }
            if (configJson != null) {
                merge(config, configJson);
            }
        } catch (JSONException e) {
            // On failure nothing is saved and no listener is told, though keys merged before the
            // failure stay in memory.
            return;
        }
        prefs.edit().putString("user", user.toString()).putString("config", config.toString()).apply();
        userInfo = toUserInfo(user);
        notifyListeners();
    }

    /**
     * Counts a successful login and its time.
     */
    public void onLogin() {
        // Reads the current count and stores one more, e.g. 2 becomes 3.
        prefs.edit().putInt("login_count", getLoginCount() + 1)
                .putLong("login_time", System.currentTimeMillis()).apply();
    }

    /**
     * Forgets the player. The uuid, login count and time stay.
     */
    public void signOut() {
        // Only the player is cleared; config stays, so the server's switches still apply after
        // sign-out.
        user = new JSONObject();
        prefs.edit().remove("user").apply();
        userInfo = new UserInfo();
        notifyListeners();
    }

    /**
     * Binds a WeChat or Alipay account to the player: the sign-in service first, then the server,
     * whose answer updates the bound name.
     */
    public void bind(final Context context, String type) {
        OpenIdCallback callback = new OpenIdCallback() {
            @Override
            public void onLoginResult(String type, String openid, String token) {
                // Both values null marks a failed sign-in, which only shows a toast; otherwise the
                // result goes to the server.
                if (openid == null && token == null) {
                    MainActivity.toast("绑定失败");
                } else {
                    new UserRequest(context).reportBind(type, openid, token);
                }
            }
        };
        // Any type other than these two does nothing.
        if ("wechat".equals(type)) {
            WechatLogin.getInstance(context, AppConfig.wechatAppId).login(callback);
        } else if ("alipay".equals(type)) {
            AlipayLogin.getInstance().login(context, callback);
        }
    }

    private void notifyListeners() {
        // Iterates over a copy so a listener may add or remove listeners while being called.
        for (UserListener listener : new ArrayList<>(listeners)) {
            listener.onUserInfoChanged(userInfo);
        }
    }

    /**
     * The listener is also called at once with the current player.
     */
    public void addListener(UserListener listener) {
        // There is no duplicate check, so a listener added twice is called twice per change.
        listeners.add(listener);
        listener.onUserInfoChanged(userInfo);
    }

    public void removeListener(UserListener listener) {
        listeners.remove(listener);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isLoggedIn() {
        // Logged in means a non-empty token, so signOut() makes this false.
        return !TextUtils.isEmpty(userInfo.getToken());
    }

    public long getLastLoginTime() {
        return prefs.getLong("login_time", 0);
    }

    public int getLoginCount() {
        return prefs.getInt("login_count", 0);
    }

    public String getUuid() {
        // The constructor always stores a uuid, so the null default only applies if the key is
        // later removed.
        return prefs.getString("uuid", null);
    }

    public boolean isEnabled() {
        // Each opt call returns its fallback when the key is absent or its value cannot be
        // converted.
        return config.optBoolean("enabled", false);
    }

    public boolean isPointsTipsEnabled() {
        return config.optBoolean("points_tips", true);
    }

    public float getRewardPoints() {
        return (float) config.optDouble("reward_points", 0);
    }

    public int getVideoLimit() {
        return config.optInt("video_limit", 10);
    }

    public boolean isAdEnabled() {
        return config.optBoolean("ad", true);
    }

    public boolean isVideoEnabled() {
        return config.optBoolean("video", true);
    }

    public boolean canWatchAd() {
        // Both the ad and the video switch must be on.
        return isAdEnabled() && isVideoEnabled();
    }

    public boolean isAutoReward() {
        return config.optBoolean("auto_reward", false);
    }

    public int getAccelerateLimit() {
        return config.optInt("accelerate_limit", 3);
    }
}
