/*
 * Builds a view intent for the url and reports whether the package manager lists at least one
 * activity that can handle it.
 */
package net.caltano.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Whether something installed can view an address.
 */
public class IntentChecker {

    public static boolean canResolve(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
