/*
 * Lists alarm models in a RecyclerView with brand name, model number and brand code, and passes a
 * tapped model to the fragment's interaction listener. A model with a negative id is drawn with
 * the footer layout instead of the item layout.
 */
package com.dranetix.nexxhome.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.fragments.adddevice.AlarmModelFragment;
import com.dranetix.nexxhome.models.AlarmModel;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link AlarmModel} and makes a call to the
 * specified {@link AlarmModelFragment.OnListFragmentInteractionListener}.
 */
public class MyAlarmModelRecyclerViewAdapter extends RecyclerView.Adapter<MyAlarmModelRecyclerViewAdapter.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * The caller's list is stored by reference, so later changes to it appear after the usual
     * adapter notify calls.
     */
    private final List<AlarmModel> mValues;
    private final AlarmModelFragment.OnListFragmentInteractionListener mListener;

    public MyAlarmModelRecyclerViewAdapter(List<AlarmModel> items, AlarmModelFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public int getItemViewType(int position) {
       // Returns the literal 1 (TYPE_FOOTER) for a negative model id and 0 (TYPE_ITEM) otherwise,
       // so id -1 gets the footer and id 0 an item.
       return mValues.get(position).getModelId()<0?1:0;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // findViewById returns null when the layout has no lblName, so rows without that view are
        // left unbound and not clickable.
        if (holder.mTitle != null) {
            final AlarmModel alarmModel = mValues.get(position);
            holder.mTitle.setText(alarmModel.getBrandName());
            holder.mModelNumber.setText(alarmModel.getModelNumber());
            holder.mBarCode.setText(alarmModel.getBrandCode());
            // Each bind sets a new listener, replacing the one from the row's earlier use, and a
            // click passes the captured alarmModel on.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the listener that an item has been selected.
                        mListener.onListFragmentInteraction(alarmModel);
                    }
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Any view type other than TYPE_ITEM gets the footer layout.
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_alarmmodel, parent, false);
            return new MyAlarmModelRecyclerViewAdapter.ViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer_alarm_model, parent, false);
            return new MyAlarmModelRecyclerViewAdapter.ViewHolder(view);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitle;
        public final TextView mBarCode;
        /**
         * All three lookups may be null in a layout that lacks the matching id.
         */
        public TextView mModelNumber;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitle = (TextView) view.findViewById(R.id.lblName);
            mBarCode = (TextView) view.findViewById(R.id.lblBrandCode);
            mModelNumber = (TextView) view.findViewById(R.id.lblNumber);
        }
    }
}
