/*
 * Maps a layout id to its binding class for the data binding library. Only activity_login,
 * inflated as a single view, yields a binding; every other lookup answers with null or zero.
 */
package com.dranetix.nexxhome;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dranetix.nexxhome.databinding.ActivityLoginBinding;

/**
 * The app's data-binding mapper: activity_login is the only layout with a binding. The app's
 * layouts carry no binding tags and no BR variables, so those lookups find nothing.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_login) {
            return new ActivityLoginBinding(component, view);
        }
        // Null tells the caller that this layout has no binding.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Bindings built from several root views are never made, so even activity_login returns
        // null here.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Zero means that no layout matches the tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Every BR id converts to null.
        return null;
    }
}
