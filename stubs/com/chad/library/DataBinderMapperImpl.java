package com.chad.library;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

/** Stub: BRVAH 3.0.14's AAR does not ship this class (AGP generates it in the consuming app). */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent c, View view, int layoutId) { return null; }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent c, View[] views, int layoutId) { return null; }

    @Override
    public int getLayoutId(String tag) { return 0; }

    @Override
    public String convertBrIdToString(int id) { return null; }
}
