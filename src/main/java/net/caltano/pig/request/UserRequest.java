package net.caltano.pig.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.caltano.conf.AppConfig;
import net.caltano.conf.action.ActionRouter;
import net.caltano.conf.alert.RewardInfo;
import net.caltano.conf.user.UserInfo;
import net.caltano.conf.user.UserManager;
import net.caltano.json.JsonBinder;
import net.caltano.pig.MainActivity;

/**
 * Requests to the game server at AppConfig.serverUrl. Each is a JSON POST sent on a background
 * thread. Back on the main thread: the response's "user" and "config" update UserManager, a
 * non-empty "msg" is toasted, the response is bound onto the callback through its @JsonProperty
 * setters, and then onResult gets the response's "code" (0 is success). A request that gets no
 * answer reports -1; the server's refusals are negative too.
 */
public class UserRequest {
    private static final String TAG = "UserRequest";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "user-request");
            thread.setDaemon(true);
            return thread;
        }
    });

    public interface ResultCallback {
        void onResult(int code);
    }

    private final Context context;
    private final ResultCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UserRequest(Context context) {
        this(context, null);
    }

    public UserRequest(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Splash start: the server's switches and limits, and the player when logged in.
     */
    public void requestConfig() {
        send("config", params(), null);
    }

    public void loginWithOpenId(String type, String openid, String token) {
        send("login/openid", params("type", type, "openid", openid, "token", token), loggedIn());
    }

    /**
     * Asks the server to send a login code to the phone.
     */
    public void requestLoginCode(String phone) {
        send("login/code", params("phone", phone), null);
    }

    public void loginWithPhone(String phone, String code) {
        send("login/phone", params("phone", phone, "code", code), loggedIn());
    }

    /**
     * Binds a WeChat or Alipay account to the logged-in player.
     */
    public void reportBind(String type, String openid, String token) {
        send("bind", params("type", type, "openid", openid, "token", token), null);
    }

    /**
     * The withdraw options, under "wechat" and "alipay".
     */
    public void requestWithdrawOptions() {
        send("withdraw/options", params(), null);
    }

    /**
     * Withdraws the option with this id.
     */
    public void withdraw(String id) {
        send("withdraw", params("id", id), null);
    }

    /**
     * The exchange history, under "list".
     */
    public void requestExchangeHistory() {
        send("withdraw/history", params(), null);
    }

    /**
     * The points history, under "list".
     */
    public void requestPointsHistory() {
        send("points/history", params(), null);
    }

    /**
     * Credits a reward's points; the reward page then shows it.
     */
    public void reportRewardTask(RewardInfo reward) {
        send("reward", rewardParams(reward, "task"), showReward(reward));
    }

    public void reportRewardUnit(RewardInfo reward) {
        send("reward", rewardParams(reward, "unit"), showReward(reward));
    }

    /**
     * A reward earned by a video: its points, if any, are credited again.
     */
    public void reportRewardSpot(RewardInfo reward) {
        send("reward", rewardParams(reward, "video"), null);
    }

    /**
     * A reward that a video earned on a dialog.
     */
    public void reportTypeSpot(String type, String spot) {
        send("reward/spot", params("type", type, "spot", spot), null);
    }

    /**
     * Claims the reward of the job with this id.
     */
    public void claimWork(String id) {
        send("work/claim", params("id", id), null);
    }

    /**
     * A list by type, under "list".
     */
    public void requestList(String type) {
        send("list", params("type", type), null);
    }

    /**
     * Buys a pig of this level with points.
     */
    public void buyWithPoints(int level, double points) {
        send("store/buy", params("level", level, "points", points), null);
    }

    public void reportPosition(int loc) {
        send("report/position", params("position", loc), null);
    }

    public void reportLevel(int level) {
        send("report/level", params("level", level), null);
    }

    /**
     * Claims a task; the updated task comes back under "task".
     */
    public void claimTask(String type, int id) {
        send("task/claim", params("type", type, "id", id), null);
    }

    /**
     * The tasks under "task_daily" and "task_game", and the sign-in days under "sign".
     */
    public void requestTasks() {
        send("tasks", params(), null);
    }

    /**
     * Spends 300 points on an acceleration.
     */
    public void reportAccelerate() {
        send("accelerate", params("points", 300), null);
    }

    /**
     * The latest version of the app.
     */
    public void checkVersion() {
        send("version", params(), null);
    }

    private Runnable loggedIn() {
        return new Runnable() {
            @Override
            public void run() {
                UserManager.getInstance(context).onLogin();
                ActionRouter.open(context, "check_offline");
            }
        };
    }

    private Runnable showReward(final RewardInfo reward) {
        return new Runnable() {
            @Override
            public void run() {
                MainActivity.showReward(reward);
            }
        };
    }

    private JSONObject rewardParams(RewardInfo reward, String spot) {
        double points = reward.getPointsReward() != null ? reward.getPointsReward().getPoints() : 0;
        return params("spot", spot, "type", reward.getType(), "from", reward.getFrom(),
                "score", reward.getScore(), "points", points);
    }

    /**
     * Key, value pairs, plus the player's uid and token and the device uuid.
     */
    private JSONObject params(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            UserManager userManager = UserManager.getInstance(context);
            UserInfo userInfo = userManager.getUserInfo();
            json.put("uid", userInfo.getUid());
            json.put("token", userInfo.getToken());
            json.put("uuid", userManager.getUuid());
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad parameter", e);
        }
        return json;
    }

    /**
     * onSuccess runs on the main thread after a response with code 0.
     */
    private void send(final String path, final JSONObject body, final Runnable onSuccess) {
        final String base = AppConfig.serverUrl.endsWith("/") ? AppConfig.serverUrl : AppConfig.serverUrl + "/";
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                try {
                    response = post(base + path, body);
                } catch (Exception e) {
                    Log.w(TAG, path + " failed: " + e);
                }
                final JSONObject result = response;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(path, result, onSuccess);
                    }
                });
            }
        });
    }

    private void deliver(String path, JSONObject response, Runnable onSuccess) {
        int code = -1;
        if (response != null) {
            code = response.optInt("code", -1);
            if (response.has("user") || response.has("config")) {
                UserManager.getInstance(context).update(response.optJSONObject("user"), response.optJSONObject("config"));
            }
            String msg = response.optString("msg");
            if (!TextUtils.isEmpty(msg)) {
                MainActivity.toast(msg);
            }
            if (callback != null) {
                JsonBinder.bind(response, callback);
            }
            if (code == 0 && onSuccess != null) {
                onSuccess.run();
            }
        } else if (path.startsWith("login/") && !path.equals("login/code")) {
            MainActivity.toast("登录失败");
        }
        if (callback != null) {
            callback.onResult(code);
        }
    }

    private static JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            if (in != null) {
                in.close();
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
