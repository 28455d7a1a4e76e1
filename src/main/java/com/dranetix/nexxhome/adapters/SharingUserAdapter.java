/*
 * Binds SharingInfo users into item_share_device_user rows, each with a name, an enable toggle and
 * a delete button. Tapping the name opens ShareDeviceUserActivity to edit that existing user. The
 * toggle and the confirmed delete only report the row position to OnSelectSharingListener, with
 * isDelete false or true; the caller changes the data and refreshes the list. The adapter reads
 * the caller's list by reference, so positions and counts follow it directly.
 */
package com.dranetix.nexxhome.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.share.ShareDeviceUserActivity;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.SharingInfo;
import com.dranetix.nexxhome.utils.DialogUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class SharingUserAdapter extends RecyclerView.Adapter<SharingUserAdapter.ViewHolder> {

    private Context context;
    /**
     * Shared with the caller, not copied; positions sent to the listener index into it.
     */
    private ArrayList<SharingInfo> listUsers;
    /**
     * May be null; both callbacks check it before use.
     */
    private OnSelectSharingListener onSelectSharingListener;
    /**
     * Used only as the "deviceName" extra for ShareDeviceUserActivity, along with homeDevice as
     * "selectedDevice".
     */
    private String deviceName;
    private HomeDevice homeDevice;

    public SharingUserAdapter(Context context, ArrayList<SharingInfo> listUsers, String deviceName, HomeDevice homeDevice, OnSelectSharingListener onSelectSharingListener) {
        this.context = context;
        this.listUsers = listUsers;
        this.deviceName = deviceName;
        this.homeDevice = homeDevice;
        this.onSelectSharingListener = onSelectSharingListener;
    }

    @Override
    public int getItemCount() {
        return listUsers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // A non-empty sharing email decides whether a name is shown, but the shown text is the
        // full name. It is underlined by adding the flag to the existing paint flags, and
        // autosized from 12 to 16 sp in 1 sp steps.
        if (!TextUtils.isEmpty(listUsers.get(position).getSharingEmail())) {
            holder.tvUserName.setAutoSizeTextTypeUniformWithConfiguration(12, 16, 1, TypedValue.COMPLEX_UNIT_SP);
            holder.tvUserName.setPaintFlags(holder.tvUserName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.tvUserName.setText(listUsers.get(position).getSharingFullName());
        } else {
            holder.tvUserName.setText("");
        }

        // Attached on every row, even one with an empty name. "isNewUser" false tells the activity
        // this user already exists.
        holder.tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShareDeviceUserActivity.class);
                intent.putExtra("isNewUser", false);
                // SharingInfo is cast to Serializable for the extra, so a non-serializable
                // instance fails only when the name is tapped.
                intent.putExtra("user", (Serializable) listUsers.get(position));
                intent.putExtra("deviceName", deviceName);
                intent.putExtra("selectedDevice", homeDevice);
                context.startActivity(intent);
            }
        });

        // setChecked runs while the previous bind's listener is still attached. The isPressed
        // check below stops this from being reported as a user change.
        holder.toggleShareDevice.setChecked(listUsers.get(position).isIsEnabled());
        holder.toggleShareDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only a touch reaches the listener, which gets the position and false but not
                // isChecked.
                if (compoundButton.isPressed() && onSelectSharingListener != null) {
                    onSelectSharingListener.onSharingSelected(position, false);
                }
            }
        });

        // The delete button only opens a yes or no dialog. Only "yes" reports the bound position
        // with isDelete true, leaving removal to the listener; "no" does nothing.
        holder.btnDeleteUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete user
                DialogUtil.showTwoButtonDialog(context, "", context.getString(R.string.info_delete_user), context.getString(R.string.yes), context.getString(R.string.no), new DialogUtil.OnAlertOptionSelection() {
                    @Override
                    public void onPositiveButtonSelected() {
                        if (onSelectSharingListener != null) {
                            onSelectSharingListener.onSharingSelected(position, true);
                        }
                    }

                    @Override
                    public void onNegativeButtonSelected() {

                    }
                });
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_device_user, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * isDelete is true after a confirmed delete and false after a toggle touch.
     */
    public interface OnSelectSharingListener {
        void onSharingSelected(int position, boolean isDelete);
    }

    /**
     * Static, so it holds no reference to the adapter, only its three child views looked up once
     * at creation.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView tvUserName;
        private ToggleButton toggleShareDevice;
        private Button btnDeleteUser;

        ViewHolder(View view) {
            super(view);
            this.tvUserName = view.findViewById(R.id.tvUserName);
            this.toggleShareDevice = view.findViewById(R.id.toggleShareDevice);
            this.btnDeleteUser = view.findViewById(R.id.btnDeleteUser);
        }
    }
}
