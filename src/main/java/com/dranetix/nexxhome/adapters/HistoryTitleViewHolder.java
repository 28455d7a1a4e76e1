/*
 * Holds the header row of one history group, which shows the group's title and a toggle icon. The
 * library calls expand and collapse when the group opens or closes, and each call only swaps the
 * icon's background drawable.
 */
package com.dranetix.nexxhome.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetix.nexxhome.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

class HistoryTitleViewHolder extends GroupViewHolder {

        private TextView tvHistoryItemTitle;
        private ImageView ivHistoryHeaderExpand;

        public HistoryTitleViewHolder(View itemView) {
            super(itemView);
            tvHistoryItemTitle = (TextView) itemView.findViewById(R.id.tvHistoryItemTitle);
            ivHistoryHeaderExpand = (ImageView) itemView.findViewById(R.id.ivHistoryHeaderExpand);
        }


        /**
         * An expanded group shows the minus drawable and a collapsed one shows the plus drawable,
         * so the icon always reflects the group's current state.
         */
        @Override
        public void expand() {
            animateExpand();
        }

        @Override
        public void collapse() {
            animateCollapse();
        }

    /**
     * The title comes from the group and is rewritten on each bind, so recycled headers never keep
     * an old title.
     */
    public void setHistoryTitle(ExpandableGroup group) {
        tvHistoryItemTitle.setText(group.getTitle());
    }

        private void animateExpand() {
            ivHistoryHeaderExpand.setBackgroundResource(R.drawable.toggle_minus_btn);
        }

        private void animateCollapse() {
            ivHistoryHeaderExpand.setBackgroundResource(R.drawable.toggle_plus_btn);
        }
    }
