package net.caltano.conf.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.caltano.conf.AppConfig;
import net.caltano.conf.PointFormatter;
import net.caltano.conf.PreferenceStore;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.alert.RewardInfo;
import net.caltano.conf.user.UserInfo;
import net.caltano.conf.user.UserManager;
import net.caltano.game.reward.RewardDisplay;
import net.caltano.json.JsonBinder;
import net.caltano.json.JsonProperty;
import net.caltano.pig.MainActivity;
import net.caltano.pig.request.UserRequest;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game: score, the level table, the house grid and its slots, purchases, merges and recalls,
 * the daily counters, acceleration and offline earnings. One instance per process; its state is
 * kept in the "game" preference store, so it survives a restart.
 *
 * Stage events carry the slot index and one of the TYPE_ codes; the same codes reach
 * StoreScoreListener.advanceStep, which moves the new-player guide on.
 */
public class ConfigStore {

    /** A pig bought with score. */
    public static final int TYPE_BUY = 1;
    /** Two pigs merged into the next level. */
    public static final int TYPE_MERGE = 2;
    /** A pig moved to an empty slot. */
    public static final int TYPE_MOVE = 3;
    /** A pig recalled for score. */
    public static final int TYPE_RECALL = 4;
    /** A reward ball appeared. */
    public static final int TYPE_REWARD = 5;
    /** A pig bought with points. */
    public static final int TYPE_POINTS_BUY = 6;
    /** A reward ball was claimed. */
    public static final int TYPE_CLAIM = 7;

    private static final int SLOT_COUNT = 12;
    private static final int SCORE_INTERVAL = 5;
    private static final double START_SCORE = 500;
    private static final int ACCELERATE_POINTS = 300;
    private static final int ACCELERATE_POINTS_SECONDS = 60;
    private static final long OFFLINE_MIN_SECONDS = 60;
    private static final long OFFLINE_MAX_SECONDS = 2 * 3600;
    private static final int FLY_BOX_SECONDS = 60;
    private static final int REWARD_BALL_SECONDS = 45;

    private static ConfigStore instance;

    public interface AccelerateListener {
        /**
         * Seconds left while accelerating, once a second; -1 when acceleration ends.
         */
        void onAccelerateCountChanged(int count);
    }

    public interface StoreScoreListener {
        default void onScoreChanged(double score, double total) {
        }

        /**
         * A pig of a level above every earlier one was made.
         */
        default void onLevelChanged(int level) {
        }

        /**
         * advanceStep is only called while this is true.
         */
        default boolean hasMoreSteps() {
            return false;
        }

        /**
         * index is the slot index, type the TYPE_ code of the stage event.
         */
        default void advanceStep(int index, int type) {
        }
    }

    public interface StoreGoodsListener {
        /**
         * Any change of the grid: loc is the slot index, type a TYPE_ code.
         */
        default void onStageChanged(int loc, int type) {
        }

        /**
         * A pig arrived in slot index; count is the number of pigs on the grid.
         */
        default void onGoodsUpdated(int index, int count) {
        }
    }

    public interface RecallListener {
        /**
         * The pig was taken off the grid for value score.
         */
        default void onRecalled(ShopSlot slot, double value) {
        }
    }

    private final Context context;
    private final PreferenceStore prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ConfigEntry> entries = new ArrayList<>();
    private final ShopSlot[] slots = new ShopSlot[SLOT_COUNT];

    private final List<AccelerateListener> accelerateListeners = new CopyOnWriteArrayList<>();
    private final List<StoreScoreListener> scoreListeners = new CopyOnWriteArrayList<>();
    private final List<StoreGoodsListener> goodsListeners = new CopyOnWriteArrayList<>();
    private final List<RecallListener> recallListeners = new CopyOnWriteArrayList<>();

    private double score;
    private double totalScore;
    private int maxLevel;
    private int accelerateSeconds;
    private boolean paused = true;
    private int ticks;
    private boolean scoreChanged;
    private int flyBoxCountdown = 20;
    private int rewardBallCountdown = REWARD_BALL_SECONDS;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
            handler.postDelayed(this, 1000);
        }
    };

    private ConfigStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        JsonBinder.bind(this.context, "levels.json", this);
        for (ConfigEntry entry : entries) {
            entry.setImageRes(this.context.getResources().getIdentifier(entry.getImageName(), "drawable", this.context.getPackageName()));
        }
        prefs = new PreferenceStore(this.context, "game");
        prefs.putDefault("score", START_SCORE);
        prefs.putDefault("total_score", 0.0);
        prefs.putDefault("max_level", 1);
        prefs.putDefault("accelerate_seconds", 0);
        prefs.putDefault("last_active", System.currentTimeMillis());
        score = Double.parseDouble(String.valueOf(prefs.get("score")));
        totalScore = Double.parseDouble(String.valueOf(prefs.get("total_score")));
        maxLevel = (Integer) prefs.get("max_level");
        accelerateSeconds = (Integer) prefs.get("accelerate_seconds");
        loadSlots();
        handler.postDelayed(ticker, 1000);
    }

    public static synchronized ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore(context);
        }
        return instance;
    }

    /**
     * Flags are kept apart from the game; a flag reads 0 until it is set.
     */
    public static int getFlag(Context context, String key) {
        Object value = new PreferenceStore(context, "flags").get(key);
        return value == null ? 0 : (Integer) value;
    }

    public static void setFlag(Context context, String key) {
        setFlag(context, key, 1);
    }

    public static void setFlag(Context context, String key, int value) {
        new PreferenceStore(context, "flags").put(key, value);
    }

    /** Filled by JsonBinder from assets/levels.json, one call per level. */
    @JsonProperty("levels")
    public void addEntry(ConfigEntry entry) {
        entries.add(entry);
    }

    // ---- levels

    public int getLevelCount() {
        return entries.size();
    }

    /**
     * The entry of a level from 1 to getLevelCount(), or null.
     */
    public ConfigEntry getEntry(int level) {
        return level >= 1 && level <= entries.size() ? entries.get(level - 1) : null;
    }

    public ConfigEntry getLevelInfo(int level) {
        return getEntry(level);
    }

    /** The highest level reached. */
    public int getMaxLevel() {
        return maxLevel;
    }

    public int getLevel() {
        return maxLevel;
    }

    /**
     * Levels up to two below the highest are for sale (level 1 always).
     */
    public boolean isUnlocked(int level) {
        return level >= 1 && level <= Math.max(1, maxLevel - 2);
    }

    /**
     * Levels up to four below the highest are sold for score; the two above them for points.
     */
    public boolean canBuyWithScore(int level) {
        return level >= 1 && level <= getRecommendedLevel();
    }

    /** The highest level sold for score. */
    public int getRecommendedLevel() {
        return Math.max(1, maxLevel - 4);
    }

    /** The level that easy-buy offers: the one the free-score offer pays for. */
    public int getEasyBuyLevel() {
        return getRecommendedLevel();
    }

    public int getFreeRewardLevel() {
        return getRecommendedLevel();
    }

    // ---- score

    public double getScore() {
        return score;
    }

    public double getTotalScore() {
        return totalScore;
    }

    public String getScoreText() {
        return PointFormatter.format(score);
    }

    /**
     * Score earned: it also counts towards the total. The ticker saves it within a second.
     */
    public void addScore(double value) {
        score += value;
        totalScore += value;
        scoreChanged = true;
        notifyScore();
    }

    public int getScoreInterval() {
        return SCORE_INTERVAL;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * While paused the pigs earn nothing and the time counts as offline; the store is paused until
     * the farm is on screen, and again when it leaves.
     */
    public void setPaused(boolean paused) {
        if (paused && !this.paused) {
            prefs.put("last_active", System.currentTimeMillis());
        }
        this.paused = paused;
    }

    /** Score per second of all pigs, as text. */
    public String getSpeed() {
        double perTick = 0;
        for (ShopSlot slot : slots) {
            perTick += slot.getScore();
        }
        return PointFormatter.format(perTick / SCORE_INTERVAL);
    }

    int getSpeedFactor() {
        return accelerateSeconds > 0 ? 2 : 1;
    }

    // ---- slots

    public int getSlotCount() {
        return SLOT_COUNT;
    }

    public ShopSlot getSlot(int index) {
        return index >= 0 && index < SLOT_COUNT ? slots[index] : null;
    }

    /** The first empty slot, or -1 when the grid is full. */
    public int findEmptySlot() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (slots[i].getLevel() == 0) {
                return i;
            }
        }
        return -1;
    }

    /** Easy-buy: a pig of the level for its score price. */
    public void buy(int level) {
        buyWithScore(level);
    }

    public void buyWithScore(int level) {
        ConfigEntry entry = getEntry(level);
        int index = findEmptySlot();
        if (index == -1) {
            MainActivity.toast("你的猪屋满了，请合成或回收");
            return;
        }
        if (entry == null || score < entry.getScorePrice()) {
            MainActivity.toast(AppConfig.scoreName + "不足");
            return;
        }
        score -= entry.getScorePrice();
        saveScore();
        notifyScore();
        placePig(index, level, TYPE_BUY);
    }

    /**
     * A pig paid with points (the server took them): it counts towards today's points purchases.
     */
    public void addPig(int level) {
        int index = findEmptySlot();
        if (index == -1) {
            MainActivity.toast("你的猪屋满了，请合成或回收");
            return;
        }
        prefs.put("points_buy_count", getPointsBuyCount() + 1);
        placePig(index, level, TYPE_POINTS_BUY);
    }

    private void placePig(int index, int level, int type) {
        slots[index].setLevel(level);
        slots[index].setUpgraded(false);
        saveSlots();
        notifyGoods(index);
        notifyStage(index, type);
        checkMaxLevel(level);
    }

    /**
     * Two pigs of one level become one pig of the next level in slot to; slot from is emptied.
     * Returns false when they cannot merge.
     */
    public boolean merge(int from, int to) {
        ShopSlot source = getSlot(from);
        ShopSlot target = getSlot(to);
        if (source == null || target == null || from == to || source.getLevel() <= 0
                || source.getLevel() != target.getLevel() || source.getLevel() >= entries.size()) {
            return false;
        }
        int level = target.getLevel() + 1;
        source.setLevel(0);
        target.setLevel(level);
        target.setUpgraded(true);
        saveSlots();
        notifyGoods(to);
        notifyStage(to, TYPE_MERGE);
        checkMaxLevel(level);
        return true;
    }

    /** A pig moves to an empty slot. Returns false when slot to is not empty. */
    public boolean move(int from, int to) {
        ShopSlot source = getSlot(from);
        ShopSlot target = getSlot(to);
        if (source == null || target == null || source.getLevel() <= 0 || target.getLevel() != 0) {
            return false;
        }
        target.setLevel(source.getLevel());
        source.setLevel(0);
        saveSlots();
        notifyStage(to, TYPE_MOVE);
        return true;
    }

    /** The pig in the slot is taken off the grid for its recall value. */
    public void recall(int index) {
        ShopSlot slot = getSlot(index);
        if (slot == null || slot.getLevel() <= 0) {
            return;
        }
        double value = getEntry(slot.getLevel()).getRecallScore();
        ShopSlot recalled = new ShopSlot(this, slot.getLevel());
        slot.setLevel(0);
        saveSlots();
        addScore(value);
        for (RecallListener listener : recallListeners) {
            listener.onRecalled(recalled, value);
        }
        notifyStage(index, TYPE_RECALL);
    }

    /** The reward ball's slot is emptied; the caller has dispatched its reward. */
    public void claimReward(ShopSlot slot) {
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (slots[i] == slot && slot.getLevel() < 0) {
                slot.setLevel(0);
                slot.setReward(null);
                saveSlots();
                notifyStage(i, TYPE_CLAIM);
                return;
            }
        }
    }

    /** Stores a changed slot at index and reports the change with the given type. */
    public void saveSlot(ShopSlot slot, int index, int type) {
        if (index < 0 || index >= SLOT_COUNT) {
            return;
        }
        slots[index] = slot;
        saveSlots();
        if (slot.getLevel() > 0) {
            notifyGoods(index);
        }
        notifyStage(index, type);
        checkMaxLevel(slot.getLevel());
    }

    private void checkMaxLevel(int level) {
        if (level <= maxLevel) {
            return;
        }
        maxLevel = level;
        prefs.put("max_level", maxLevel);
        for (StoreScoreListener listener : scoreListeners) {
            listener.onLevelChanged(level);
        }
        // The new level is announced with a bonus of its recall value.
        ConfigEntry entry = getEntry(level);
        RewardInfo reward = new RewardInfo();
        reward.setType("score");
        reward.setFrom("new_level");
        reward.setTitle("Lv." + level + " " + entry.getName());
        reward.setScore(entry.getRecallScore());
        reward.setDoubleReward(0);
        addScore(entry.getRecallScore());
        MainActivity.showReward(reward);
    }

    private RewardInfo newScoreReward(String title, String from) {
        RewardInfo reward = new RewardInfo();
        reward.setType("score");
        reward.setFrom(from);
        reward.setTitle(title);
        reward.setScore(getEntry(getRecommendedLevel()).getScorePrice());
        reward.setDoubleReward(2);
        reward.setButton("看视频领取双倍" + AppConfig.scoreName);
        return reward;
    }

    // ---- daily counters

    private String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private int getDaily(String key) {
        if (!today().equals(prefs.get("day"))) {
            prefs.put("day", today());
            prefs.put("video_count", 0);
            prefs.put("points_buy_count", 0);
            prefs.put("accelerate_count", 0);
            return 0;
        }
        Object value = prefs.get(key);
        return value == null ? 0 : (Integer) value;
    }

    public int getVideoCount() {
        return getDaily("video_count");
    }

    public void increaseVideoCount() {
        prefs.put("video_count", getVideoCount() + 1);
    }

    public int getPointsBuyCount() {
        return getDaily("points_buy_count");
    }

    /** Accelerations started today. */
    public int getAccelerateRewardCounter() {
        return getDaily("accelerate_count");
    }

    // ---- acceleration

    /**
     * Doubles what the pigs earn for the given seconds (added to any acceleration still running),
     * and counts one acceleration for today. The ticker counts the seconds down; what is left is
     * kept, so it goes on after a restart.
     */
    public void accelerate(int seconds) {
        accelerateSeconds += seconds;
        prefs.put("accelerate_seconds", accelerateSeconds);
        prefs.put("accelerate_count", getAccelerateRewardCounter() + 1);
        notifyAccelerate(accelerateSeconds);
    }

    /**
     * 60 seconds for 300 points, spent on the server; a player short of points gets a toast.
     */
    public void accelerateWithPoints() {
        UserInfo user = UserManager.getInstance(context).getUserInfo();
        if (user == null || user.getPoints() < ACCELERATE_POINTS) {
            MainActivity.toast(AppConfig.pointsName + "不足");
            return;
        }
        new UserRequest(context, new UserRequest.ResultCallback() {
            @Override
            public void onResult(int code) {
                if (code == 0) {
                    accelerate(ACCELERATE_POINTS_SECONDS);
                } else {
                    MainActivity.toast("加速失败");
                }
            }
        }).reportAccelerate();
    }

    // ---- offline earnings

    /**
     * What the pigs earned while the game was away (at most two hours' worth) is offered in the
     * "offline" dialog; the offline clock restarts at once.
     */
    public void checkOffline() {
        long now = System.currentTimeMillis();
        long seconds = (now - (Long) prefs.get("last_active")) / 1000;
        prefs.put("last_active", now);
        if (seconds < OFFLINE_MIN_SECONDS) {
            return;
        }
        double perTick = 0;
        for (ShopSlot slot : slots) {
            if (slot.getLevel() > 0) {
                perTick += getEntry(slot.getLevel()).getScore();
            }
        }
        double earned = Math.floor(perTick * Math.min(seconds, OFFLINE_MAX_SECONDS) / SCORE_INTERVAL);
        if (earned <= 0) {
            return;
        }
        DialogInfo info = new DialogInfo();
        info.setTitle("离线收益");
        info.setMessage("离开期间福猪们为你赚取了" + PointFormatter.format(earned) + AppConfig.scoreName);
        info.setScore(earned);
        info.setMultiplier(2);
        info.setPosLabel("<large>双倍领取</large><br/><small>观看视频</small>");
        info.setNegLabel("直接领取");
        info.setSupportVideo(true);
        info.setImage("i_score_large");
        info.setFrom("offline");
        MainActivity.showDialog(info);
    }

    /** The offline earnings were taken: the offline clock restarts and the game is saved. */
    public void syncOffline() {
        prefs.put("last_active", System.currentTimeMillis());
        saveScore();
        saveSlots();
    }

    // ---- listeners

    public void addListener(AccelerateListener listener) {
        accelerateListeners.add(listener);
    }

    public void removeListener(AccelerateListener listener) {
        accelerateListeners.remove(listener);
    }

    /** The listener is handed the current score at once. */
    public void addListener(StoreScoreListener listener) {
        scoreListeners.add(listener);
        listener.onScoreChanged(score, totalScore);
    }

    public void removeListener(StoreScoreListener listener) {
        scoreListeners.remove(listener);
    }

    public void addListener(StoreGoodsListener listener) {
        goodsListeners.add(listener);
    }

    public void removeListener(StoreGoodsListener listener) {
        goodsListeners.remove(listener);
    }

    public void addListener(RecallListener listener) {
        recallListeners.add(listener);
    }

    public void removeListener(RecallListener listener) {
        recallListeners.remove(listener);
    }

    private void notifyScore() {
        for (StoreScoreListener listener : scoreListeners) {
            listener.onScoreChanged(score, totalScore);
        }
    }

    private void notifyGoods(int index) {
        int count = 0;
        for (ShopSlot slot : slots) {
            if (slot.getLevel() > 0) {
                count++;
            }
        }
        for (StoreGoodsListener listener : goodsListeners) {
            listener.onGoodsUpdated(index, count);
        }
    }

    private void notifyStage(int index, int type) {
        for (StoreGoodsListener listener : goodsListeners) {
            listener.onStageChanged(index, type);
        }
        for (StoreScoreListener listener : scoreListeners) {
            if (listener.hasMoreSteps()) {
                listener.advanceStep(index, type);
            }
        }
    }

    private void notifyAccelerate(int count) {
        for (AccelerateListener listener : accelerateListeners) {
            listener.onAccelerateCountChanged(count);
        }
    }

    // ---- timer and saving

    /**
     * Once a second: the score is saved when it changed, the acceleration counts down; while not
     * paused, the offline clock (every 10 s), the fly box offer and a score gift ball in the last
     * empty slot.
     */
    private void tick() {
        if (scoreChanged) {
            saveScore();
        }
        if (accelerateSeconds > 0) {
            accelerateSeconds--;
            prefs.put("accelerate_seconds", accelerateSeconds);
            notifyAccelerate(accelerateSeconds > 0 ? accelerateSeconds : -1);
        }
        if (paused) {
            return;
        }
        if (++ticks % 10 == 0) {
            prefs.put("last_active", System.currentTimeMillis());
        }
        if (--flyBoxCountdown <= 0) {
            flyBoxCountdown = FLY_BOX_SECONDS;
            RewardDisplay.showReward(newScoreReward("福气宝箱", "fly_box"));
        }
        if (--rewardBallCountdown <= 0) {
            rewardBallCountdown = REWARD_BALL_SECONDS;
            addRewardBall();
        }
    }

    private void addRewardBall() {
        for (ShopSlot slot : slots) {
            if (slot.getLevel() < 0) {
                return;
            }
        }
        for (int i = SLOT_COUNT - 1; i >= 0; i--) {
            if (slots[i].getLevel() == 0) {
                slots[i].setLevel(-2);
                slots[i].setReward(newScoreReward("福气礼包", "reward_ball"));
                saveSlots();
                notifyStage(i, TYPE_REWARD);
                return;
            }
        }
    }

    private void saveScore() {
        scoreChanged = false;
        prefs.put("score", String.valueOf(score));
        prefs.put("total_score", String.valueOf(totalScore));
    }

    private void saveSlots() {
        JSONArray array = new JSONArray();
        for (ShopSlot slot : slots) {
            array.put(slot.getLevel());
        }
        prefs.put("slots", array.toString());
    }

    private void loadSlots() {
        JSONArray array = null;
        try {
            Object saved = prefs.get("slots");
            array = saved == null ? null : new JSONArray((String) saved);
        } catch (JSONException e) {
            array = null;
        }
        for (int i = 0; i < SLOT_COUNT; i++) {
            int level = array == null ? 0 : array.optInt(i, 0);
            slots[i] = new ShopSlot(this, level);
            if (level < 0) {
                slots[i].setReward(newScoreReward("福气礼包", "reward_ball"));
            }
        }
    }
}
