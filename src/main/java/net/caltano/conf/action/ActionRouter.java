/*
 * Turns a target string into one action: screens open through MainActivity, game actions go to
 * ConfigStore, account binding goes to UserManager, and every other name goes to LinkOpener. The
 * only things it reads are the login state and the query parameters of a scheme address. The
 * offline check replaces the current page with switchPage, while the other screens use showPage.
 */
package net.caltano.conf.action;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import net.caltano.conf.AppConfig;
import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.link.LinkOpener;
import net.caltano.conf.user.UserManager;
import net.caltano.pig.MainActivity;
import net.caltano.pig.account.LoginFragment;
import net.caltano.pig.account.UserFragment;
import net.caltano.pig.exchange.HistoryFragment;
import net.caltano.pig.exchange.WithdrawFragment;
import net.caltano.pig.jigsaw.JigsawFragment;
import net.caltano.pig.main.MainFragment;
import net.caltano.pig.points.PointsHistoryFragment;
import net.caltano.pig.reward2.TaskFragment;
import net.caltano.pig.settings.AboutFragment;
import net.caltano.pig.settings.MusicSettingsFragment;
import net.caltano.pig.work.WorkFragment;

/**
 * Opens a named target: a bare name such as "user", or an app-scheme address such as
 * "gylucky://action?target=accelerate&time=200". Targets with a screen open it; targets with no
 * screen (slot, invite, invite_code, message, qq_group, privacy, user_agreement and any unknown
 * name) open their web address, AppConfig.pageUrl(name), through the system.
 */
public class ActionRouter {

    /**
     * A null or empty target does nothing.
     */
    public static void open(Context ctx, String target) {
        if (TextUtils.isEmpty(target)) {
            return;
        }
        // uri stays null for a bare name, so parameters such as time can only come from a scheme
        // address.
        Uri uri = null;
        String name = target;
        if (target.startsWith("gylucky")) {
            uri = Uri.parse(target);
            name = uri.getQueryParameter("target");
            // A scheme address without a target parameter is ignored rather than routed as a null
            // name.
            if (name == null) {
                return;
            }
        }
        switch (name) {
            case "check_offline":
                // A logged-out player is sent to the login screen. Offline earnings are checked
                // only after the main page is shown for a logged-in player.
                if (!UserManager.getInstance(ctx).isLoggedIn()) {
                    MainActivity.switchPage(new LoginFragment());
                } else {
                    MainActivity.switchPage(new MainFragment());
                    ConfigStore.getInstance(ctx).checkOffline();
                }
                break;
            case "accelerate":
                String time = uri == null ? null : uri.getQueryParameter("time");
                ConfigStore.getInstance(ctx).accelerate(TextUtils.isEmpty(time) ? 0 : Integer.parseInt(time));
                break;
            case "accelerate_points":
                ConfigStore.getInstance(ctx).accelerateWithPoints();
                break;
            case "wechat":
            case "alipay":
                // The case label itself is passed on as the binding kind, so both names share this
                // one call.
                UserManager.getInstance(ctx).bind(ctx, name);
                break;
            case "user":
                MainActivity.showPage(new UserFragment());
                break;
            case "work":
                MainActivity.showPage(new WorkFragment());
                break;
            case "jigsaw":
                MainActivity.showPage(new JigsawFragment());
                break;
            case "music":
                MainActivity.showPage(new MusicSettingsFragment());
                break;
            case "task_game":
                // The task list opens without its daily section.
                MainActivity.showPage(new TaskFragment().setShowDaily(false));
                break;
            case "withdraw":
                MainActivity.showPage(new WithdrawFragment());
                break;
            case "points":
                MainActivity.showPage(new PointsHistoryFragment());
                break;
            case "history":
                MainActivity.showPage(new HistoryFragment());
                break;
            case "about":
                MainActivity.showPage(new AboutFragment());
                break;
            default:
                // For example, "privacy" opens privacy.html under AppConfig.pagesUrl.
                LinkOpener.openUrl(ctx, AppConfig.pageUrl(name));
                break;
        }
    }
}
