/*
 * Shows a list of Subscription records as rows with a title, a description and action text, plus
 * effective and term dates that are visible only for subscribed items. Each row's help icon opens
 * a detail dialog with the item's description. Each row's button reports the row position to a
 * single registered listener as a subscribe or unsubscribe request, chosen by the item's current
 * isSubscribed flag. The adapter never changes the data itself, so the listener's owner must
 * update the list and refresh the adapter before the button flips.
 */
package com.dranetix.nexxhome.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.models.Subscription;
import com.dranetix.nexxhome.utils.DialogUtil;

import java.util.ArrayList;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.ViewHolderSubs> {

    /**
     * Used only to show the help dialog; row layouts are inflated from the parent view's context
     * instead.
     */
    private Context context;
    /**
     * The caller's list is kept, not copied, so row count and binding always read its current
     * contents.
     */
    private ArrayList<Subscription> subscriptionArrayList;


    /**
     * Both callbacks receive the adapter position of the tapped row, and the listener looks up the
     * item itself.
     */
    public interface OnSubscribeOrUnsubscribeListner {
        void onSubscribe(int position);
        void onUnSubscribe(int position);
    }
    /**
     * Optional; while it is null, button taps do nothing.
     */
    OnSubscribeOrUnsubscribeListner subscriptionListener;
    public SubscriptionAdapter(Context context, ArrayList<Subscription> listDevice) {
        this.context = context;
        this.subscriptionArrayList = listDevice;
    }

    @Override
    public int getItemCount() {

        return subscriptionArrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderSubs holder, int position) {
        Subscription model = subscriptionArrayList.get(position);
        holder.titleView.setText(model.getSubscriptionProductName());
        holder.descriptionView.setText(model.getDescription());
        holder.actionDescriptionView.setText(model.getActionDescription());
        holder.effectiveDateView.setText("Effective Date: " + model.getEffectiveDate());
        holder.expireDateView.setText("Term Date: " + model.getExpireDate());

        // The click handlers created below read the row position back from these tags at click
        // time.
        holder.subscribeButton.setTag(position);
        holder.helpImageView.setTag(position);
        holder.helpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-fetches the item by the tagged position, so the dialog shows the list's
                // current description for that row.
                int position = (Integer)view.getTag();
                Subscription model1 = subscriptionArrayList.get(position);
                String message = model1.getDescription();
                DialogUtil.showOkButtonDialog(context, "Ok", "Detail", message);
            }
        });
        holder.subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (Integer)view.getTag();
                Subscription model2 = subscriptionArrayList.get(position);
                // A subscribed item's button means cancel, so it reports onUnSubscribe; any other
                // item reports onSubscribe.
                if(model2.isSubscribed() == true) {
                    // unsubscribe
                    if (subscriptionListener != null) {
                        subscriptionListener.onUnSubscribe(position);
                    }
                } else {
                    // subscribe
                    if (subscriptionListener != null) {
                        subscriptionListener.onSubscribe(position);
                    }
                }
            }
        });
        // Recycled rows keep whatever state they were last bound with, so both branches set
        // visibility, text and background explicitly. INVISIBLE rather than GONE keeps the date
        // space, so row height does not change with the subscription state.
        if (model.isSubscribed() == true) {
            holder.effectiveDateView.setVisibility(View.VISIBLE);
            holder.expireDateView.setVisibility(View.VISIBLE);
            holder.subscribeButton.setText("Cancel");
            holder.subscribeButton.setBackgroundResource(R.drawable.gray_btn_back);
        } else {
            holder.effectiveDateView.setVisibility(View.INVISIBLE);
            holder.expireDateView.setVisibility(View.INVISIBLE);
            holder.subscribeButton.setText("Subscribe");
            holder.subscribeButton.setBackgroundResource(R.drawable.blue_btn_back);
        }
    }

    @NonNull
    @Override
    public ViewHolderSubs onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view itself.
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_subscription, parent, false);

        return new ViewHolderSubs(v1);
    }
    /**
     * Looks up each child view once per inflated row, so binding does not repeat findViewById.
     */
    class ViewHolderSubs extends RecyclerView.ViewHolder
    {
        TextView titleView;
        TextView descriptionView;
        TextView actionDescriptionView;
        TextView effectiveDateView;
        TextView expireDateView;
        ImageView helpImageView;
        Button subscribeButton;

        ViewHolderSubs(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textViewTitle);
            descriptionView = (TextView) itemView.findViewById(R.id.textViewDescription);
            actionDescriptionView = (TextView) itemView.findViewById(R.id.textViewActionDescription);
            effectiveDateView = (TextView) itemView.findViewById(R.id.textViewEffectiveDate);
            expireDateView = (TextView) itemView.findViewById(R.id.textViewExpireDate);
            helpImageView = (ImageView) itemView.findViewById(R.id.imgHelpSubs);
            subscribeButton = (Button) itemView.findViewById(R.id.btnSubscribe);
        }
    }

    /**
     * Replaces any previous listener; passing null makes button taps do nothing.
     */
    public void setOnSubscribeOrUnsubscribeListner(OnSubscribeOrUnsubscribeListner onSubscribeOrUnsubscribeListner) {
        subscriptionListener = onSubscribeOrUnsubscribeListner;
    }
}
