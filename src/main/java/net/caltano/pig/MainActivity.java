package net.caltano.pig;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.alert.RewardInfo;
import net.caltano.conf.user.UserManager;
import net.caltano.pig.account.LoginFragment;
import net.caltano.pig.reward.RewardDialogFragment;
import net.caltano.pig.reward.RewardHelper;
import net.caltano.pig.startup.GuideFragment;
import net.caltano.pig.startup.SplashFragment;
import net.caltano.ui.BaseFragment;

/**
 * The one activity. Every screen is a BaseFragment in R.id.container: the first one is the base
 * screen (splash, login, farm or map), and pages, panels, dialogs and overlays are added on top
 * of it. All the static methods act on the running instance.
 */
public class MainActivity extends FragmentActivity {

    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            switchPage(new SplashFragment());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /** Adds the fragment on top of the others. */
    public static void showFragment(BaseFragment fragment) {
        instance.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment).commitAllowingStateLoss();
    }

    /** Adds a page on top of the others. */
    public static void showPage(BaseFragment fragment) {
        showFragment(fragment);
    }

    /** Replaces the base screen and everything above it. */
    public static void switchPage(BaseFragment fragment) {
        instance.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    /** Adds the guide overlay on top of the farm. */
    public static void showGuide(GuideFragment fragment) {
        showFragment(fragment);
    }

    public static void showDialog(DialogInfo info) {
        showFragment(RewardDialogFragment.newInstance(info));
    }

    public static void showMessage(String message) {
        Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
    }

    public static void toast(String message) {
        showMessage(message);
    }

    public static void showReward(RewardInfo info) {
        RewardHelper.openRewardPage(info);
    }

    public static void signOut() {
        UserManager.getInstance(instance).signOut();
        switchPage(new LoginFragment());
    }

    /**
     * Back goes to the top fragment first. If it does not handle it, a fragment above the base
     * screen is closed when it is cancelable; on the base screen, confirmExit() decides whether the
     * app stays (on the farm, a second press within 2.2 s leaves).
     */
    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        manager.executePendingTransactions();
        BaseFragment base = null;
        BaseFragment top = null;
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof BaseFragment && fragment.isAdded() && !fragment.isRemoving()) {
                if (base == null) {
                    base = (BaseFragment) fragment;
                }
                top = (BaseFragment) fragment;
            }
        }
        if (top == null) {
            finish();
        } else if (top.onBackPressed()) {
            return;
        } else if (top != base) {
            if (top.isCancelable()) {
                top.dismiss();
            }
        } else if (!top.confirmExit()) {
            finish();
        }
    }
}
