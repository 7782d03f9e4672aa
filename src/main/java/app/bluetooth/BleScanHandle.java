package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

/**
 * One BLE scan: its callback publishes each result, and its handler runs the scan timeout.
 */
public final class BleScanHandle {
    public final Handler handler;
    public final MutableLiveData<Boolean> scanningState = new MutableLiveData<>(false);
    /**
     * Each device found; null when the scan timed out without one.
     */
    public final MutableLiveData<ScanResult> scanResult = new MutableLiveData<>();
    public final ArrayList<BluetoothDevice> bleDevices = new ArrayList<>();

    public final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            scanResult.setValue(result);
        }
    };

    public BleScanHandle(Handler handler) {
        this.handler = handler;
    }
}
