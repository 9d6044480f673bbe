// Stand-in for the Alipay sign-in SDK: it signs in at once and answers the callback on the main
// thread with a fixed openid and a new token.
package net.caltano.openid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AlipayLogin {
    private static AlipayLogin instance;

    public static AlipayLogin getInstance() {
        if (instance == null) {
            instance = new AlipayLogin();
        }
        return instance;
    }

    public void login(Context context, final OpenIdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginResult("alipay", "alipay-openid-0001", "alipay-token-" + System.currentTimeMillis());
            }
        });
    }
}
