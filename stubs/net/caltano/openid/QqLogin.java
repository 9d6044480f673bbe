// Stand-in for the QQ sign-in SDK: it signs in at once and answers the callback on the main
// thread with a fixed openid and a new token.
package net.caltano.openid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

public class QqLogin {
    private static QqLogin instance;

    public static QqLogin getInstance(Context context, String appId) {
        if (instance == null) {
            instance = new QqLogin();
        }
        return instance;
    }

    public void login(Fragment fragment, final OpenIdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginResult("qq", "qq-openid-0001", "qq-token-" + System.currentTimeMillis());
            }
        });
    }
}
