package net.caltano.scratch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import net.caltano.conf.AppConfig;
import net.caltano.conf.game.ConfigStore;
import net.caltano.conf.game.MusicConfig;
import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.pig.main.MainFragment;
import net.caltano.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScratchTest {
    MainActivity activity;

    void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    void frags(String label) {
        StringBuilder sb = new StringBuilder(label + ": ");
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) sb.append(f.getClass().getSimpleName()).append(' ');
        ConfigStore s = ConfigStore.getInstance(activity);
        sb.append(" score=").append(s.getScore()).append(" max=").append(s.getMaxLevel()).append(" slots=");
        for (int i = 0; i < 12; i++) sb.append(s.getSlot(i).getLevel()).append(',');
        System.out.println(sb);
    }

    void touch(int action, float x, float y, long down) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    Rect rectOf(View v) {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        return r;
    }

    void tap(Rect r) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), down);
        idle(100);
        touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY(), down);
        idle(600);
    }

    void drag(Rect a, Rect b) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, a.centerX(), a.centerY(), down);
        idle(100);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, a.centerX() + (b.centerX() - a.centerX()) * i / 5f, a.centerY() + (b.centerY() - a.centerY()) * i / 5f, down);
            idle(50);
        }
        touch(MotionEvent.ACTION_UP, b.centerX(), b.centerY(), down);
        idle(600);
    }

    void png(String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("/tmp/gen/" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void farm() throws Exception {
        GameServer server = GameServer.start(0);
        AppConfig.serverUrl = server.url();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle(1000);
        MainActivity.switchPage(new MainFragment());
        idle(300);
        frags("after farm");
        idle(1500);
        png("guide0");
        View root = activity.getWindow().getDecorView();
        View grid = null, button = root.findViewById(R.id.easy_buy);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof MainFragment) grid = f.getView().findViewById(R.id.house_grid);
        Rect g = rectOf(grid);
        int cw = g.width() / 4, ch = g.height() / 3;
        Rect c0 = new Rect(g.left, g.top, g.left + cw, g.top + ch), c1 = new Rect(c0); c1.offset(cw, 0);
        System.out.println("grid " + g + " button " + rectOf(button));
        tap(rectOf(button));
        frags("after buy");
        png("guide1");
        drag(c0, c1);
        frags("after merge");
        png("guide2");
        idle(500);
        frags("later");
        // dismiss any announcement by back? just tap its button
        View b = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f.getClass().getSimpleName().equals("NewLevelFragment")) b = f.getView().findViewById(R.id.button);
        if (b != null) { b.performClick(); idle(300); }
        frags("after newlevel");
        tap(rectOf(button));
        frags("after buy2");
        int from = ConfigStore.getInstance(activity).getSlot(0).getLevel() > 0 ? 0 : 1;
        drag(from == 0 ? c0 : c1, rectOf(button));
        frags("after recall");
        png("guide3");
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        idle(30000);
        frags("30s later");
        png("farm");
        ConfigStore.getInstance(activity).accelerate(5);
        idle(1000);
        System.out.println("speed " + ConfigStore.getInstance(activity).getSpeed() + " acc=" + ConfigStore.getInstance(activity).getAccelerateRewardCounter());
        idle(6000);
        System.out.println("speed " + ConfigStore.getInstance(activity).getSpeed());
        MusicConfig m = MusicConfig.getInstance(activity);
        m.setBgmEnabled(false);
        System.out.println("bgm " + m.isBgmEnabled() + " sound " + m.isSoundEnabled());
        server.stop();
    }
}
