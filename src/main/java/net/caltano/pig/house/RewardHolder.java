/*
 * Grid cell holder for a reward slot. bind picks the gift artwork and label from the slot's level
 * and starts a hover animation on the ball view. A tap hands the reward to RewardHelper and then
 * tells ConfigStore that it was claimed.
 */
package net.caltano.pig.house;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.anim.AnimationUtil;
import net.caltano.conf.PointFormatter;
import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.game.ShopSlot;
import net.caltano.game.house.BaseHouseHolder;
import net.caltano.pig.R;
import net.caltano.pig.reward.RewardHelper;
import net.caltano.util.ImageOptions;

public class RewardHolder extends BaseHouseHolder implements View.OnClickListener {

    private TextView rewardText;

    private View ballView;

    private ShopSlot pigInfo;

    public RewardHolder(ViewGroup parent) {
        super(ImageOptions.inflate(parent, R.layout.item_house_reward));
        rewardText = itemView.findViewById(R.id.reward);
        ballView = itemView.findViewById(R.id.ball);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(ShopSlot data) {
        pigInfo = data;
        // Level -2 shows the score gift with no text, and -1 shows the points gift with its
        // formatted point count; any other level leaves the previous background and text in place.
        switch (data.getLevel()) {
            case -2:
                rewardText.setBackgroundResource(R.mipmap.gift_score);
                rewardText.setText(null);
                break;
            case -1:
                rewardText.setBackgroundResource(R.mipmap.gift_points);
                rewardText.setText(PointFormatter.formatPoints(data.getReward().getPoints()));
                break;
        }
        itemView.setEnabled(true);
        AnimationUtil.hover(ballView, 600, ballView.getResources().getDimension(R.dimen.anim_reward_offset));
    }

    @Override
    public void onClick(View v) {
        // Disabling the row first stops a second tap from claiming the same reward before bind
        // enables it again.
        itemView.setEnabled(false);
        RewardHelper.dispatchReward(v.getContext(), pigInfo.getReward());
        ConfigStore.getInstance(v.getContext()).claimReward(pigInfo);
    }

    @Override
    public void recycle() {
        ballView.clearAnimation();
    }
}
