/*
 * Robolectric tests for two settings screens. The first is the about page, reached from the user
 * panel. The second is a settings page bound from JSON into SettingsPageRepository and opened by
 * id. row finds a laid-out row by any text it shows. rowTitles reads the titles held by the page's
 * adapter. texts gathers every TextView string under a view and backs both row and the dialog
 * check. openAbout launches a logged-in activity only when none exists yet, so a second call
 * reuses the running activity and its user panel.
 */
package net.caltano.pig.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.common.ChannelConfig;
import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.user.UserManager;
import net.caltano.json.JsonBinder;
import net.caltano.pig.MainActivity;
import net.caltano.pig.AppTest;
import net.caltano.pig.R;
import net.caltano.pig.account.LoginFragment;
import net.caltano.pig.account.UserFragment;
import net.caltano.pig.main.MainFragment;
import net.caltano.pig.main.MainHeader;
import net.caltano.pig.reward.RewardDialogFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    @Test
    public void aboutPageFromUserPanel() {
        AboutFragment about = openAbout();
        assertEquals("1.0", ((TextView) about.getView().findViewById(R.id.version)).getText().toString());
        assertEquals("关于我们", ((TextView) about.getView().findViewById(R.id.title)).getText().toString());
        // the market link resolves to nothing here, so "rate" goes and its lone title with it
        assertEquals("[设置, 音乐音效, 消息通知, 协议, 用户协议, 隐私政策]", rowTitles(about).toString());

        // the switch flips off, and is still off when the page is opened again
        View switcher = row(about, "消息通知").findViewById(R.id.switcher);
        assertTrue(switcher.isSelected());
        // The tap goes to the row, not the switch view, so this checks that a row click drives the
        // switch; the same switcher reference is read again just after.
        row(about, "消息通知").performClick();
        assertFalse(switcher.isSelected());
        click(about, R.id.close);
        // Closing and reopening shows the off state is kept outside the fragment instance, not
        // just in the old view.
        about = openAbout();
        assertFalse(row(about, "消息通知").findViewById(R.id.switcher).isSelected());

        // a page item opens its page
        row(about, "音乐音效").performClick();
        run(200);
        assertNotNull(top(MusicSettingsFragment.class));
        top(MusicSettingsFragment.class).close();
        run(200);

        // five logo taps show the channel code
        for (int i = 0; i < 4; i++) {
            click(about, R.id.banner_logo);
        }
        // After four taps there is still no dialog; the fifth one below is the first to show it.
        assertNull(top(RewardDialogFragment.class));
        click(about, R.id.banner_logo);
        // texts flattens every TextView in the dialog, so the channel code only has to appear in
        // one of them.
        assertTrue(texts(top(RewardDialogFragment.class).getView()).contains(ChannelConfig.CHANNEL_CODE));
        top(RewardDialogFragment.class).close();
        run(200);

        click(about, R.id.button);
        // The about page's button leads to login, not back to the farm.
        waitFor(() -> top(LoginFragment.class) != null);
        assertNull(top(MainFragment.class));
        // No MainHeader is left among the user manager's listeners once the main fragment is gone,
        // so the header is not still being told about user changes.
        assertTrue(listeners(UserManager.getInstance(activity), "listeners").stream().noneMatch(l -> l instanceof MainHeader));
    }

    @Test
    public void listRulesAndItemUrls() throws Exception {
        launchLoggedIn();
        // org.json accepts the unquoted keys and values. T1 and T2 are followed straight by
        // another title, and T4 and T5 by nothing, so all four are dropped. Under T3, "hidden"
        // goes because flag c is set and "store" goes because nothing handles its market link,
        // leaving [T3, S, Sel].
        JsonBinder.bind(new JSONObject("{page: [{id: t, title: T, items: ["
                + "{type: title, title: T1}, {type: title, title: T2}, {type: title, title: T3},"
                + "{type: switch, title: S, status: s, Selected: true, url: 'http://h/?k=1'},"
                + "{type: page, title: hidden, case: c}, {type: page, title: store, url: 'market://details?id=x'},"
                + "{type: selection, title: Sel, value: b, values: [a, b, c], url: 'http://h/?k=2'},"
                + "{type: title, title: T4}, {type: title, title: T5}]}]}"), SettingsPageRepository.getInstance(activity));
        ConfigStore.setFlag(activity, "c", 1);
        // Flag s is 1, so the switch S starts off although the JSON says Selected: true.
        ConfigStore.setFlag(activity, "s", 1);
        MainActivity.showPage(SettingsFragment.newInstance("t"));
        run(200);
        SettingsFragment page = top(SettingsFragment.class);
        // a set case flag or a link nothing installed opens hides an item; titles with no items under them go
        assertEquals("[T3, S, Sel]", rowTitles(page).toString());
        // a switch shows its status flag (1: off); a flip writes it back and opens url &type=bool&value=
        View switcher = row(page, "S").findViewById(R.id.switcher);
        assertFalse(switcher.isSelected());
        row(page, "S").performClick();
        assertTrue(switcher.isSelected());
        assertEquals(0, ConfigStore.getFlag(activity, "s"));
        // getNextStartedActivity takes the intent off the queue, so the check after the selection
        // tap sees only that tap's intent.
        assertEquals("http://h/?k=1&type=bool&value=true", shadowOf(activity).getNextStartedActivity().getDataString());
        // a selection moves to the next value and opens url &type=int&value=<its index>
        row(page, "Sel").performClick();
        assertTrue(texts(row(page, "Sel")).contains("c"));
        // Sel holds b, index 1 of [a, b, c]; one tap moves it to c, index 2, which is appended as
        // value=2.
        assertEquals("http://h/?k=2&type=int&value=2", shadowOf(activity).getNextStartedActivity().getDataString());
        // a page that the repository lacks opens empty
        MainActivity.showPage(SettingsFragment.newInstance("none"));
        run(200);
        // The unknown id "none" gives a list with no rows rather than an error.
        assertEquals(0, ((RecyclerView) top(SettingsFragment.class).getView().findViewById(R.id.list)).getChildCount());
    }

    private AboutFragment openAbout() {
        if (activity == null) {
            launchLoggedIn();
        }
        if (top(UserFragment.class) == null) {
            click(top(MainFragment.class), R.id.user);
        }
        click(top(UserFragment.class), R.id.settings);
        return top(AboutFragment.class);
    }

    /**
     * Only children the RecyclerView has laid out are searched, so a row scrolled out of view is
     * not found. The first row whose texts include the title wins, and a miss fails the test.
     */
    static View row(SettingsFragment page, String title) {
        RecyclerView list = page.getView().findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Titles come from the adapter's visiblePage rather than the views, so they include rows not
     * laid out and the section titles left after filtering.
     */
    static List<String> rowTitles(SettingsFragment page) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < page.listFragment.visiblePage.getItemCount(); i++) {
            titles.add(page.listFragment.visiblePage.getItem(i).getTitle());
        }
        return titles;
    }

    /**
     * Depth-first walk: a TextView adds its own text, a ViewGroup adds its children's texts in
     * child order, and any other view adds nothing.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
