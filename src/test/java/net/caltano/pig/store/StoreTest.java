package net.caltano.pig.store;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.user.UserManager;
import net.caltano.pig.AppTest;
import net.caltano.pig.R;
import net.caltano.pig.main.MainFragment;
import net.caltano.pig.reward.RewardPageFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StoreTest extends AppTest {

    private ConfigStore store;

    /** A player who reached maxLevel, with the given score and pigs, opens the store from the dock. */
    private StoreFragment openStore(int maxLevel, String slots) {
        RuntimeEnvironment.getApplication().getSharedPreferences("game", Context.MODE_PRIVATE).edit()
                .putInt("max_level", maxLevel).putString("score", "50000").putString("total_score", "50000")
                .putString("slots", slots).commit();
        launchLoggedIn();
        store = ConfigStore.getInstance(activity);
        click(top(MainFragment.class), R.id.store);
        return top(StoreFragment.class);
    }

    /** The cell of a level, scrolled into view. */
    private View cell(StoreFragment fragment, int level) {
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.list);
        list.scrollToPosition(level - 1);
        run(100);
        return list.findViewHolderForAdapterPosition(level - 1).itemView;
    }

    private String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    private void buy(StoreFragment fragment, int level) {
        View button = cell(fragment, level).findViewById(R.id.buy);
        assertTrue(button.isEnabled());
        button.performClick();
        run(200);
    }

    private int pigs(int level) {
        int n = 0;
        for (int i = 0; i < store.getSlotCount(); i++) {
            n += store.getSlot(i).getLevel() == level ? 1 : 0;
        }
        return n;
    }

    private double points() {
        return UserManager.getInstance(activity).getUserInfo().getPoints();
    }

    @Test
    public void storeSellsByScoreAndByPointsThreeTimesADay() {
        StoreFragment fragment = openStore(7, "[]");
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.list);
        assertEquals(store.getLevelCount() + 1, list.getAdapter().getItemCount());
        assertEquals("（福气值：5万）", text(fragment.getView(), R.id.title));
        // levels 1-3 for score
        assertEquals("100", text(cell(fragment, 1), R.id.price));
        buy(fragment, 1);
        assertEquals(1, pigs(1));
        // the new pig may already have earned once
        assertEquals(49900, store.getScore(), 2);
        assertEquals("（福气值：4.99万）", text(fragment.getView(), R.id.title));
        // levels 4-5 for points, paid on the server
        assertEquals("24", text(cell(fragment, 4), R.id.price));
        assertEquals("48", text(cell(fragment, 5), R.id.price));
        double points = points();
        buy(fragment, 4);
        waitFor(() -> pigs(4) == 1);
        waitFor(() -> points() == points - 24);
        buy(fragment, 4);
        waitFor(() -> pigs(4) == 2);
        buy(fragment, 5);
        waitFor(() -> pigs(5) == 1);
        assertEquals(points - 96, points(), 0.001);
        // the fourth points buy of the day is refused
        buy(fragment, 4);
        assertEquals("每天只能使用猪币购买3次", ShadowToast.getTextOfLatestToast());
        run(500);
        assertEquals(2, pigs(4));
        assertEquals(points - 96, points(), 0.001);
        // a new day starts the count again
        activity.getSharedPreferences("game", Context.MODE_PRIVATE).edit().putString("day", "20000101").commit();
        buy(fragment, 4);
        waitFor(() -> pigs(4) == 3);
    }

    @Test
    public void pointsBuyAnsweredAfterScrollingAddsTheBoughtLevel() {
        StoreFragment fragment = openStore(7, "[]");
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.list);
        View cell = cell(fragment, 4);
        RecyclerView.ViewHolder holder = list.getChildViewHolder(cell);
        assertTrue(cell.findViewById(R.id.buy).performClick());
        // the grid is scrolled on before the server answers: the cell shows another level
        for (int i = 0; i < 20 && holder.getAdapterPosition() < 6; i++) {
            list.scrollBy(0, 100);
        }
        assertTrue(holder.getAdapterPosition() >= 6);
        waitFor(() -> pigs(4) == 1);
    }

    @Test
    public void storeCellsAndLimits() {
        StoreFragment fragment = openStore(20, "[1,1,1,1,1,1,1,1,1,1,1,1]");
        // levels 19-20: shown with their score price, not for sale
        View cell = cell(fragment, 19);
        assertFalse(cell.findViewById(R.id.buy).isEnabled());
        assertEquals(store.getEntry(19).getScorePriceText(), text(cell, R.id.price));
        // above the top level: locked, tinted, no name and no price
        cell = cell(fragment, 21);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.locked).getVisibility());
        assertNotNull(((ImageView) cell.findViewById(R.id.img)).getColorFilter());
        assertFalse(cell.findViewById(R.id.name).isShown());
        assertFalse(cell.findViewById(R.id.price).isShown());
        // after the last level: discovery
        cell = cell(fragment, store.getLevelCount() + 1);
        assertTrue(cell.findViewById(R.id.discovery).isShown());
        assertFalse(cell.findViewById(R.id.img).isShown());
        // a full house takes no pig, bought either way
        buy(fragment, 1);
        assertEquals("你的猪屋满了，请合成或回收", ShadowToast.getTextOfLatestToast());
        buy(fragment, 17);
        assertEquals("你的猪屋满了，请合成或回收", ShadowToast.getTextOfLatestToast());
        // too few points
        store.recall(0);
        ShadowToast.reset();
        buy(fragment, 17);
        assertEquals("猪币不足", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pigs(17));
        // too little score: the free-score video is offered instead
        buy(fragment, 16);
        assertNotNull(top(RewardPageFragment.class));
        assertEquals(0, pigs(16));
    }
}
