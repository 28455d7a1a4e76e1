/*
 * Holds the views of one child row in the history list: a text view for the entry's message and a
 * RelativeLayout whose background the adapter swaps between cell drawables. Both lookups run once
 * in the constructor, so the setters only touch cached views.
 */
package com.dranetix.nexxhome.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranetix.nexxhome.R;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

class HistoryItemViewHolder extends ChildViewHolder {

        private RelativeLayout rlBgHistoryItem;
        /**
         * Public because the adapter sets its padding directly.
         */
        public TextView tvHistoryItemValue;


        public HistoryItemViewHolder(View itemView) {
            super(itemView);
            tvHistoryItemValue=(TextView)itemView.findViewById(R.id.tvHistoryItemValue);
            rlBgHistoryItem=(RelativeLayout)itemView.findViewById(R.id.rlBgHistoryItem);
        }

    public void setHistoryCellBg(int iReferenceBg) {
       rlBgHistoryItem.setBackgroundResource(iReferenceBg);

        }
    public void setHistoryDate(String date) {
        tvHistoryItemValue.setText(date);
    }




    }
