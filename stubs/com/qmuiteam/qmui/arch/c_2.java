// Small replacement for QMUI arch's fragment base (not served by any registry), written from its callers.
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class c_2 extends Fragment {

    /** Builds the fragment's root view. */
    protected abstract View N();

    /** Hook run once the root view is attached to the fragment. */
    protected void Y(View rootView) {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return N();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Y(view);
    }
}
