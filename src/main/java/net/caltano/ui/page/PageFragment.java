package net.caltano.ui.page;

import net.caltano.ui.BaseFragment;

/**
 * A full page over the farm (points history). It closes like any BaseFragment; the page wires its
 * own close button.
 */
public abstract class PageFragment extends BaseFragment {
}
