/*
 * Callback for a favorite change, passing a single boolean flag.
 */
package com.dranetix.nexxhome.interfaces;

public interface OnFavoriteChangeListener {
    void onFavoriteChanged(boolean favName);
}
