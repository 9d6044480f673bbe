package com.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the image loader library the app was built with (its call has the shape of
 * AQuery's image(url, memCache, fileCache, targetWidth, fallbackId), but AQuery needs Apache
 * HttpClient, which SDK 35 lacks). A small working replacement: it downloads the URL on a
 * background thread, scales it down towards the target width, and sets it on the view on the main
 * thread; on any failure the view gets the fallback resource. It keeps no cache.
 */
public class a_2 {
    private static final String TAG = "a_2";

    private final View view;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public a_2(View view) {
        this.view = view;
    }

    /**
     * Loads url into the view. memCache and fileCache are accepted and not used: nothing is
     * cached.
     */
    public void a(final String url, boolean memCache, boolean fileCache, final int width, final int fallbackId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = download(url, width);
                } catch (Exception e) {
                    Log.w(TAG, "cannot load " + url, e);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(result, fallbackId);
                    }
                });
            }
        }, "image-loader").start();
    }

    private void show(Bitmap bitmap, int fallbackId) {
        if (view instanceof ImageView) {
            if (bitmap != null) {
                ((ImageView) view).setImageBitmap(bitmap);
            } else {
                ((ImageView) view).setImageResource(fallbackId);
            }
        } else if (bitmap != null) {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        } else {
            view.setBackgroundResource(fallbackId);
        }
    }

    // decodes the image, halving its size while it stays at least twice the target width
    private static Bitmap download(String url, int width) throws Exception {
        byte[] data = read(url);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (width > 0 && options.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static byte[] read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
