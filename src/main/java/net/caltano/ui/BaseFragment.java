package net.caltano.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Base of every screen, page, panel and overlay. It inflates getLayoutId(), and the hooks
 * onStarted(), onResumed(), onPaused() and onViewDestroyed() run from onStart, onResume, onPause
 * and onDestroyView. close(), hide(), dismiss(), onDismiss() and finishGuide() all take the
 * fragment away with an asynchronous commit, so the fragment (and getContext()) is still usable
 * for the rest of the calling method.
 */
public abstract class BaseFragment extends Fragment {

    private View rootView;

    private String title;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    /** The root view inflated from getLayoutId(). */
    public View getRootView() {
        return rootView;
    }

    /** Called from onStart. */
    public void onStarted() {
    }

    /** Called from onResume. */
    public void onResumed() {
    }

    /** Called from onPause. */
    public void onPaused() {
    }

    /** Called from onDestroyView. */
    public void onViewDestroyed() {
    }

    @Override
    public void onStart() {
        super.onStart();
        onStarted();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPaused();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onViewDestroyed();
    }

    public void showToast(String message) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Back on this fragment: true when it has handled it. By default it does nothing, and the
     * activity closes the fragment if it is cancelable.
     */
    public boolean onBackPressed() {
        return false;
    }

    /** Whether back closes this fragment when it is above the base screen. */
    public boolean isCancelable() {
        return true;
    }

    /**
     * Asked on back when this fragment is the base screen: true keeps the app open. By default
     * back leaves.
     */
    public boolean confirmExit() {
        return false;
    }

    /**
     * Removes this fragment with an asynchronous commit. Returns false when it is not in a
     * fragment manager.
     */
    public boolean onDismiss() {
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return false;
        }
        manager.beginTransaction().remove(this).commitAllowingStateLoss();
        return true;
    }

    public void dismiss() {
        onDismiss();
    }

    public void close() {
        onDismiss();
    }

    public boolean hide() {
        return onDismiss();
    }

    public void finishGuide() {
        onDismiss();
    }
}
