// Replacement for the expandable RecyclerView library (served only on the old support library): the adapter, on androidx.
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows groups as a flat list: each group's header row, followed by its children while the group
 * is expanded. All groups start collapsed. A null group list shows nothing.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CHILD = 1;
    private static final int GROUP = 2;

    private final List<? extends ExpandableGroup> groups;
    /**
     * Expanded state lives only in this set; unlike the library's adapter, this one has no
     * onSaveInstanceState or onRestoreInstanceState to keep it across recreation.
     */
    private final Set<ExpandableGroup> expandedGroups = new HashSet<>();

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups == null ? Collections.<ExpandableGroup>emptyList() : groups;
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    /**
     * Expands the group whose header is at flatPos, or collapses it when expanded.
     */
    public void toggleGroup(int flatPos) {
        ExpandableGroup group = groups.get(locate(flatPos)[0]);
        notifyItemChanged(flatPos);
        if (expandedGroups.remove(group)) {
            notifyItemRangeRemoved(flatPos + 1, group.getItemCount());
        } else {
            expandedGroups.add(group);
            notifyItemRangeInserted(flatPos + 1, group.getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (ExpandableGroup group : groups) {
            count += 1 + (expandedGroups.contains(group) ? group.getItemCount() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] place = locate(position);
        ExpandableGroup group = groups.get(place[0]);
        if (place[1] < 0) {
            GVH groupHolder = (GVH) holder;
            onBindGroupViewHolder(groupHolder, position, group);
            if (expandedGroups.contains(group)) {
                groupHolder.expand();
            } else {
                groupHolder.collapse();
            }
        } else {
            onBindChildViewHolder((CVH) holder, position, group, place[1]);
        }
    }

    /**
     * The group index and child index (-1 for the header row) shown at a flat position.
     */
    private int[] locate(int flatPos) {
        int position = flatPos;
        for (int i = 0; i < groups.size(); i++) {
            ExpandableGroup group = groups.get(i);
            if (position == 0) {
                return new int[]{i, -1};
            }
            position--;
            int children = expandedGroups.contains(group) ? group.getItemCount() : 0;
            if (position < children) {
                return new int[]{i, position};
            }
            position -= children;
        }
        throw new IndexOutOfBoundsException("No row at " + flatPos);
    }
}
