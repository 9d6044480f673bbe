package net.caltano.conf;

/**
 * Build and flavor settings, and the addresses the app talks to.
 */
public class AppConfig {
    /** The build variant; "pig" hides the QQ login while the player is not enabled. */
    public static String variant = "main";

    /** Compact mode offers the login screen's skip button. */
    public static boolean compactMode = true;

    /** The flavor; "qjpig" words the video offers for its own video app. */
    public static String flavor = "pig";

    /** App id handed to the QQ sign-in. */
    public static String gdtAppIdD = "qq-app-id";

    /** App id handed to the WeChat sign-in. */
    public static String wechatAppId = "wechat-app-id";

    public static String scoreName = "福气值";

    public static String pointsName = "猪币";

    public static String coinName = "猪币";

    /** The game server. Start-up and tests point it at the stand-in. */
    public static String serverUrl = System.getProperty("pig.server", "http://localhost:8421/");

    /** Where the web pages of the targets that have no screen live. */
    public static String pagesUrl = System.getProperty("pig.pages", "https://localhost/pages/");

    /** The web address of a target with no screen, e.g. "privacy". */
    public static String pageUrl(String target) {
        return pagesUrl + target + ".html";
    }
}
