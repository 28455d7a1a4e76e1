/*
 * Lets the user choose which device a home-screen widget shows. It reads the widget id from the
 * starting intent and fetches the device list into a RecyclerView. When an item is picked, it
 * stores that device as JSON under a key built from the widget id, asks NexxWidget to redraw that
 * one widget, and finishes with RESULT_OK.
 */
package com.dranetix.nexxhome.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.widget.NexxWidget;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.models.DeviceListResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;

import java.util.ArrayList;

import retrofit2.Response;

public class WidgetDeviceListActivity extends AppCompatActivity implements DeviceListAdapter.OnItemSelectListener {

    private RecyclerView recycleDeviceList;
    private ArrayList<HomeDevice> homeDevices = new ArrayList<>();
    private int appWidgetId;
    private DeviceListAdapter adapter;
    private int request = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_device_list);

        // Id of the widget whose device is chosen; without the "widgetId" extra it is 0, and the
        // choice is stored under "WidgetDevice_0".
        appWidgetId = getIntent().getIntExtra("widgetId", 0);
        recycleDeviceList = (RecyclerView) findViewById(R.id.recycleDeviceList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recycleDeviceList.setLayoutManager(layoutManager);

        request = getIntent().getIntExtra("request",0);
        Log.e("Widget","request "+getIntent().getIntExtra("request",0));

        getDeviceList();
    }


    private void getDeviceList() {
        CommonUtils.getLogTIme();


        DeviceApiClient.getDevices(false, new ApiResponse<Response<DeviceListResponse>>() {
            @Override
            public void onSuccess(Response<DeviceListResponse> response) {


                // Only a 200 reply whose body has status 0 fills the list; any other reply, or a
                // failure, leaves it empty.
                if (response.code() == 200) {
                    DeviceListResponse deviceListResponse = response.body();
                    if (deviceListResponse != null && deviceListResponse.getStatus() == 0) {
                        // Cleared first so a repeat load replaces the list rather than appending
                        // to it.
                        homeDevices.clear();
                        homeDevices.addAll(deviceListResponse.getResult());

                        adapter = new DeviceListAdapter(WidgetDeviceListActivity.this, homeDevices);
                        recycleDeviceList.setAdapter(adapter);
                        // The listener is set after the adapter exists, so onItemSelect can only
                        // run once the list is shown.
                        adapter.setOnItemSelectListener(WidgetDeviceListActivity.this);


                    }
                }
            }

            @Override
            public void onFailed(Throwable error) {
            }
        });
    }


    @Override
    public void onItemSelect(HomeDevice device) {
        // The key pairs the device with this widget id, so each widget keeps its own device.
        AppPreference.setStringPreferences("WidgetDevice_" + appWidgetId, new Gson().toJson(device));

        // An explicit APPWIDGET_UPDATE broadcast to NexxWidget that carries only this id makes the
        // provider redraw just this widget with the new choice.
        Intent updateWidget = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE,null, this, NexxWidget.class);
        updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        sendBroadcast(updateWidget);

        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity started from here that returns RESULT_OK closes this screen too.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
