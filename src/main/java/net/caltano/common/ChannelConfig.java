package net.caltano.common;

/**
 * The distribution channel this build was made for; the about page shows it.
 */
public class ChannelConfig {
    public static String CHANNEL_CODE = "official";
}
