/*
 * Lets the player switch background music and sound effects on or off through the shared
 * MusicConfig instance. onViewCreated loads the config and marks each button selected to mirror
 * its stored flag. Each tap flips the stored flag and then reads it back for the button, so the
 * button shows what the config holds. A tap on the root view closes the panel.
 */
package net.caltano.pig.settings;

import android.os.Bundle;
import android.view.View;

import net.caltano.conf.game.MusicConfig;
import net.caltano.pig.R;
import net.caltano.ui.BaseFragment;

public class MusicSettingsFragment extends BaseFragment implements View.OnClickListener{

    private View soundButton;
    private View bgmButton;
    private MusicConfig config;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music_settings;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        config = MusicConfig.getInstance(getContext());
        bgmButton = view.findViewById(R.id.btn_bgm);
        soundButton = view.findViewById(R.id.btn_sound);
        bgmButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        view.setOnClickListener(this);
        bgmButton.setSelected(config.isBgmEnabled());
        soundButton.setSelected(config.isSoundEnabled());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_bgm){
            config.setBgmEnabled(!config.isBgmEnabled());
            bgmButton.setSelected(config.isBgmEnabled());
            return;
        }
        if (id == R.id.btn_sound){
            config.setSoundEnabled(!config.isSoundEnabled());
            soundButton.setSelected(config.isSoundEnabled());
            return;
        }
        // Reached for the root view and any other view routed here.
        close();
    }
}
