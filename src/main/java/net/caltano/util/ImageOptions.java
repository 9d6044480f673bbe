package net.caltano.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * View and image helpers: inflating item layouts, dp to pixels, design points scaled to the
 * screen, view sizes and down-sampled drawables.
 */
public class ImageOptions {

    private static float density = 1f;

    /** Inflates an item layout for parent without attaching it. */
    public static View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Reads the screen density that point() scales by; call it before point(). */
    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /** A point given in dp, in pixels. */
    public static Point point(int x, int y) {
        return new Point(Math.round(x * density), Math.round(y * density));
    }

    /** The view's width, or its layout width before it has been laid out. */
    public static int getWidth(View view) {
        if (view.getWidth() > 0) {
            return view.getWidth();
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params != null && params.width > 0 ? params.width : 0;
    }

    /** The view's height, or its layout height before it has been laid out. */
    public static int getHeight(View view) {
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params != null && params.height > 0 ? params.height : 0;
    }

    /** The image resource decoded at 1/sampleSize of its size. */
    public static Drawable loadDrawable(Context context, int resId, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
