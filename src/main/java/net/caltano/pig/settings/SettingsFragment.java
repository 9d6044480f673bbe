/*
 * Hosts a settings panel made of a header title, a close button, a sign-out button and a child
 * list fragment declared in the layout. The page id must be given before the view exists.
 * onViewCreated forwards the id to the list fragment and then reads that fragment's title. Close
 * hides the panel, and sign-out stores a flag before asking the main activity to sign out.
 */
package net.caltano.pig.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.caltano.conf.game.ConfigStore;
import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.ui.panel.PanelFragment;

public class SettingsFragment extends PanelFragment implements View.OnClickListener{

    private String pageId;
    protected SettingsListFragment listFragment;
    private TextView titleView;

    public static SettingsFragment newInstance(String pageId){
        SettingsFragment fragment = new SettingsFragment();
        fragment.setPageId(pageId);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.button).setOnClickListener(this);
        // The layout must hold a SettingsListFragment under this id, or the cast fails.
        listFragment = (SettingsListFragment) getChildFragmentManager().findFragmentById(R.id.settings);
        listFragment.setPageId(pageId);
        titleView = view.findViewById(R.id.title);
        // This is read after setPageId, which sets the list's title from the page when the page is
        // found.
        titleView.setText(listFragment.getTitle());
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id==R.id.close){
            close();
        }
        else if (id==R.id.button){
            ConfigStore.setFlag(v.getContext(),"sign_out");
            MainActivity.signOut();
        }
    }
}
