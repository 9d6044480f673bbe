// Stand-in for the WeChat sign-in SDK: it signs in at once and answers the callback on the main
// thread with a fixed openid and a new token.
package net.caltano.openid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WechatLogin {
    private static WechatLogin instance;

    public static WechatLogin getInstance(Context context, String appId) {
        if (instance == null) {
            instance = new WechatLogin();
        }
        return instance;
    }

    public void login(final OpenIdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginResult("wechat", "wx-openid-0001", "wx-token-" + System.currentTimeMillis());
            }
        });
    }
}
