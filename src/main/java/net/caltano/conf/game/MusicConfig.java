package net.caltano.conf.game;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import net.caltano.conf.PreferenceStore;

/**
 * Background music and game sounds, each with a switch kept in the "music" preference store.
 * The farm starts and stops it, and registers it with ConfigStore so that buys, merges, recalls
 * and new levels play their sounds. The sounds are short tones in res/raw.
 */
public class MusicConfig implements ConfigStore.StoreGoodsListener, ConfigStore.StoreScoreListener,
        ConfigStore.RecallListener {

    private static MusicConfig instance;

    private final Context context;
    private final PreferenceStore prefs;
    private final SoundPool soundPool;
    private final int buySound;
    private final int mergeSound;
    private final int rewardSound;
    private MediaPlayer bgmPlayer;
    private boolean started;

    private MusicConfig(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = new PreferenceStore(this.context, "music");
        prefs.putDefault("bgm", true);
        prefs.putDefault("sound", true);
        soundPool = new SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                .build();
        buySound = soundPool.load(this.context, getRaw("sound_buy"), 1);
        mergeSound = soundPool.load(this.context, getRaw("sound_merge"), 1);
        rewardSound = soundPool.load(this.context, getRaw("sound_reward"), 1);
    }

    public static synchronized MusicConfig getInstance(Context context) {
        if (instance == null) {
            instance = new MusicConfig(context);
        }
        return instance;
    }

    private int getRaw(String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    public boolean isBgmEnabled() {
        return (Boolean) prefs.get("bgm");
    }

    public void setBgmEnabled(boolean enabled) {
        prefs.put("bgm", enabled);
        if (started && enabled) {
            startBgm();
        } else {
            stopBgm();
        }
    }

    public boolean isSoundEnabled() {
        return (Boolean) prefs.get("sound");
    }

    public void setSoundEnabled(boolean enabled) {
        prefs.put("sound", enabled);
    }

    /**
     * The farm is on screen: the music plays (when on) and the store runs.
     */
    public void start() {
        started = true;
        ConfigStore.getInstance(context).setPaused(false);
        if (isBgmEnabled()) {
            startBgm();
        }
    }

    /**
     * The farm left the screen: the music stops and the store pauses.
     */
    public void stop() {
        started = false;
        ConfigStore.getInstance(context).setPaused(true);
        stopBgm();
    }

    /** The reward sound. */
    public void play() {
        playSound(rewardSound);
    }

    private void playSound(int soundId) {
        if (isSoundEnabled()) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    private void startBgm() {
        if (bgmPlayer == null) {
            // create() returns null when the player cannot be prepared.
            bgmPlayer = MediaPlayer.create(context, getRaw("bgm"));
            if (bgmPlayer == null) {
                return;
            }
            bgmPlayer.setLooping(true);
        }
        bgmPlayer.start();
    }

    private void stopBgm() {
        if (bgmPlayer != null) {
            bgmPlayer.stop();
            bgmPlayer.release();
            bgmPlayer = null;
        }
    }

    @Override
    public void onStageChanged(int loc, int type) {
        if (type == ConfigStore.TYPE_BUY || type == ConfigStore.TYPE_POINTS_BUY) {
            playSound(buySound);
        } else if (type == ConfigStore.TYPE_MERGE) {
            playSound(mergeSound);
        }
    }

    @Override
    public void onLevelChanged(int level) {
        playSound(rewardSound);
    }

    @Override
    public void onRecalled(ShopSlot slot, double value) {
        playSound(buySound);
    }
}
