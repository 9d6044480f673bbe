package net.caltano.ui.panel;

import net.caltano.ui.BaseFragment;

/**
 * A panel over the farm (user panel, settings). It closes like any BaseFragment; the panel wires
 * its own close button.
 */
public abstract class PanelFragment extends BaseFragment {
}
