package net.caltano.ui.common;

import android.os.Bundle;
import android.view.View;

import net.caltano.pig.R;
import net.caltano.ui.BaseFragment;

/**
 * A page that is only its layout: the subclass gives getLayoutId(), and a view with id close in
 * it closes the page.
 */
public abstract class LayoutFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View closeView = view.findViewById(R.id.close);
        if (closeView != null) {
            closeView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            close();
        }
    }
}
