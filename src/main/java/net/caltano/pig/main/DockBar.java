/*
 * Bottom dock whose buttons open the task, store and map pages and offer acceleration through a
 * dialog. The constructor looks up its views, sets itself as the click listener and registers with
 * the shared ConfigStore as an AccelerateListener, so unregister must be called when the host goes
 * away. Countdown updates drive the accelerate button: while counting, it is disabled and shows
 * the number; a count of -1 restores it and redraws the badge of remaining daily uses.
 */
package net.caltano.pig.main;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import net.caltano.anim.AnimationUtil;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.user.UserManager;
import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.pig.fragment.MapFragment;
import net.caltano.pig.reward2.TaskFragment;
import net.caltano.pig.store.StoreFragment;

public class DockBar implements View.OnClickListener, ConfigStore.AccelerateListener {

    private View taskButton;
    private View accelerateButton;
    private TextView accelerateTipsView;
    private View storeButton;
    private View mapButton;
    private ConfigStore gameState;
    private UserManager userState;
    private TextView accelerateTitleView;
    private TextView accelerateCountdownView;
    /**
     * Time of the last accepted click, used by onClick to drop taps that come within 200 ms of it.
     */
    private long lastClickTime;

    public DockBar(View view) {

        taskButton = view.findViewById(R.id.task);

        accelerateButton = view.findViewById(R.id.accelerate);
        accelerateTipsView = view.findViewById(R.id.accelerate_tips);
        storeButton = view.findViewById(R.id.store);
        mapButton = view.findViewById(R.id.map);
        accelerateCountdownView = accelerateButton.findViewById(R.id.accelerate_countdown);
        accelerateTitleView = accelerateButton.findViewById(R.id.accelerate_title);

        taskButton.setOnClickListener(this);
        accelerateButton.setOnClickListener(this);
        storeButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);

        gameState = ConfigStore.getInstance(view.getContext());
        gameState.addListener(this);
        userState = UserManager.getInstance(view.getContext());

        // Draws the badge once at construction; afterwards it is redrawn only when a countdown
        // ends.
        updateAccelerateTips();
    }

    /**
     * Shows the daily limit minus today's uses as a badge, hiding it at zero or below; e.g. a
     * limit of 5 with 3 used shows 2, and with 5 used the badge is hidden.
     */
    private void updateAccelerateTips() {
        int freeCount = userState.getAccelerateLimit();
        // 今日已加速次数
        int count = gameState.getAccelerateRewardCounter();
        int tips = freeCount - count;
        if (tips > 0) {
            accelerateTipsView.setText(tips + "");
            accelerateTipsView.setVisibility(View.VISIBLE);
        } else {
            accelerateTipsView.setVisibility(View.GONE);
        }
    }

    public void unregister() {
        gameState.removeListener(this);
    }

    @Override
    public void onAccelerateCountChanged(int count) {
        // A count of -1 puts the button back in its idle, clickable state and recomputes the
        // badge.
        if (count == -1) {
            accelerateTitleView.clearAnimation();
            accelerateButton.setEnabled(true);
            accelerateCountdownView.setBackgroundResource(R.drawable.icon_accelerate);
            accelerateCountdownView.setText(null);
            accelerateTitleView.setText("加速");
            updateAccelerateTips();
        } else {
            // The enabled flag marks the first tick of a countdown, so the title, icon and
            // breathing animation are set once rather than on every count.
            if (accelerateButton.isEnabled()) {
                accelerateButton.setEnabled(false);
                accelerateTitleView.setText("加速中");
                accelerateCountdownView.setBackgroundResource(R.drawable.icon_accelerate_selected);
                AnimationUtil.breathe(accelerateTitleView, 200L, 1.1F);
            }
            accelerateCountdownView.setText("" + count);
            // The badge stays hidden during the countdown and comes back only through the -1
            // branch.
            accelerateTipsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Ignored taps do not move lastClickTime; e.g. after an accepted tap at 1000 ms, a tap at
        // 1150 ms is dropped and one at 1200 ms is handled.
        if (lastClickTime + 200 > System.currentTimeMillis()) {
            Log.e("DockBar", "重复点击");
            return;
        }
        lastClickTime = System.currentTimeMillis();
        int id = view.getId();
        if (id == R.id.task) {
            MainActivity.showPage(new TaskFragment());
        } else if (id == R.id.accelerate) {
            int freeCount = userState.getAccelerateLimit();
            // 今日还能加速
            if (gameState.getAccelerateRewardCounter() < freeCount) {
                DialogInfo info = new DialogInfo();
                info.setTitle("福气值奖励翻倍");
                // With video enabled, the points option goes on the negative button and the video
                // option on the positive one; otherwise the points option alone takes the positive
                // button.
                if (userState.isVideoEnabled()) {
                    info.setNegLabel("<large>加速60秒</large><br/><small>消耗300猪币</small>");
                    info.setNegIntent("gylucky://action?target=accelerate_points");
                    info.setPosLabel("<large>加速200秒</large><br/><small>观看视频</small>");
                    info.setPosIntent("gylucky://action?target=accelerate&time=200");
                    info.setSupportVideo(true);
                } else {
                    info.setPosLabel("<large>加速60秒</large><br/><small>消耗300猪币</small>");
                    info.setPosIntent("gylucky://action?target=accelerate_points");
                }
                info.setImage("i_score_large");
                info.setFrom("accelerate");
                MainActivity.showDialog(info);
                Log.d("DockBar", "getAccelerateRewardCounter() " + gameState.getAccelerateRewardCounter());
            } else {
                MainActivity.toast("每天最多加速" + freeCount + "次");
            }
        } else if (id == R.id.store) {
            MainActivity.showPage(new StoreFragment());
        } else if (id == R.id.map) {
            MainActivity.switchPage(new MapFragment());
        }
    }
}
