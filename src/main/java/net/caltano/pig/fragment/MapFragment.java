package net.caltano.pig.fragment;

import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.pig.main.MainFragment;
import net.caltano.ui.common.LayoutFragment;

/**
 * Map page. It replaces the farm as the base screen (DockBar opens it with switchPage), so closing
 * it, by its close button or by back, switches back to the farm.
 */
public class MapFragment extends LayoutFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_map;
    }

    @Override
    public void close() {
        MainActivity.switchPage(new MainFragment());
    }

    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }
}
