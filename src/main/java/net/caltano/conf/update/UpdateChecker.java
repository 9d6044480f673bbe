/*
 * Checks the server for a newer build and shows an update dialog when one exists. check() passes
 * this object to UserRequest as its result callback. The setters carry JsonProperty keys for the
 * server's response fields, and onResult reads the values they stored. Call order therefore
 * matters: the fields must be set before onResult runs.
 */
package net.caltano.conf.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import net.caltano.conf.alert.DialogInfo;
import net.caltano.json.JsonProperty;
import net.caltano.pig.MainActivity;
import net.caltano.pig.request.UserRequest;

/**
 * Asks the server for the latest version and, when it is newer than this build, offers it in a
 * dialog whose positive button opens the download address.
 */
public class UpdateChecker implements UserRequest.ResultCallback {
    private final Context context;
    private int versionCode;
    private String versionName;
    private String url;
    private String desc;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public void check() {
        new UserRequest(context, this).checkVersion();
    }

    @JsonProperty("version_code")
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @JsonProperty("version_name")
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        this.url = url;
    }

    @JsonProperty("desc")
    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public void onResult(int code) {
        // The dialog shows only when the result code is 0, the address is non-empty and the server
        // code is strictly greater than the installed one. For example, server 13 against
        // installed 12 shows the dialog, while 12 against 12 does not.
        if (code != 0 || TextUtils.isEmpty(url) || versionCode <= currentVersion()) {
            return;
        }
        DialogInfo info = new DialogInfo();
        info.setTitle("发现新版本 " + versionName);
        info.setMessage(desc);
        info.setNegLabel("以后再说");
        info.setPosLabel("立即更新");
        info.setPosIntent(url);
        MainActivity.showDialog(info);
    }

    private int currentVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // MAX_VALUE makes the check in onResult fail for every server code, so an unknown own
            // package never shows a dialog.
            return Integer.MAX_VALUE;
        }
    }
}
