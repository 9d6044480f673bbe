/*
 * Celebration dialog shown on reaching a new top level. It displays reward text from the
 * RewardInfo given to setRewardInfo, plus the level number, name and image of the ConfigStore
 * entry at the maximum level. A background view rotates while the fragment is resumed, and the
 * button dismisses the dialog.
 */
package net.caltano.pig.reward;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.caltano.anim.AnimationUtil;
import net.caltano.conf.alert.RewardInfo;
import net.caltano.conf.game.ConfigEntry;
import net.caltano.conf.game.ConfigStore;
import net.caltano.pig.R;
import net.caltano.ui.BaseFragment;

public class NewLevelFragment extends BaseFragment implements View.OnClickListener {

    private RewardInfo rewardInfo;
    private View animBg;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_level;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.button).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.reward)).setText(rewardInfo.getRewardText());
        TextView textView = view.findViewById(R.id.level);
        ConfigStore manager = ConfigStore.getInstance(getContext());
        // The level shown is always the store's maximum level, not a level passed in.
        ConfigEntry entry = manager.getEntry(manager.getMaxLevel());
        textView.setText("Lv." + entry.getLevel() + " " + entry.getName());
        ((ImageView) view.findViewById(R.id.img)).setImageResource(entry.getImageRes());
        animBg = view.findViewById(R.id.anim_bg);
    }

    public void setRewardInfo(RewardInfo info) {
        this.rewardInfo = info;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rotation runs only between onResume and onPause; onPause clears it, and the next
        // onResume starts it again.
        AnimationUtil.rotate(animBg);
    }

    @Override
    public void onPause() {
        super.onPause();
        animBg.clearAnimation();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
