/*
 * Exercises the farm rules on ConfigStore directly: merging, moving, buying, recalling, claiming
 * ball rewards, score per tick under acceleration, and what survives a restart. Each test seeds
 * slot levels with FarmTest.seed before launch, then reads them back as a string with
 * FarmTest.levels. A level of 0 marks an empty slot and negative levels mark the balls.
 */
package net.caltano.pig.farm;

import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.game.ShopSlot;
import net.caltano.pig.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static net.caltano.pig.farm.FarmTest.levels;
import static net.caltano.pig.farm.FarmTest.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The store's rules under the farm, with the app up but the farm not on screen (the store paused). */
public class GameRulesTest extends AppTest {

    /**
     * Clears the private static instance field by reflection, so the next getInstance builds a new
     * store instead of returning the one in memory; the persistence test uses this to stand for a
     * process restart.
     */
    private ConfigStore restart() throws Exception {
        Field instance = ConfigStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return ConfigStore.getInstance(activity);
    }

    @Test
    public void mergeOnlySameLevelAndMoveOnlyIntoEmpty() {
        // Refused here: pairs of different levels, an empty slot, the same slot twice, and a ball;
        // a move is refused unless its target is empty. The string check afterwards proves the
        // refused calls changed nothing.
        seed("[1,2,1,30,30,0,-2]", 30);
        launch();
        ConfigStore store = ConfigStore.getInstance(activity);
        assertFalse(store.merge(0, 1));
        assertFalse(store.merge(0, 5));
        assertFalse(store.merge(0, 0));
        assertFalse(store.merge(0, 6));
        assertFalse(store.merge(5, 5));
        assertFalse("no level above the top", store.merge(3, 4));
        assertFalse(store.move(0, 1));
        assertFalse(store.move(0, 6));
        assertFalse(store.move(5, 7));
        assertEquals("[1,2,1,30,30,0,-2]", levels(store, 7));
        // Slots 0 and 2 both hold level 1, so the merge empties the source and leaves level 2 in
        // the target, giving [0,2,2]. Slot 0 is then empty, so the move into it succeeds.
        assertTrue(store.merge(0, 2));
        assertEquals("[0,2,2]", levels(store, 3));
        assertTrue(store.move(2, 0));
        assertEquals("[2,2,0]", levels(store, 3));
    }

    @Test
    public void fullHouseAndShortScoreRefuseToBuy() {
        seed("[1,1,1,1,1,1,1,1,1,1,1,0]", 2);
        launch();
        ConfigStore store = ConfigStore.getInstance(activity);
        store.addScore(100 - store.getScore());
        assertEquals(11, store.findEmptySlot());
        store.buy(1);
        assertEquals(0, store.getScore(), 0.001);
        assertEquals(-1, store.findEmptySlot());
        store.addScore(500);
        store.buy(1);
        store.addPig(2);
        assertEquals("你的猪屋满了，请合成或回收", ShadowToast.getTextOfLatestToast());
        assertEquals(500, store.getScore(), 0.001);
        assertEquals(0, store.getPointsBuyCount());
        // Merging slot 0 into slot 1 frees slot 0, and 500 - 450 leaves 50. The next refusal is
        // therefore for the score, not for space: slot 0 stays empty and the 50 is kept.
        store.merge(0, 1);
        store.addScore(-450);
        store.buy(2);
        assertEquals("福气值不足", ShadowToast.getTextOfLatestToast());
        assertEquals(0, store.getSlot(0).getLevel());
        assertEquals(50, store.getScore(), 0.001);
    }

    @Test
    public void recallPaysItsValueAndBallsAreOnlyClaimed() {
        seed("[3,0,-1,-2]", 3);
        launch();
        ConfigStore store = ConfigStore.getInstance(activity);
        // A one-element array so the anonymous listener can add to it. The three recalls together
        // report 145, and score and total score each rise by exactly that.
        final double[] paid = {0};
        store.addListener(new ConfigStore.RecallListener() {
            @Override
            public void onRecalled(ShopSlot slot, double value) {
                paid[0] += value;
            }
        });
        double score = store.getScore(), total = store.getTotalScore();
        store.recall(1);
        store.recall(2);
        store.recall(0);
        assertEquals(145, paid[0], 0.001);
        assertEquals(score + 145, store.getScore(), 0.001);
        assertEquals(total + 145, store.getTotalScore(), 0.001);
        // both kinds of ball carry a reward, are neither moved nor merged, and go only when claimed
        assertTrue(store.getSlot(2).getReward() != null && store.getSlot(3).getReward() != null);
        assertFalse(store.move(2, 1));
        assertFalse(store.merge(2, 3));
        store.claimReward(store.getSlot(1));
        store.claimReward(store.getSlot(3));
        store.claimReward(store.getSlot(2));
        assertEquals("[0,0,0,0]", levels(store, 4));
    }

    @Test
    public void scorePerTickDoublesWhileAcceleratedAndGameSurvivesRestart() throws Exception {
        seed("[1,3,-2]", 3);
        launch();
        ConfigStore store = ConfigStore.getInstance(activity);
        // At normal speed the level 1 pig yields 2 and the level 3 pig 8. Five seconds of
        // acceleration doubles the latter to 16, and after 6000 ms it is back to 8.
        assertEquals(2, store.getSlot(0).getScore(), 0.001);
        assertEquals(8, store.getSlot(1).getScore(), 0.001);
        assertEquals("2", store.getSpeed());
        store.accelerate(5);
        assertEquals(16, store.getSlot(1).getScore(), 0.001);
        run(6000);
        assertEquals(8, store.getSlot(1).getScore(), 0.001);
        // the game, saved in the "game" preferences, is what a restarted process finds
        store.addScore(1234 - store.getScore());
        store.merge(0, 0);
        store.move(0, 5);
        store.buy(1);
        run(1100);
        double total = store.getTotalScore();
        ConfigStore again = restart();
        assertEquals(1134, again.getScore(), 0.001);
        assertEquals(total, again.getTotalScore(), 0.001);
        assertEquals(3, again.getMaxLevel());
        assertEquals("[1,3,-2,0,0,1]", levels(again, 6));
        assertTrue(again.getSlot(2).getReward() != null);
    }
}
