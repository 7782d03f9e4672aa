/*
 * Maps each broadcast action from BleService onto one of four live-data fields for observers.
 * Connection events become numeric codes in connectionState, and data broadcasts carry their bytes
 * into receivedData. setValue is used, so onReceive has to run on the main thread, which is where
 * a receiver registered without a handler is called.
 */
package ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.MutableLiveData;

import com.evvedor.ahf.service.BleService;

/**
 * Turns BleService's broadcasts into live data. connectionState: 1 connected, 2 disconnected,
 * 3 failed, 4 services ready (connection complete), 5 disconnected on request, 6 out of range.
 */
public final class GattUpdateReceiver extends BroadcastReceiver {
    public final BleService service;
    public final MutableLiveData<String> address = new MutableLiveData<>();
    public final MutableLiveData<Boolean> servicesReady = new MutableLiveData<>();
    public final MutableLiveData<byte[]> receivedData = new MutableLiveData<>();
    public final MutableLiveData<Integer> connectionState = new MutableLiveData<>();

    public GattUpdateReceiver(BleService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case BleService.ACTION_GATT_CONNECTED:
                // The address is set before the state, so an observer reacting to state 1 already
                // sees the new address.
                address.setValue(intent.getStringExtra(BleService.EXTRA_ADDRESS));
                connectionState.setValue(1);
                break;
            case BleService.ACTION_GATT_DISCONNECTED:
                connectionState.setValue(2);
                break;
            case BleService.ACTION_GATT_FAIL:
                connectionState.setValue(3);
                break;
            case BleService.ACTION_GATT_SERVICES_DISCOVERED:
                // Only this receiver sets servicesReady, always to true, and it does not reset it
                // on any disconnect code.
                servicesReady.setValue(true);
                connectionState.setValue(4);
                break;
            case BleService.ACTION_DO_DISCONNECTED:
                connectionState.setValue(5);
                break;
            case BleService.ACTION_OUT_OF_RANGE_DISCONNECTED:
                connectionState.setValue(6);
                break;
            // Both data actions share one path; a broadcast without the extra sets receivedData to
            // null.
            case BleService.ACTION_DATA_AVAILABLE:
            case BleService.ACTION_EXTRA_DATA:
                receivedData.setValue(intent.getByteArrayExtra(BleService.EXTRA_DATA));
                break;
            // Unknown actions leave every field unchanged.
            default:
                break;
        }
    }
}
