/*
 * Binds a two-level history list to a RecyclerView through the expandable-recyclerview library:
 * each ExpandableGroup becomes a header row and each of its items becomes a child row. The library
 * calls the create methods to inflate the header and row layouts, then calls the bind methods to
 * fill them. Child binding reads each item as a HistoryInfo and gives the last child of a group a
 * closing style that differs from the others.
 */
package com.dranetix.nexxhome.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.models.HistoryInfo;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class HistoryAdapter extends ExpandableRecyclerViewAdapter<HistoryTitleViewHolder, HistoryItemViewHolder> {


        public ExpandableGroup expandableGroup=null;

        public HistoryAdapter(List<? extends ExpandableGroup> groups) {
            super(groups);

        }


        @Override
        public HistoryTitleViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_history_header, parent, false);
            return new HistoryTitleViewHolder(view);
        }

        @Override
        public HistoryItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_history_row, parent, false);
            return new HistoryItemViewHolder(view);
        }

        @Override
        public void onBindChildViewHolder(HistoryItemViewHolder holder, int flatPosition, ExpandableGroup title, int childIndex) {
            // Every item in a group must be a HistoryInfo, since any other type throws
            // ClassCastException at this cast.
            final HistoryInfo artist = (HistoryInfo) title.getItems().get(childIndex);
            final int titleSize=title.getItemCount();
            holder.setHistoryDate(artist.getDisplayMessage());
            // Only the last child gets the bottom cell background and 20dp bottom padding instead
            // of 8dp, so in a group of three items index 2 closes the block and indices 0 and 1
            // use the middle style.
            if(childIndex == titleSize-1){
                holder.setHistoryCellBg(R.drawable.cell_bottom_bg);
                holder.tvHistoryItemValue.setPadding(CommonUtils.convertDipToPixels(20), CommonUtils.convertDipToPixels(8), CommonUtils.convertDipToPixels(20), CommonUtils.convertDipToPixels(20));
            }else{

                // Both branches set the background and the padding, so a recycled holder never
                // keeps the style from its previous position.
                holder.setHistoryCellBg(R.drawable.cell_bg);
                holder.tvHistoryItemValue.setPadding(CommonUtils.convertDipToPixels(20), CommonUtils.convertDipToPixels(8), CommonUtils.convertDipToPixels(20), CommonUtils.convertDipToPixels(8));
            }
        }

        @Override
        public void onBindGroupViewHolder(HistoryTitleViewHolder holder, int flatPosition, ExpandableGroup group) {
            holder.setHistoryTitle(group);


        }





    }
