/*
 * Top header showing the level, total score, production speed and points, plus buttons that route
 * by name through ActionRouter to user, work, jigsaw, slot, music and level-reward screens. The
 * constructor registers with UserManager and with ConfigStore for four event kinds. It also fills
 * in the speed and level text itself rather than waiting for an event. unregister removes all five
 * registrations. Clicks share a 200 ms debounce.
 */
package net.caltano.pig.main;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a_2;
import net.caltano.conf.PointFormatter;
import net.caltano.conf.action.ActionRouter;
import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.user.UserInfo;
import net.caltano.conf.user.UserManager;
import net.caltano.anim.AnimationUtil;
import net.caltano.util.ImageOptions;
import net.caltano.pig.R;

public class MainHeader implements View.OnClickListener,
        ConfigStore.AccelerateListener,
        ConfigStore.StoreScoreListener,
        ConfigStore.RecallListener,
        ConfigStore.StoreGoodsListener,
        UserManager.UserListener {
    private TextView levelText;
    private TextView scoreText;
    private TextView speedText;
    private TextView pointsText;
    private ConfigStore gameState;
    private UserManager userState;
    private ImageView profileImage;
    private long lastClickTime;

    public MainHeader(View view) {
        gameState = ConfigStore.getInstance(view.getContext());
        userState = UserManager.getInstance(view.getContext());

        levelText = view.findViewById(R.id.level);
        scoreText = view.findViewById(R.id.score_all);
        speedText = view.findViewById(R.id.speed);
        profileImage = view.findViewById(R.id.profile);
        pointsText = view.findViewById(R.id.points);

        View btnUser = view.findViewById(R.id.user);
        View btnWork = view.findViewById(R.id.work);
        View btnJigsaw = view.findViewById(R.id.jigsaw);
        View btnSlot = view.findViewById(R.id.slot_machine);
        View btnLevelReward = view.findViewById(R.id.level_reward);

        btnUser.setOnClickListener(this);
        btnWork.setOnClickListener(this);
        btnJigsaw.setOnClickListener(this);
        btnSlot.setOnClickListener(this);
        // The level-reward button is optional; layouts without it simply get no listener for it.
        if (btnLevelReward != null) {
            btnLevelReward.setOnClickListener(this);
        }

        userState.addListener(this);
        // Called directly with dummy arguments only to draw the initial speed; the method ignores
        // both arguments.
        onStageChanged(0, 0);
        gameState.addListener((ConfigStore.StoreGoodsListener)this);
        gameState.addListener((ConfigStore.RecallListener)this);
        gameState.addListener((ConfigStore.StoreScoreListener)this);
        gameState.addListener((ConfigStore.AccelerateListener) this);
        // Draws the level line for the current level right away.
        onLevelChanged(gameState.getLevel());

        View btnSound = view.findViewById(R.id.music_settings);
        btnSound.setOnClickListener(this);

        String profileUrl = userState.getUserInfo().getProfilePic();
        // An empty URL skips loading, leaving whatever image the layout gives the view.
        if (!TextUtils.isEmpty(profileUrl)) {
            a_2 client = new a_2(profileImage);
            client.a(profileUrl, false, true, ImageOptions.getWidth(profileImage), R.drawable.profile);
        }
    }

    public void unregister() {
        gameState.removeListener((ConfigStore.StoreGoodsListener)this);
        gameState.removeListener((ConfigStore.RecallListener)this);
        gameState.removeListener((ConfigStore.StoreScoreListener)this);
        gameState.removeListener((ConfigStore.AccelerateListener) this);
        userState.removeListener(this);
    }

    @Override
    public void onAccelerateCountChanged(int accelerateCountdown) {
        // Every value except -2 refreshes the speed text.
        if (accelerateCountdown != -2) {
            speedText.setText(gameState.getSpeed() + "/秒");
        }
    }

    @Override
    public void onScoreChanged(double score, double total) {
        // Shows the store's formatted score rather than the passed values, then pulses the text.
        scoreText.setText(gameState.getScoreText());
        AnimationUtil.pulse(scoreText, 200, 1.1f);
    }

    @Override
    public void onStageChanged(int loc, int type) {
        speedText.setText(gameState.getSpeed() + "/秒");
    }

    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        pointsText.setText(PointFormatter.format(userInfo.getPoints()));
    }

    @Override
    public void onLevelChanged(int level) {
        // An out-of-range level is logged and shown as level 1; e.g. both 0 and getMaxLevel()+1
        // display Lv.1.
        if (level < 1 || level > gameState.getMaxLevel()) {
            Log.e("MainHeader", "level = " + level);
            level = 1;
        }
        // The level number is rendered in red through Html.fromHtml and followed by the level's
        // name.
        String levelHtml = "当前等级：" +
                "<font color='#ff0000'>Lv." + level + "</font> " +
                gameState.getLevelInfo(level).getName();
        levelText.setText(Html.fromHtml(levelHtml));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps within 200 ms of the last accepted one are ignored, and the id read above goes
        // unused in that case.
        if (lastClickTime + 200 > System.currentTimeMillis()) {
            Log.e("MainHeader", "重复点击");
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // Each button maps to a fixed route name; ids not listed here are ignored.
        if (id == R.id.user) {
            ActionRouter.open(v.getContext(), "user");
        } else if (id == R.id.work) {
            ActionRouter.open(v.getContext(), "work");
        } else if (id == R.id.jigsaw) {
            ActionRouter.open(v.getContext(), "jigsaw");
        } else if (id == R.id.slot_machine) {
            ActionRouter.open(v.getContext(), "slot");
        } else if (id == R.id.music_settings) {
            ActionRouter.open(v.getContext(), "music");
        } else if (id == R.id.level_reward) {
            ActionRouter.open(v.getContext(), "task_game");
        }
    }
}
