/*
 * Gives a fragment whose view is a bare FrameLayout with no children. The layout is built in code
 * instead of inflated, so the page draws nothing but still fills its container.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.empty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Blank page, shown for the placeholder home tab and for unknown FragmentHolderActivity ids.
 */
public class EmptyFragment extends Fragment {

    /**
     * Public no-argument constructor, which the fragment manager needs to recreate the fragment
     * after a configuration change.
     */
    public EmptyFragment() {
    }

    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
