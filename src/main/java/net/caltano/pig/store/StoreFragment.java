/*
 * Store screen that lists levels in a three-column grid and shows the current score in its title.
 * It listens to ConfigStore for score and goods changes: both listeners are added in onViewCreated
 * and removed in onDestroyView. Tapping the background or the close view dismisses it. Both
 * dismiss paths hide the background before the base class handles them.
 */
package net.caltano.pig.store;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.caltano.anim.AnimationUtil;
import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.game.ShopSlot;
import net.caltano.pig.R;
import net.caltano.ui.BaseFragment;

public class StoreFragment extends BaseFragment implements View.OnClickListener, ConfigStore.StoreScoreListener, ConfigStore.StoreGoodsListener {

    private TextView scoreView;
    private View bgView;
    private StoreAdapter adapter;
    private ConfigStore storeManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store;
    }

    @Override
    public boolean onBackPressed() {
        bgView.setVisibility(View.INVISIBLE);
        return super.onBackPressed();
    }

    @Override
    public boolean onDismiss() {
        bgView.setVisibility(View.INVISIBLE);
        return super.onDismiss();
    }

    @Override
    public void onScoreChanged(double score, double value) {
        // The arguments are not used, and the text is rebuilt from the store's own score text.
        scoreView.setText("（福气值：" + storeManager.getScoreText() + "）");
    }

    @Override
    public void onGoodsUpdated(int index, int count) {
        // A slot index is mapped to its level, and level n is row n - 1, the inverse of
        // StoreAdapter.bindItem. A slot holding level 4 refreshes row 3.
        ShopSlot goodsSlot = storeManager.getSlot(index);
        if (goodsSlot == null)
            return;
        int level = goodsSlot.getLevel();
        adapter.notifyItemChanged(level - 1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView listView = view.findViewById(R.id.list);
        listView.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
        adapter = new StoreAdapter(getContext());
        listView.setAdapter(adapter);
        storeManager = ConfigStore.getInstance(getContext());
        scoreView = view.findViewById(R.id.title);
        // The casts pick the addListener overload for each listener interface, since this class
        // implements both.
        storeManager.addListener((ConfigStore.StoreGoodsListener) this);
        // Scrolls toward the highest reached level. With max level 10 it scrolls to row 4, which
        // shows level 5. Six or fewer levels stay at the top.
        int storeMax = storeManager.getMaxLevel() - 6;
        if (storeMax > 0) {
            listView.scrollToPosition(storeMax);
        }
        storeManager.addListener((ConfigStore.StoreScoreListener) this);
        bgView = view.findViewById(R.id.bg);
        bgView.setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        AnimationUtil.startTimedAnim(bgView, 300, view.getResources().getInteger(R.integer.config_maxAnimTime));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bg || id == R.id.close) {
            onDismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        storeManager.removeListener((ConfigStore.StoreScoreListener) this);
        storeManager.removeListener((ConfigStore.StoreGoodsListener) this);
    }
}
