/*
 * Callback reporting which list position was selected, by index.
 */
package com.dranetix.nexxhome.interfaces;

public interface OnRecyclerItemSelection {
    void onItemSelected(int position);
}
