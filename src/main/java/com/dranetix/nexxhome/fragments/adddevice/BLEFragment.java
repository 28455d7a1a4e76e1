/*
 * Scans for Bluetooth LE devices through the BLEManager in the public manager field and lists the
 * devices found by name. Tapping a row stops the scan, passes the manager and the device to the
 * listener, and pops this fragment off the back stack. With a non-empty connectionInfo argument,
 * only the device whose name matches it is listed, and the Start/Stop and Cancel controls are
 * hidden. Without it, each new name not in NexxHomeApplication.bleDeviceList is listed. blueList
 * backs the adapter and stringArrayList records names already shown. manager has to be assigned
 * before onActivityCreated, because the scan starts there.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.utils.BLEManager;
import com.dranetix.nexxhome.utils.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BLEFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BLEFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Supplied only through setmListener, since onAttach does not take it from the host; onDetach
     * clears it.
     */
    private OnBLEDeviceSelectListemer mListener;
    /**
     * Request code for the system enable-Bluetooth screen; onActivityResult starts the scan when
     * it returns with this code.
     */
    private static final int ENABLE_BT_REQ = 0;

    public String prefix;
    /**
     * Adapter rows: each map holds the device name under "title", shown in tvHistoryItemValue, and
     * the BluetoothDevice under "device" for the item click handler.
     */
    public ArrayList<HashMap<String, Object>> blueList = new ArrayList<HashMap<String, Object>>();

    ListView deviceList;
    SimpleAdapter deviceAdapter;
    RelativeLayout containerLayout;
    /**
     * True from startScan until a stop. The Start/Stop toggle and onDetach read it to decide
     * whether to stop the manager.
     */
    boolean isScanning = false;
    public BLEManager manager;
    /**
     * Empty means open scanning. A non-empty value from the "connectionInfo" argument names the
     * single device to list.
     */
    public String connectionInfo = "";

    /**
     * Names already listed, so a device the scan reports again is not added twice; two devices
     * with the same name show as one row.
     */
    public ArrayList<String> stringArrayList = new ArrayList<String>();

    public BLEFragment() {
        // Required empty public constructor
    }

    /**
     * Returns false when the phone has no Bluetooth adapter or the adapter is switched off.
     */
    private boolean isBLEEnabled() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        return (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled());
    }

    /**
     * Only reports missing BLE support with a snack bar; it returns nothing and does not stop the
     * flow.
     */
    private void isBLESupported() {
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            DialogUtil.showErrorSnackBar(getActivity(), containerLayout, getString(R.string.no_ble));
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BLEFragment.
     */
    public static BLEFragment newInstance(String param1, String param2) {
        BLEFragment fragment = new BLEFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks the system to turn Bluetooth on; the answer arrives in onActivityResult under
     * ENABLE_BT_REQ.
     */
    private void showBLEDialog() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, ENABLE_BT_REQ);
    }

    /**
     * Installs the scan callback and then starts the manager. blueList and stringArrayList are not
     * cleared, so after a restart earlier rows stay and the name check stops them being added
     * again.
     */
    void startScan() {
        isScanning = true;
        manager.setOnDeviceScan(new BLEManager.OnDeviceScan() {
            @Override
            public void onDeviceFound(BluetoothDevice device) {
                if (device != null) {
                    // Targeted mode adds the device only if it is not listed yet, connectionInfo
                    // is in bleDeviceList, and the name matches ignoring case. For example, a
                    // target "ABC" lists a device named "abc" once.
                    if (connectionInfo != null && !connectionInfo.isEmpty()) {
                        if (!stringArrayList.contains(device.getName()) && NexxHomeApplication.bleDeviceList.contains(connectionInfo)) {
                            if(connectionInfo.equalsIgnoreCase(device.getName())) {
                                HashMap<String, Object> itemHashMap = new HashMap<>();
                                itemHashMap.put("title", device.getName());
                                itemHashMap.put("device", device);
                                blueList.add(itemHashMap);
                                deviceAdapter.notifyDataSetChanged();
                                stringArrayList.add(device.getName());
                            }
                        }
                    } else if (!stringArrayList.contains(device.getName()) && !NexxHomeApplication.bleDeviceList.contains(device.getName())) {
                        stringArrayList.add(device.getName());
                        HashMap<String, Object> itemHashMap = new HashMap<>();
                        itemHashMap.put("title", device.getName());
                        itemHashMap.put("device", device);
                        blueList.add(itemHashMap);
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScanFailed(String failMessage) {

            }
        });

        manager.startScan(0);
    }

    /**
     * Binds the list to blueList, reads connectionInfo, and wires the row, Cancel and Start/Stop
     * handlers. Then it scans at once if Bluetooth is on, or asks the user to turn it on.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        containerLayout = getView().findViewById(R.id.container);
        deviceList = getView().findViewById(R.id.listViewDevices);
        deviceAdapter = new SimpleAdapter(getActivity(), blueList, R.layout.item_history_row, new String[]{"title"}, new int[]{R.id.tvHistoryItemValue});
        deviceList.setAdapter(deviceAdapter);

        // Without an argument bundle, connectionInfo keeps its empty default. A missing key gives
        // null, which the next check treats like empty.
        if (getArguments() != null) {
            connectionInfo = getArguments().getString("connectionInfo");
        }

        // With the controls hidden, only choosing a row or leaving the screen ends a targeted
        // scan.
        if (connectionInfo != null && !connectionInfo.isEmpty()) {
            ((TextView) getView().findViewById(R.id.tvAccountSave)).setVisibility(View.GONE);
            ((TextView) getView().findViewById(R.id.tvAccountCancel)).setVisibility(View.GONE);
        }

        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops the scan before reporting so no rows are added after the choice, then
                // closes this fragment.
                isScanning = false;
                manager.stopScan();
                HashMap<String, Object> selectedDev = blueList.get(position);
                mListener.onSelect(manager, (BluetoothDevice) selectedDev.get("device"));
                getFragmentManager().popBackStack();
            }
        });

        ((TextView) getView().findViewById(R.id.tvAccountCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isScanning = false;
                manager.stopScan();
                // Cancel reports a null device, so the listener can tell that nothing was chosen.
                mListener.onSelect(manager, null);
                getFragmentManager().popBackStack();
            }
        });

        ((TextView) getView().findViewById(R.id.tvAccountSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles both the scan and the label: "Stop" shows while scanning and "Start"
                // while stopped.
                if (isScanning) {
                    isScanning = false;
                    ((TextView) getView().findViewById(R.id.tvAccountSave)).setText("Start");
                    manager.stopScan();
                } else {
                    ((TextView) getView().findViewById(R.id.tvAccountSave)).setText("Stop");
                    startScan();
                }
            }
        });

        ((TextView) getView().findViewById(R.id.tvAccountSave)).setText("Stop");

        // The label was already set to "Stop" because a scan starts either now or after the enable
        // request returns.
        if (isBLEEnabled()) {
            startScan();
        } else {
            showBLEDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so the scan starts whether or not the user turned Bluetooth
        // on.
        if (requestCode == ENABLE_BT_REQ) {
            startScan();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void setmListener(OnBLEDeviceSelectListemer mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ble, container, false);
    }

    /**
     * Clears the listener and stops a running scan so no rows are added after the fragment is
     * detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (isScanning) {
            isScanning = false;
            manager.stopScan();
        }
    }

    public void onButtonPressed(Uri uri) {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * device is null when the user cancels; bleManager is the manager that ran the scan.
     */
    public interface OnBLEDeviceSelectListemer {
        void onSelect(BLEManager bleManager, BluetoothDevice device);
    }
}
