// Stand-in for the game server: a plain HTTP server on loopback that answers every request that
// UserRequest sends (JSON POST bodies, JSON answers with "code", and "user"/"config"/"msg" where
// they apply). It keeps one player's state in memory: points, tasks and sign-in days, claimed
// jobs, withdrawals and both histories. Its lists come from the JSON files beside this class.
package net.caltano.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GameServer implements HttpHandler {
    private final HttpServer server;

    private final JSONObject config;
    private final JSONObject version;
    private final String smsCode;
    private final JSONArray dailyTasks;
    private final JSONArray gameTasks;
    private final JSONArray signDays;
    private final JSONArray jobs;
    private final JSONObject withdrawOptions;

    private final String uid;
    private String name;
    private String avatar;
    private double points;
    private String token;
    private String wechat;
    private String alipay;
    private String codePhone;
    private int level;
    private boolean rewarded;

    private String today = "";
    private int signedDays;
    private String lastSignDay = "";
    private final Map<String, Integer> dailyCounts = new HashMap<>();
    private final Set<Integer> claimedTasks = new HashSet<>();
    private final Set<String> claimedJobs = new HashSet<>();
    private final JSONArray exchangeHistory = new JSONArray();
    private final JSONArray pointsHistory = new JSONArray();

    private GameServer(int port) throws IOException, JSONException {
        JSONObject player = load("player.json");
        config = player.getJSONObject("config");
        version = player.getJSONObject("version");
        smsCode = player.getString("sms_code");
        JSONObject info = player.getJSONObject("player");
        uid = info.getString("uid");
        name = info.isNull("name") ? null : info.getString("name");
        avatar = info.optString("avatar");
        points = info.optDouble("points", 0);
        JSONObject tasks = load("tasks.json");
        dailyTasks = tasks.getJSONArray("task_daily");
        gameTasks = tasks.getJSONArray("task_game");
        signDays = tasks.getJSONArray("sign");
        jobs = load("work.json").getJSONArray("list");
        withdrawOptions = load("withdraw.json");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /**
     * Starts on 127.0.0.1; port 0 takes any free port.
     */
    public static GameServer start(int port) {
        try {
            return new GameServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static JSONObject load(String file) throws IOException, JSONException {
        InputStream in = GameServer.class.getResourceAsStream(file);
        if (in == null) {
            throw new IOException("missing " + file);
        }
        try {
            return new JSONObject(read(in));
        } finally {
            in.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject response;
        try {
            String text = read(exchange.getRequestBody());
            JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            synchronized (this) {
                response = answer(exchange.getRequestURI().getPath().replaceFirst("^/", ""), body);
            }
        } catch (JSONException e) {
            response = fail(-400, null);
        }
        byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject answer(String path, JSONObject body) throws JSONException {
        newDay();
        switch (path) {
            case "config": {
                JSONObject r = ok().put("config", config);
                if (!body.optString("token").isEmpty()) {
                    r.put("user", user());
                }
                return r;
            }
            case "version":
                return ok().put("version_code", version.getInt("version_code"))
                        .put("version_name", version.getString("version_name"))
                        .put("url", version.getString("url")).put("desc", version.getString("desc"));
            case "login/openid": {
                String type = body.optString("type");
                if (body.optString("openid").isEmpty()) {
                    return fail(-2, "登录失败");
                }
                if ("wechat".equals(type)) {
                    wechat = "微信用户";
                    name = name == null ? "微信用户" : name;
                } else if ("alipay".equals(type)) {
                    alipay = "支付宝用户";
                    name = name == null ? "支付宝用户" : name;
                } else if ("qq".equals(type)) {
                    name = name == null ? "QQ用户" : name;
                }
                return login();
            }
            case "login/code": {
                String phone = body.optString("phone");
                if (phone.length() != 11) {
                    return fail(-2, "请输入11位手机号码");
                }
                codePhone = phone;
                return ok().put("msg", "验证码已发送");
            }
            case "login/phone": {
                String phone = body.optString("phone");
                if (!phone.equals(codePhone) || !smsCode.equals(body.optString("code"))) {
                    return fail(-3, "验证码错误");
                }
                if (name == null) {
                    name = phone.substring(0, 3) + "****" + phone.substring(7);
                }
                return login();
            }
            case "bind": {
                String type = body.optString("type");
                if (body.optString("openid").isEmpty()) {
                    return fail(-2, "绑定失败");
                }
                if ("wechat".equals(type)) {
                    wechat = "微信用户";
                } else if ("alipay".equals(type)) {
                    alipay = "支付宝用户";
                } else {
                    return fail(-2, "绑定失败");
                }
                return ok().put("msg", "绑定成功").put("user", user());
            }
            case "withdraw/options":
                return ok().put("wechat", withdrawOptions.getJSONArray("wechat"))
                        .put("alipay", withdrawOptions.getJSONArray("alipay"));
            case "withdraw":
                return withdraw(body.optString("id"));
            case "withdraw/history": {
                JSONArray list = new JSONArray();
                for (int i = exchangeHistory.length() - 1; i >= 0; i--) {
                    list.put(exchangeHistory.get(i));
                }
                return ok().put("list", list);
            }
            case "points/history":
                return ok().put("list", pointsHistory);
            case "reward": {
                double reward = body.optDouble("points", 0);
                if (reward > 0) {
                    addPoints(reward, "奖励");
                }
                if ("video".equals(body.optString("spot"))) {
                    count("video", 1);
                }
                return ok().put("user", user());
            }
            case "reward/spot":
                count("video", 1);
                return ok();
            case "list": {
                JSONArray list = new JSONArray();
                if ("work".equals(body.optString("type"))) {
                    for (int i = 0; i < jobs.length(); i++) {
                        JSONObject job = new JSONObject(jobs.getJSONObject(i).toString());
                        list.put(job.put("enable", !claimedJobs.contains(job.getString("id"))));
                    }
                }
                return ok().put("list", list);
            }
            case "work/claim":
                return claimJob(body.optString("id"));
            case "store/buy": {
                double price = body.optDouble("points", 0);
                if (price > points) {
                    return fail(-2, "猪币不足");
                }
                addPoints(-price, "购买LV." + body.optInt("level") + "小猪");
                count("buy", 1);
                return ok().put("user", user());
            }
            case "accelerate": {
                double price = body.optDouble("points", 300);
                if (price > points) {
                    return fail(-2, "猪币不足");
                }
                addPoints(-price, "加速");
                count("accelerate", 1);
                return ok().put("user", user());
            }
            case "report/position":
                return ok();
            case "report/level":
                level = Math.max(level, body.optInt("level"));
                return ok();
            case "tasks": {
                JSONArray daily = new JSONArray();
                for (int i = 0; i < dailyTasks.length(); i++) {
                    daily.put(task(dailyTasks.getJSONObject(i)));
                }
                JSONArray game = new JSONArray();
                for (int i = 0; i < gameTasks.length(); i++) {
                    game.put(task(gameTasks.getJSONObject(i)));
                }
                JSONArray sign = new JSONArray();
                for (int i = 0; i < signDays.length(); i++) {
                    JSONObject day = new JSONObject(signDays.getJSONObject(i).toString());
                    sign.put(day.put("signed", i < signedDays).put("accelerated", false));
                }
                return ok().put("task_daily", daily).put("task_game", game).put("sign", sign);
            }
            case "task/claim":
                return claimTask(body.optInt("id"), body.optString("type"));
            default:
                return fail(-404, null);
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 0);
    }

    private static JSONObject fail(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject user() throws JSONException {
        return new JSONObject().put("uid", uid).put("name", name == null ? JSONObject.NULL : name)
                .put("avatar", avatar).put("points", points)
                .put("wechat", wechat == null ? JSONObject.NULL : wechat)
                .put("alipay", alipay == null ? JSONObject.NULL : alipay);
    }

    private void newDay() {
        String now = LocalDate.now().toString();
        if (!now.equals(today)) {
            today = now;
            dailyCounts.clear();
            claimedJobs.clear();
            for (int i = 0; i < dailyTasks.length(); i++) {
                claimedTasks.remove(dailyTasks.optJSONObject(i).optInt("id"));
            }
        }
    }

    private void count(String key, int n) {
        Integer old = dailyCounts.get(key);
        dailyCounts.put(key, (old == null ? 0 : old) + n);
    }

    private void addPoints(double amount, String title) throws JSONException {
        points += amount;
        pointsHistory.put(new JSONObject().put("points", amount).put("title", title)
                .put("time", System.currentTimeMillis()));
    }

    /**
     * A new token; the first login pays the new-player reward, and the first of each day signs
     * in the next day of the week.
     */
    private JSONObject login() throws JSONException {
        token = "token-" + UUID.randomUUID();
        if (!rewarded) {
            rewarded = true;
            double reward = config.optDouble("reward_points", 0);
            if (reward > 0) {
                addPoints(reward, "新人奖励");
            }
        }
        if (!today.equals(lastSignDay)) {
            lastSignDay = today;
            if (signedDays >= signDays.length()) {
                signedDays = 0;
            }
            addPoints(signDays.getJSONObject(signedDays).optDouble("points", 0), "签到奖励");
            signedDays++;
        }
        dailyCounts.put("login", 1);
        return ok().put("user", user().put("token", token)).put("config", config);
    }

    private JSONObject withdraw(String id) throws JSONException {
        for (String type : new String[] {"wechat", "alipay"}) {
            JSONArray options = withdrawOptions.getJSONArray(type);
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = options.getJSONObject(i);
                if (!id.equals(option.getString("id"))) {
                    continue;
                }
                if (("wechat".equals(type) ? wechat : alipay) == null) {
                    return fail(-4, "wechat".equals(type) ? "请先绑定微信" : "请先绑定支付宝");
                }
                double cost = option.getDouble("points");
                if (cost > points) {
                    return fail(-2, "猪币不足");
                }
                String title = ("wechat".equals(type) ? "微信提现" : "支付宝提现") + option.getString("title");
                addPoints(-cost, title);
                exchangeHistory.put(new JSONObject().put("type", type).put("title", title)
                        .put("pay", option.optString("desc")).put("comment", "审核中")
                        .put("submit", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
                return ok().put("msg", "提现申请已提交").put("user", user());
            }
        }
        return fail(-2, "提现选项不存在");
    }

    private JSONObject claimJob(String id) throws JSONException {
        for (int i = 0; i < jobs.length(); i++) {
            JSONObject job = jobs.getJSONObject(i);
            if (!id.equals(job.getString("id"))) {
                continue;
            }
            if (claimedJobs.contains(id)) {
                return fail(-2, "今天已完成");
            }
            claimedJobs.add(id);
            double reward = job.optDouble("points", 0);
            addPoints(reward, job.getString("name"));
            return ok().put("msg", "获得" + (long) reward + "猪币").put("user", user());
        }
        return fail(-2, "工作不存在");
    }

    /**
     * A task as the list shows it: its count so far, "enable" while unclaimed, and its button.
     */
    private JSONObject task(JSONObject source) throws JSONException {
        JSONObject task = new JSONObject(source.toString());
        String key = task.optString("key");
        Integer done = "level".equals(key) ? Integer.valueOf(level) : dailyCounts.get(key);
        int target = task.optInt("target", 1);
        int count = Math.min(done == null ? 0 : done, target);
        boolean claimed = claimedTasks.contains(task.getInt("id"));
        task.put("count", count).put("enable", !claimed)
                .put("button", claimed ? "已领取" : count >= target ? "领取" : "未完成");
        return task;
    }

    private JSONObject claimTask(int id, String type) throws JSONException {
        JSONArray[] lists = {dailyTasks, gameTasks};
        for (JSONArray list : lists) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject source = list.getJSONObject(i);
                if (source.getInt("id") != id) {
                    continue;
                }
                JSONObject task = task(source).put("type", type);
                if (claimedTasks.contains(id)) {
                    return fail(-2, "已领取").put("task", task);
                }
                if (task.getInt("count") < task.optInt("target", 1)) {
                    return fail(-3, "任务未完成").put("task", task);
                }
                claimedTasks.add(id);
                double reward = source.optDouble("points", 0);
                if (reward > 0) {
                    addPoints(reward, source.getString("title"));
                }
                return ok().put("task", task(source).put("type", type)).put("user", user());
            }
        }
        return fail(-2, "任务不存在");
    }
}
