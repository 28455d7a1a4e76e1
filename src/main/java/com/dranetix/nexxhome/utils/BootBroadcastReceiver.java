/*
 * On each broadcast it receives, loads every AutoOpenSetting row and calls startService for
 * ForgroundService once per row with auto-open enabled; if no row is enabled, nothing starts.
 * Calling startService on a service that is already started delivers another start command to the
 * same instance rather than creating a second one.
 */
package com.dranetix.nexxhome.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.dranetix.nexxhome.database.AutoOpenSetting;
import com.dranetix.nexxhome.services.ForgroundService;

import java.util.ArrayList;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ArrayList<AutoOpenSetting> autoOpenSettingArrayList = (ArrayList<AutoOpenSetting>) SQLite
                    .select()
                    .from(AutoOpenSetting.class)
                    .queryList();
            if (autoOpenSettingArrayList.size() > 0) {
                for (AutoOpenSetting auto : autoOpenSettingArrayList) {
                    if (auto.isAutoOpenEnable()) {
                        Intent serviceIntent = new Intent(context, ForgroundService.class);
                        context.startService(serviceIntent);
                    }
                }
            }
        } catch (Exception  e) {
            // Any exception from the query, the list cast or a service start is printed, and the
            // remaining rows are skipped.
            e.printStackTrace();
        }
    }

}
