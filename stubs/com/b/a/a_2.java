package com.b.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for an unidentified third-party SDK that the splash screen starts with a(Context).
 * It only logs the call.
 */
public class a_2 {

    public static void a(Context context) {
        Log.d("a_2", "start");
    }
}
