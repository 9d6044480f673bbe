/*
 * Grid cell holder for an occupied slot. It shows a pig's image and level and, on a repeating
 * timer, pops a floating score label, bounces the image and credits the slot's score to the shared
 * ConfigStore. The Handler posts message 0 to itself. bind restarts that timer each time the
 * holder is reused, and recycle cancels it so a detached holder stops adding score.
 */
package net.caltano.pig.house;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.caltano.anim.AnimationUtil;
import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.game.ShopSlot;
import net.caltano.game.house.BaseHouseHolder;
import net.caltano.pig.R;
import net.caltano.util.ImageOptions;

public class HouseHolder extends BaseHouseHolder implements Handler.Callback {

    private ImageView pigImage;

    private TextView scoreText;

    private TextView levelText;

    private ShopSlot pigInfo;

    private Handler timer;

    private ConfigStore dataManager;

    /**
     * Pixel distance the score label floats upward, read once from a dimension resource.
     */
    private int scoreOffset;

    public HouseHolder(ViewGroup parent) {
        super(ImageOptions.inflate(parent, R.layout.item_house));
        dataManager = ConfigStore.getInstance(parent.getContext());
        itemView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        timer = new Handler(this);
        pigImage = itemView.findViewById(R.id.hero);
        levelText = itemView.findViewById(R.id.level);
        scoreText = itemView.findViewById(R.id.score);
        scoreOffset = itemView.getResources().getDimensionPixelOffset(R.dimen.anim_score_offset);
    }

    private void showScore() {
        // Nothing is credited before the first bind or while the store reports paused, but
        // handleMessage still reschedules the next tick.
        if (pigInfo == null || dataManager.isPaused()) {
            return;
        }
        scoreText.setText("+" + pigInfo.getScoreText());
        AnimationUtil.floatUp(scoreText, 1000, scoreOffset);
        AnimationUtil.bounce(pigImage, 200, 1.1f);
        dataManager.addScore(pigInfo.getScore());
        Log.d("HouseHolder", "showScore");
    }

    @Override
    public void bind(ShopSlot pigInfo) {
        // Clears any pending tick so rebinding never leaves two timers running for one holder.
        timer.removeMessages(0);
        long delay = dataManager.getScoreInterval() * 1000L;
        // On this holder's first bind, the first tick lands at a random point within one interval.
        // For example, 0.4 of a 5 s interval gives 2 s, so cells bound together don't all fire at
        // once. Later binds wait a full interval.
        if (this.pigInfo == null) {
            timer.sendEmptyMessageDelayed(0, (long) (delay * Math.random()));
        } else {
            timer.sendEmptyMessageDelayed(0, delay);
            // The upgrade flag is cleared right away, so the jump plays once per upgrade and only
            // on a rebind.
            if (pigInfo.isUpgraded()) {
                pigInfo.setUpgraded(false);
                AnimationUtil.jump(pigImage, 500, 300);
            }
        }
        levelText.setText("" + pigInfo.getLevel());
        pigImage.setImageResource(pigInfo.getImageResource(pigImage));
        if (pigInfo.isDragging()) {
            pigImage.setAlpha(0.5f);
        } else {
            pigImage.setAlpha(1f);
        }
        scoreText.setVisibility(View.GONE);
        this.pigInfo = pigInfo;
        Log.d("HouseHolder", "bind");
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                showScore();
                // Reschedules after every tick, so the loop keeps running until recycle or the
                // next bind removes message 0.
                timer.sendEmptyMessageDelayed(0, dataManager.getScoreInterval() * 1000L);
                break;
        }
        return false;
    }

    @Override
    public void recycle() {
        timer.removeMessages(0);
    }
}
