/*
 * Fragment whose only behavior is returning the jigsaw layout id from getLayoutId for
 * LayoutFragment.
 */
package net.caltano.pig.jigsaw;

import net.caltano.pig.R;
import net.caltano.ui.common.LayoutFragment;

public class JigsawFragment extends LayoutFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_jigsaw;
    }
}
