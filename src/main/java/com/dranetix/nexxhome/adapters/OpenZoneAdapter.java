/*
 * Lists open zones in a RecyclerView and may append one footer row whose button reports a bypass
 * request through OpenZoneByPassListener. getItemCount decides whether the footer exists, and
 * getItemViewType marks the position just past the last zone as the footer. onCreateViewHolder and
 * onBindViewHolder then use that type to build and fill either a zone cell or the footer. The
 * footer's click handler reads the listener field at click time, so the listener must be set
 * before the button is pressed.
 */
package com.dranetix.nexxhome.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.models.OpenZone;

import java.util.ArrayList;

public class OpenZoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private ArrayList<OpenZone> listDevices;
    private Context context;
    private OpenZoneByPassListener openZoneByPassListener;
    /**
     * View type of the footer row; zone rows use the default type from the superclass, which is 0.
     */
    private static final int FOOTER_VIEW = 1;
    private boolean isFooterVisible=true;

    public OpenZoneAdapter(Context context, ArrayList<OpenZone> listDevices) {
        this.context = context;
        this.listDevices = listDevices;
    }
    public Context getContext() {
        return  context;
    }

    @Override
    public int getItemCount() {

        // A null list gives 0 rows. One to three zones with the footer visible give size plus one,
        // for example 2 zones give 3 rows. An empty list with the footer visible falls through to
        // the final 0. Four or more zones, or a hidden footer, give exactly size rows with no
        // footer.
        if (listDevices == null)
            return 0;
        else if (listDevices.size() <= 3 && isFooterVisible) {

            if (listDevices.size() > 0) {
                return listDevices.size() + 1;
            }
        } else {
            return listDevices.size();
        }
        return 0;

    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at position equal to size, which exists only when getItemCount added the
        // extra row; with four zones, positions run 0 to 3, so position 4 is never asked for.
        if (position == listDevices.size() && isFooterVisible)
            return FOOTER_VIEW;
        return super.getItemViewType(position);
    }


    /*
    * View Holder for the assigned Zones
    * */
    static class OpenZoneHolder extends RecyclerView.ViewHolder {

        TextView zoneName,zoneStatus,openDateTime;

        OpenZoneHolder(@NonNull View itemView) {
            super(itemView);

            zoneName = (TextView) itemView.findViewById(R.id.tvZoneName);
            zoneStatus = (TextView) itemView.findViewById(R.id.tvZoneStatus);
            openDateTime=(TextView) itemView.findViewById(R.id.tvOpenDateTime);
        }
    }


    /**
     * Footer View Holder
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        Button bypassButton;

        FooterViewHolder(View itemView) {
            super(itemView);
            this.bypassButton=(Button)itemView.findViewById(R.id.btnByPass);
            bypassButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is looked up when the button is clicked, so it must be non-null
                    // by then or this call throws NullPointerException.
                    openZoneByPassListener.onBypass();
                }
            });
        }

    }



    public ArrayList<OpenZone> getListDevices() {
        return listDevices;
    }

    public OpenZoneByPassListener getOpenZoneByPassListener() {
        return openZoneByPassListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Footer holders need no binding because their click handler is attached in their
        // constructor.
        if(holder instanceof  OpenZoneHolder) {

            // The position indexes the zone list directly, because the footer, when present, is
            // always the last row.
            OpenZone zone = listDevices.get(position);
            OpenZoneHolder openZoneHolder=(OpenZoneHolder) holder;


            openZoneHolder.zoneName.setText(zone.getZoneName());
            openZoneHolder.openDateTime.setText(zone.getLastDetectionDateTime());

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView;
        if (viewType == FOOTER_VIEW) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_openzone, parent, false);
            return new FooterViewHolder(itemView);
        }

        itemView = LayoutInflater.from(context).inflate(R.layout.cell_open_zone, parent, false);

        return new OpenZoneHolder(itemView);
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * Only stores the flag; getItemCount and getItemViewType read it on their next call.
     */
    public void setFooterVisible(boolean footerVisible) {
        isFooterVisible = footerVisible;
    }



    public void setListDevices(ArrayList<OpenZone> listDevices) {
        this.listDevices = listDevices;
    }

    public void setOpenZoneByPassListener(OpenZoneByPassListener openZoneByPassListener) {
        this.openZoneByPassListener = openZoneByPassListener;
    }

    /**
     * Callback invoked by the footer's bypass button.
     */
    public interface OpenZoneByPassListener {
        void onBypass();
    }
}
