package net.caltano.openid;

/**
 * Result of a sign-in through QQ, WeChat or Alipay. On failure both openid and token are null.
 */
public interface OpenIdCallback {
    void onLoginResult(String type, String openid, String token);
}
