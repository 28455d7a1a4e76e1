/*
 * Lists Zone records as editable rows, each with a fixed zone-number label, a name field and a
 * notification toggle. Edits are written straight into the Zone objects in the caller's list:
 * zoneNameWatcher stores typed names, and the toggle handler stores the notification flag. Name
 * edits and toggle taps each notify an optional OnZoneListChanged listener. getListZone returns
 * that same list, so the caller can read the edited values back, for example to save them.
 */
package com.dranetix.nexxhome.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.models.Zone;

import java.util.ArrayList;

public class ZoneAdapter extends RecyclerView.Adapter<ZoneAdapter.ZoneViewHolder> {

    /**
     * The initializer is replaced by the constructor argument, so the caller's list is the one
     * edited in place.
     */
    private ArrayList<Zone> listZone = new ArrayList<>();
    private Context context;
    private OnZoneListChanged onZoneListChanged;

    public ZoneAdapter (Context context, ArrayList<Zone> listZone) {
        this.listZone = listZone;
        this.context = context;
    }

    /**
     * Signals a user edit without saying which zone or field changed; the receiver rereads
     * getListZone.
     */
    public interface OnZoneListChanged {
        void onChange();
    }

    @Override
    public int getItemCount() {

        return listZone.size();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Zone> getListZone() { return listZone; }

    @Override
    public void onBindViewHolder(@NonNull final ZoneViewHolder holder, int position) {

        final Zone model = listZone.get(position);
        holder.textViewZoneNumber.setText("Zone " + model.getZoneNumber());
        // setTextSilently detaches zoneNameWatcher while the model's name is written, so binding
        // does not write that same name back into the list.
        holder.setTextSilently(model.getZoneName());
        // Shows the default label when the stored name is empty; for example, zone number 3 gives
        // the hint "Zone 3".
        holder.editTextZoneName.setHint("Zone " + model.getZoneNumber());
        // zoneNameWatcher reads this tag to find which Zone to update, so the tag must be set to
        // the current position on every bind.
        holder.editTextZoneName.setTag(position);
        // Detaches the watcher from this holder's previous bind before a new one is made, so a
        // recycled field carries one change-notifying watcher rather than one per bind.
        holder.editTextZoneName.removeTextChangedListener(holder.nameChangeWatcher);
        holder.nameChangeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (onZoneListChanged != null) {
                    onZoneListChanged.onChange();
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        holder.editTextZoneName.addTextChangedListener(holder.nameChangeWatcher);
        // setChecked runs while the previous bind's listener is still attached; the isPressed
        // check in the listener set below makes such programmatic changes be ignored.
        holder.toggleButton.setChecked(model.isNotification());
        holder.toggleButton.setTag(position);
        holder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user taps pass this check, because a programmatic setChecked during binding
                // leaves isPressed false.
                if (buttonView.isPressed()) {
                    // Uses the position tagged at bind time to find the Zone to update.
                    int position = (Integer) buttonView.getTag();
                    Zone zoneReference = listZone.get(position);
                    zoneReference.setNotification(isChecked);
                    listZone.set(position, model);
                    // Rebinds all rows after the flag changes.
                    notifyDataSetChanged();
                    if (onZoneListChanged != null) {
                        onZoneListChanged.onChange();
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public ZoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_zones, parent, false);

        return new ZoneViewHolder(v1);
    }
    class ZoneViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewZoneNumber;
        public EditText editTextZoneName;
        public ToggleButton toggleButton;
        /**
         * Rebuilt on every bind and kept here so that the next bind can detach it.
         */
        TextWatcher nameChangeWatcher;
        public ZoneViewHolder (@NonNull View itemView) {
            super(itemView);
            textViewZoneNumber = (TextView) itemView.findViewById(R.id.txtVZoneNumber);
            editTextZoneName = (EditText) itemView.findViewById(R.id.edtZoneName);
            toggleButton = (ToggleButton) itemView.findViewById(R.id.toggleNotification);
        }
        /**
         * Created once per holder and reused across binds; it finds the target Zone from the
         * field's tag at edit time, so it follows the holder to whatever position it is bound to.
         * For example, typing "Garage" into a row tagged 2 sets the name of listZone.get(2) to the
         * full text on each keystroke.
         */
        TextWatcher zoneNameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The tag is null until the holder's first bind, so edits are not stored before
                // then.
                if (editTextZoneName.getTag() != null) {
                    int position = (Integer) editTextZoneName.getTag();
                    Zone zoneReference = listZone.get(position);
                    zoneReference.setZoneName(editTextZoneName.getText().toString());
                    listZone.set(position, zoneReference);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        /**
         * The order matters: if the watcher were re-added before setText, the bound text would be
         * copied into whichever Zone the tag names.
         */
        void setTextSilently(String text) {
            editTextZoneName.removeTextChangedListener(zoneNameWatcher);
            editTextZoneName.setText(text);
            editTextZoneName.addTextChangedListener(zoneNameWatcher);
        }
    }

    /**
     * Replaces any previous listener; passing null stops change notifications.
     */
    public void setOnZoneListChanged(OnZoneListChanged zoneListChanged) {
        onZoneListChanged = zoneListChanged;
    }
}
