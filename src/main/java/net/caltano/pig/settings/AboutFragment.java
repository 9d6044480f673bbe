/*
 * Shows the about panel by reusing the settings panel with the page id "about", and fills the
 * version label from the installed package's version name. A tap on the banner logo raises a
 * counter, and from the fifth tap on it opens a dialog that carries the channel code. Any other
 * unhandled click goes to the settings panel's close and sign-out handling.
 */
package net.caltano.pig.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import net.caltano.common.ChannelConfig;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.pig.R;
import net.caltano.pig.MainActivity;

public class AboutFragment extends SettingsFragment implements View.OnClickListener{

    private int versionClickCount;
    /**
     * This counter is never reset, so after the fifth tap every further logo tap opens the dialog
     * again.
     */
    private int logoClickCount = 0;

    public AboutFragment(){
        // The superclass passes this id to its list fragment in onViewCreated, so it must be set
        // before the view is created.
        setPageId("about");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView version = view.findViewById(R.id.version);
        version.setOnClickListener(this);
        view.findViewById(R.id.banner_logo).setOnClickListener(this);
        try {
            Context context = view.getContext();
            PackageInfo info = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            version.setText(info.versionName);
        } catch (Exception e) {
            // On failure the label keeps whatever text the layout gave it.
            Log.e("AboutFragment","onViewCreated",e);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id==R.id.banner_logo){
            logoClickCount++;
            if (logoClickCount>=5){
                DialogInfo info = new DialogInfo("渠道号","","确定");
                info.setMessage(ChannelConfig.CHANNEL_CODE);
                MainActivity.showDialog(info);
            }
        }
        else if (id==R.id.version){
            versionClickCount++;
        }
        else {
            super.onClick(v);
        }
    }
}
