package net.caltano.conf.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import net.caltano.conf.action.ActionRouter;

/**
 * Opens an address: app-scheme ones ("gylucky://action?target=...") go to ActionRouter, any other
 * one is viewed through the system. An empty address does nothing.
 */
public class LinkOpener {

    public static void openUrl(Context ctx, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("gylucky")) {
            ActionRouter.open(ctx, url);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
