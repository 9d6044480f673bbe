/*
 * One store grid cell: bind puts a ConfigEntry into the icon, name, level, price and buy button,
 * in one of three looks. These are a reached level, an unreached level with a tinted icon and a
 * locked label, and a null entry shown as the discovery cell. A buy press either spends score
 * through ConfigStore, opens a score reward page when score is short, or buys with points through
 * a server request whose result adds the pig.
 */
package net.caltano.pig.store;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.caltano.conf.AppConfig;
import net.caltano.conf.game.ConfigEntry;
import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.user.UserManager;
import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.pig.reward.RewardHelper;
import net.caltano.util.ImageOptions;

public class StoreItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView iconView;
    private TextView nameView;
    private TextView levelView;
    private TextView priceView;
    private ConfigStore storeManager;
    private TextView lockedView;
    private View buyButton;
    private ConfigEntry item;
    private TextView discoveryView;
    /**
     * Yellow tint applied to icons of levels above the max reached level.
     */
    private int filterColor;

    public StoreItemHolder(ViewGroup parent) {
        super(ImageOptions.inflate(parent, R.layout.item_store));
        filterColor = parent.getResources().getColor(R.color.filter_yellow);
        storeManager = ConfigStore.getInstance(parent.getContext());
        iconView = this.itemView.findViewById(R.id.img);
        nameView = this.itemView.findViewById(R.id.name);
        levelView = this.itemView.findViewById(R.id.level);
        priceView = this.itemView.findViewById(R.id.price);
        lockedView = this.itemView.findViewById(R.id.locked);
        discoveryView = this.itemView.findViewById(R.id.discovery);
        buyButton = this.itemView.findViewById(R.id.buy);
        buyButton.setOnClickListener(this);
    }


    public void bind(ConfigEntry entry) {
        item = entry;
        if (entry != null) {
            levelView.setText("LV" + item.getLevel());
            // Levels up to the max reached level show their real icon and name.
            if (entry.getLevel() <= storeManager.getMaxLevel()) {
                iconView.setImageResource(entry.getIconRes());
                // Recycled holders may still carry the yellow tint. A DST filter leaves the drawn
                // icon unchanged.
                iconView.setColorFilter(0, PorterDuff.Mode.DST);
                nameView.setText(entry.getName());
                priceView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_score, 0, 0, 0);
                if (storeManager.isUnlocked(entry.getLevel())) {
                    // Score-buyable levels show the score price. Others show a points figure: the
                    // entry's own points value while the next level is locked, otherwise half the
                    // next level's points value.
                    if (storeManager.canBuyWithScore(entry.getLevel())) {
                        priceView.setText(entry.getScorePriceText());
                    } else {
                        priceView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_points_s, 0, 0, 0);
                        if (!storeManager.isUnlocked(entry.getLevel() + 1)) {
                            priceView.setText(entry.getPointsValue() + "");
                        } else {
                            priceView.setText(storeManager.getEntry(entry.getLevel() + 1).getPointsValue() / 2 + "");
                        }
                    }
                    buyButton.setEnabled(true);
                } else {
                    // A reached but locked level shows its score price with the button disabled.
                    priceView.setText(entry.getScorePriceText());
                    buyButton.setEnabled(false);
                }
                lockedView.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.VISIBLE);
            } else {
                iconView.setImageResource(entry.getIconRes());
                iconView.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
                lockedView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
            }
            levelView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            discoveryView.setVisibility(View.GONE);
        } else {
            levelView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
            lockedView.setVisibility(View.GONE);
            discoveryView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buy) {
            // When score is short, the reward page offers the score price of the recommended
            // level, not this item's price.
            if (storeManager.canBuyWithScore(item.getLevel())) {
                if (storeManager.getScore() >= item.getScorePrice()) {
                    storeManager.buyWithScore(item.getLevel());
                } else {
                    RewardHelper.showScoreReward(v.getContext(), storeManager.getEntry(storeManager.getRecommendedLevel()).getScorePrice());
                }
            } else {
                // At three or more points purchases, as counted by the store, the press only shows
                // a toast.
                if (storeManager.getPointsBuyCount() >= 3) {
                    MainActivity.toast("每天只能使用" + AppConfig.pointsName + "购买3次");
                    return;
                }
                // -1 means no empty slot is left to hold the pig.
                if (storeManager.findEmptySlot() == -1) {
                    MainActivity.toast("你的猪屋满了，请合成或回收");
                } else if (item.getPointsPrice() > UserManager.getInstance(v.getContext()).getUserInfo().getPoints()) {
                    MainActivity.toast(AppConfig.pointsName + "不足");
                } else {
                    // The bought level is kept for the result, as the holder may show another level
                    // by then. The button stays disabled until the holder is bound again, and
                    // onBuyResult adds the pig only on code 0.
                    final int level = item.getLevel();
                    new UserRequest(v.getContext(), new UserRequest.ResultCallback() {
                        @Override
                        public void onResult(int code) {
                            onBuyResult(level, code);
                        }
                    }).buyWithPoints(level, item.getPointsPrice());
                    // Disables the button that was pressed.
                    v.setEnabled(false);
                }
            }
        }
    }

    public void onBuyResult(int level, int code) {
        // Only code 0 adds a pig. Any other code leaves the store unchanged.
        if (code == 0) {
            storeManager.addPig(level);
        }
    }
}
