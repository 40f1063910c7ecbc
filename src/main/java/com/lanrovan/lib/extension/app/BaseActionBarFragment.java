/*
 * Fragment base that puts each subclass's content layout under a shared title bar: onCreate builds
 * the ActionBar, and onCreateView inflates the bar plus the subclass layout and returns the bar's
 * root as the fragment view.
 */
package com.lanrovan.lib.extension.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrovan.lib.extension.app.actionbar.ActionBar;

/**
 * 带标题栏的Fragment
 */
public abstract class BaseActionBarFragment extends BaseFragment {
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = new ActionBar(getActivity());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs the actionBar from onCreate, which the Fragment lifecycle runs before
        // onCreateView; the subclass layout goes into the bar's content area.
        actionBar.inflateContent(getContentLayoutId());

        return actionBar.getRootView();
    }

    /**
     * Layout id that is inflated into the bar's content area on each onCreateView.
     */
    protected abstract int getContentLayoutId();
}
