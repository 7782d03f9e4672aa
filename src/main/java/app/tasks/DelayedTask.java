package app.tasks;

import android.annotation.SuppressLint;
import android.bluetooth.le.BluetoothLeScanner;

import app.bluetooth.BleScanHandle;

/**
 * Task posted on a scan's handler; kind 3, the one ScanViewModel posts, is the scan timeout: it
 * stops the scan and reports a null result.
 */
public final class DelayedTask implements Runnable {
    public final BleScanHandle bleScan;
    public final int kind;
    public final BluetoothLeScanner bleScanner;

    public DelayedTask(BleScanHandle bleScan, int kind, BluetoothLeScanner bleScanner) {
        this.bleScan = bleScan;
        this.kind = kind;
        this.bleScanner = bleScanner;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void run() {
        bleScan.scanningState.setValue(Boolean.FALSE);
        if (bleScanner != null) {
            bleScanner.stopScan(bleScan.scanCallback);
        }
        bleScan.scanResult.setValue(null);
    }
}
