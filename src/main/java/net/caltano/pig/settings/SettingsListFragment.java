/*
 * Shows the rows of one settings page. It loads the page by id from the repository and copies only
 * the items available in the current context into a separate visible page. It then drops section
 * titles left with no rows under them and hands the result to the adapter. Changing the page id
 * after attachment reloads the page, rebuilds the list and updates the title. On each resume,
 * switch and radio rows with a status key are re-synced with their stored flags, and the list
 * redraws only if one of them changed.
 */
package net.caltano.pig.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caltano.conf.game.ConfigStore;
import net.caltano.pig.R;
import net.caltano.ui.BaseFragment;

public class SettingsListFragment extends BaseFragment implements SettingsItem.ItemClickListener {

    private String pageId;

    private SettingsPageInfo page;


    /**
     * The filtered copy shown in the list shares its item objects with page, so removing rows here
     * leaves page intact.
     */
    protected SettingsPageInfo visiblePage;

    private SettingsAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings_list;
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Context context = view.getContext();
        // Uses the id known at this moment; setPageId reloads the page if the id arrives later.
        page = SettingsPageRepository.getInstance(context).getPage(getPageId());
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SettingsAdapter();
        // The adapter must exist first, because rebuildList hands the page to it.
        rebuildList();
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public boolean onItemClick(SettingsItem item) {
        // Accepting every click lets toggle flip switch and radio rows.
        return true;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            page = SettingsPageRepository
                    .getInstance(activity)
                    .getPage(getPageId());
            rebuildList();
            if (page != null) {
                setTitle(page.getTitle());
            }
        }
    }
    protected void rebuildList(){
        if (page!=null){
            FragmentActivity activity = getActivity();
            // This fragment becomes the visible page's listener. Adding each item points that
            // item's listener at the new visible page, so clicks travel from the item to
            // visiblePage and then to here.
            visiblePage = new SettingsPageInfo(this);
            for (int i=0;i<page.getItemCount();i++){
                SettingsItem item = page.getItem(i);
                if (item.isAvailable(activity)){
                    visiblePage.addItem(item);
                }
            }
            // drop section titles that have no items after them
            for (int i=visiblePage.getItemCount()-1;i>=0;i--){
                SettingsItem item = visiblePage.getItem(i);
                if (!item.isTitle()) continue;
                if (i==visiblePage.getItemCount()-1){
                    visiblePage.removeItem(item);
                }
                else {
                    SettingsItem next = visiblePage.getItem(i + 1);
                    if (next.isTitle()) {
                        visiblePage.removeItem(item);
                    }
                }
            }
            adapter.setPageInfo(visiblePage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visiblePage!=null){
            FragmentActivity activity = getActivity();
            boolean changed = false;
            for (int i=0;i<visiblePage.getItemCount();i++){
                SettingsItem item = visiblePage.getItem(i);
                String status = item.getStatus();
                if (!TextUtils.isEmpty(status) && item.isToggleable()){
                    // A status flag of 0 means on, the same reading isAvailable applies to
                    // visibility keys.
                    boolean selected = ConfigStore.getFlag(activity,status)==0;
                    if (selected!=item.isSelected()){
                        item.setSelected(selected);
                        changed = true;
                    }
                }
            }
            // Skips the redraw when nothing changed.
            if (changed){
                refresh();
            }
        }
    }
}
