/*
 * Home screen that shows the house grid with drag support, the header, the dock bar, the flying
 * reward box and an easy-buy button, all driven by the shared ConfigStore. onViewCreated builds
 * these parts and registers this fragment for goods, score and recall events; onDestroy removes
 * those registrations and unregisters the parts. The easy-buy button has three modes: buy when the
 * score covers the cached price, a progress bar toward that price otherwise, and a recall offer
 * that blocks score updates while a recall runs. Background music listens to the store only
 * between onStart and onStop.
 */
package net.caltano.pig.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.caltano.conf.PointFormatter;
import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.game.MusicConfig;
import net.caltano.conf.game.ShopSlot;
import net.caltano.game.drag.DragHelper;
import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.pig.house.HouseAdapter;
import net.caltano.pig.request.UserRequest;
import net.caltano.pig.reward.RewardHelper;
import net.caltano.pig.reward.RewardLevelFragment;
import net.caltano.pig.startup.GuideFragment;
import net.caltano.ui.BaseFragment;

public class MainFragment extends BaseFragment implements
        View.OnClickListener,
        ConfigStore.StoreScoreListener,
        ConfigStore.RecallListener,
        ConfigStore.StoreGoodsListener,
        DragHelper.DragListener  {

    private ConfigStore gameState;

    private TextView easyBuyTitleView;
    private ProgressBar easyBuyProgress;
    private TextView easyBuyDescView;

    private View easyBuyButton;
    private HouseAdapter gridAdapter;
    private DockBar dockBar;
    private MainHeader header;
    private FlyBox flyBox;
    private MusicConfig musicConfig;
    /**
     * Set between onRecallStarted and onRecallEnded; while it is true, onScoreChanged leaves the
     * recall display alone.
     */
    private boolean recalling = false;
    private int easyBuyLevel;
    /**
     * Price of easyBuyLevel, cached by refreshEasyBuy and compared with the score on each update
     * and each click.
     */
    private double easyBuyPrice;
    private long lastBackPressTime;
    private long lastClickTime;

    /**
     * Reloads the easy-buy level and price, then redraws the button from the current score. If the
     * price lookup throws, the error is logged and the previous price stays in use.
     */
    private void refreshEasyBuy() {
        easyBuyLevel = gameState.getEasyBuyLevel();
        try {
            easyBuyPrice = gameState.getLevelInfo(easyBuyLevel).getPrice();
        } catch (Exception e) {
            Log.e("MainFragment", "easyBuyLevel=" + easyBuyLevel);
        }

        onScoreChanged(gameState.getScore(), 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public boolean confirmExit() {
        // Returns true and records the time only when more than 2200 ms have passed since the last
        // recorded press; e.g. a press at 10000 ms returns true, and one at 11000 ms returns false
        // without updating the time.
        boolean ok = lastBackPressTime + 2200 < System.currentTimeMillis();
        if (ok) {
            lastBackPressTime = System.currentTimeMillis();
            showToast("再按一次退出");
        }
        return ok;
    }

    @Override
    public void onScoreChanged(double score, double total) {
        if (recalling) {
            return;
        }
        if (score >= easyBuyPrice) {
            easyBuyButton.setBackgroundResource(R.drawable.btn_home_easybuy);
            easyBuyProgress.setVisibility(View.GONE);
            easyBuyTitleView.setText("快速购买");
            easyBuyDescView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_score_s, 0, 0, 0);
            easyBuyDescView.setText(PointFormatter.format(easyBuyPrice) + "  LV." + easyBuyLevel);
        } else {
            easyBuyButton.setBackgroundResource(R.drawable.btn_home_ad);
            easyBuyProgress.setVisibility(View.VISIBLE);
            // Fraction of the price already earned; e.g. a score of 300 against a price of 1200
            // gives 0.25, shown as 25 on the bar.
            double progress = score / easyBuyPrice;
            easyBuyProgress.setProgress((int) (progress * 100));
            easyBuyTitleView.setText("领取免费福气");
            easyBuyDescView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            easyBuyDescView.setText("福气值" + PointFormatter.formatPercent(progress));
        }
    }

    @Override
    public void onStageChanged(int loc, int type) {
        refreshEasyBuy();
        // Only claims report their location through UserRequest.
        if (type == ConfigStore.TYPE_CLAIM) {
            new UserRequest(getContext()).reportPosition(loc);
        }
        // Merges additionally open RewardLevelFragment for the slot at loc.
        if (type == ConfigStore.TYPE_MERGE) MainActivity.showFragment(RewardLevelFragment.newInstance(loc));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        easyBuyButton = view.findViewById(R.id.easy_buy);
        easyBuyTitleView = view.findViewById(R.id.easy_buy_title);
        easyBuyDescView = view.findViewById(R.id.easy_buy_desc);
        easyBuyProgress = view.findViewById(R.id.easy_buy_progress);
        dockBar = new DockBar(view.findViewById(R.id.dock_bar));
        flyBox = new FlyBox(view.findViewById(R.id.fly_box));
        header = new MainHeader(view.findViewById(R.id.header));
        // The store must be fetched before the registrations and the refreshEasyBuy call below,
        // since both use it.
        gameState = ConfigStore.getInstance(getContext());

        RecyclerView gridView = view.findViewById(R.id.house_grid);
        gridView.setLayoutManager(new GridLayoutManager(view.getContext(), 4));
        gridAdapter = new HouseAdapter(getContext());
        gridView.setAdapter(gridAdapter);

        // 支持拖动
        DragHelper dragHelper = new DragHelper(
                gridAdapter,
                (ImageView)view.findViewById(R.id.drag_img0),
                (ImageView)view.findViewById(R.id.drag_img1)
        );
        // DragHelper takes the grid's touch events and reports back through the DragListener
        // methods of this fragment.
        gridView.setOnTouchListener(dragHelper);
        dragHelper.setDragListener(this);

        // The casts pick the addListener overload for each interface, because this fragment
        // implements several of them.
        gameState.addListener((ConfigStore.StoreGoodsListener)this);
        gameState.addListener((ConfigStore.StoreScoreListener)this);
        gameState.addListener((ConfigStore.RecallListener)this);

        easyBuyButton.setOnClickListener(this);
        refreshEasyBuy();

        // 如果是第一次进入游戏，则显示新手指引
        if (gameState.getLevel() == 1 && gameState.getTotalScore() == 0) {
            MainActivity.showGuide(GuideFragment.newInstance(gridView, easyBuyButton, view.findViewById(R.id.user)));
        }
    }

    @Override
    public void onRecallStarted(ShopSlot shopSlot) {
        recalling = true;
        easyBuyButton.setBackgroundResource(R.drawable.btn_home_recall);
        easyBuyProgress.setVisibility(View.GONE);
        easyBuyTitleView.setText("立即回收");
        easyBuyDescView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Shows the recall value of the slot's level in place of the price.
        easyBuyDescView.setText("可回收" + gameState.getLevelInfo(shopSlot.getLevel()).getRecallValue() + "福气值");
    }

    @Override
    public void onLevelChanged(int level) {
        new UserRequest(getContext()).reportLevel(level);
    }

    @Override
    public void onRecallEnded() {
        recalling = false;
        // Rebuilds the buy or progress display that the recall state replaced.
        refreshEasyBuy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Context context = getContext();
        if (context != null) {
            musicConfig = MusicConfig.getInstance(context);
            // musicConfig is registered for the same three event kinds as this fragment, but only
            // while the fragment is started.
            gameState = ConfigStore.getInstance(context);
            gameState.addListener((ConfigStore.StoreGoodsListener)musicConfig);
            gameState.addListener((ConfigStore.StoreScoreListener)musicConfig);
            gameState.addListener((ConfigStore.RecallListener)musicConfig);
            musicConfig.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // musicConfig stays null if onStart had no context, and in that case the removals are
        // skipped.
        if (musicConfig != null) {
            musicConfig.stop();
            gameState.removeListener((ConfigStore.StoreGoodsListener)musicConfig);
            gameState.removeListener((ConfigStore.StoreScoreListener)musicConfig);
            gameState.removeListener((ConfigStore.RecallListener)musicConfig);
        }
    }

    @Override
    public void onClick(View v) {
        // Uses a 400 ms debounce window; ignored taps do not move lastClickTime.
        if (lastClickTime + 400 > System.currentTimeMillis()) {
            Log.e("MainFragment", "重复点击");
            return;
        }
        lastClickTime = System.currentTimeMillis();
        int id = v.getId();
        if (id == R.id.easy_buy) {
            // Re-checks the score at click time; if it falls short, a score reward priced at the
            // free-reward level is offered instead of a purchase.
            if (gameState.getScore() >= easyBuyPrice) {
                gameState.buy(easyBuyLevel);
            } else {
                RewardHelper.showScoreReward(getContext(), gameState.getLevelInfo(gameState.getFreeRewardLevel()).getPrice());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter, undoes the store registrations made in onViewCreated and
        // unregisters the header, dock bar and fly box.
        gridAdapter.release();
        gameState.removeListener((ConfigStore.StoreGoodsListener)this);
        gameState.removeListener((ConfigStore.StoreScoreListener)this);
        gameState.removeListener((ConfigStore.RecallListener)this);
        header.unregister();
        dockBar.unregister();
        flyBox.release();
        Log.d("MainFragment", "onDestroy");
    }
}
