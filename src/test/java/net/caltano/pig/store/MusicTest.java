/*
 * Robolectric test that the background music and the buy sound follow the two switches on
 * MusicSettingsFragment, and that both switches stay off across an activity restart. Every
 * MediaPlayer created is recorded through ShadowMediaPlayer's create listener. soundPlayed reads
 * MusicConfig's private soundPool by reflection, reports whether the sound_buy resource was
 * played, and clears the record so each call only sees plays since the last one. The restart
 * destroys the first activity and nulls MusicConfig's static instance, so the settings must be
 * restored from storage rather than the old object.
 */
package net.caltano.pig.store;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;

import net.caltano.conf.game.MusicConfig;
import net.caltano.conf.user.UserManager;
import net.caltano.pig.AppTest;
import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.pig.account.LoginFragment;
import net.caltano.pig.main.MainFragment;
import net.caltano.pig.settings.MusicSettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicTest extends AppTest {

    /**
     * Players in creation order: index 0 comes from the first launch, index 1 from switching music
     * on after the restart.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    private boolean soundPlayed() throws Exception {
        Field field = MusicConfig.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(MusicConfig.getInstance(activity));
        // The raw resource id is looked up by name at run time.
        int buy = activity.getResources().getIdentifier("sound_buy", "raw", activity.getPackageName());
        boolean played = shadowOf(pool).wasResourcePlayed(buy);
        shadowOf(pool).clearPlayed();
        return played;
    }

    /** Easy-buy, past the farm's repeat-click guard (real time). */
    private void buy() throws Exception {
        // The repeat-click guard works on the real clock, so the wait is a real sleep.
        Thread.sleep(450);
        click(top(MainFragment.class), R.id.easy_buy);
    }

    private MusicSettingsFragment openSettings() throws Exception {
        Thread.sleep(250);
        click(top(MainFragment.class), R.id.music_settings);
        return top(MusicSettingsFragment.class);
    }

    @Test
    public void musicAndSoundSwitchesPlayAndAreKeptAcrossRestart() throws Exception {
        // Every media source reports a 60000 ms length and no preparation delay, so players can
        // prepare and play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // a logged-in player on the farm, started as the launcher does: the music plays
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = first.get();
        waitFor(() -> top(LoginFragment.class) != null);
        // The login result reuses the uuid the user manager already holds.
        top(LoginFragment.class).onLoginResult("uuid", UserManager.getInstance(activity).getUuid(), null);
        waitFor(() -> top(MainFragment.class) != null);
        run(500);
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        buy();
        assertTrue(soundPlayed());
        // both switched off: the music stops, a buy is silent
        MusicSettingsFragment settings = openSettings();
        View bgm = settings.getView().findViewById(R.id.btn_bgm);
        View sound = settings.getView().findViewById(R.id.btn_sound);
        assertTrue(bgm.isSelected() && sound.isSelected());
        click(settings, R.id.btn_bgm);
        click(settings, R.id.btn_sound);
        assertFalse(bgm.isSelected() || sound.isSelected());
        // END is the state after release, so switching music off frees the player rather than
        // pausing it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        settings.getView().performClick();
        run(300);
        buy();
        assertFalse(soundPlayed());
        // restart: the switches are still off and no music starts
        first.pause().stop().destroy();
        Field instance = MusicConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes the next MusicConfig build read the saved switches
        // instead of keeping the old in-memory ones.
        instance.set(null, null);
        launch();
        waitFor(() -> top(MainFragment.class) != null);
        run(500);
        // Still one player: with music off, the second launch creates no MediaPlayer.
        assertEquals(1, players.size());
        settings = openSettings();
        assertFalse(settings.getView().findViewById(R.id.btn_bgm).isSelected());
        assertFalse(settings.getView().findViewById(R.id.btn_sound).isSelected());
        // switched on again: music and sounds play
        click(settings, R.id.btn_bgm);
        click(settings, R.id.btn_sound);
        // Switching music on after the restart creates a second player, and that one plays.
        assertTrue(players.get(1).isPlaying());
        buy();
        assertTrue(soundPlayed());
    }
}
