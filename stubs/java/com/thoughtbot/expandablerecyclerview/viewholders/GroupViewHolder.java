// Replacement for the expandable RecyclerView library (served only on the old support library): group row holder.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;

/**
 * Holder of a group header row. A click on the row toggles its group; the adapter calls expand or
 * collapse on every bind to match the group's state.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // No setOnGroupClickListener here: clicks reach the binding adapter, not a listener the
        // library's adapter sets.
        RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter = getBindingAdapter();
        int position = getBindingAdapterPosition();
        if (adapter instanceof ExpandableRecyclerViewAdapter && position != RecyclerView.NO_POSITION) {
            ((ExpandableRecyclerViewAdapter<?, ?>) adapter).toggleGroup(position);
        }
    }

    public void expand() {
    }

    public void collapse() {
    }
}
