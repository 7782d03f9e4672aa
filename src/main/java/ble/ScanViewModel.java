/*
 * Starts and stops BLE scanning through a BleScanHandle and exposes scan results as LiveData.
 * setScanning flips the handle's scanningState, drives the scanner with the handle's callback, and
 * manages a 30-second timer on the handle's handler; ScanResultHandler feeds scanResult.
 */
package ble;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import app.bluetooth.BleScanHandle;
import app.bluetooth.SettingPrefs;
import app.tasks.DelayedTask;

import kotlin.jvm.internal.Intrinsics;

public final class ScanViewModel extends ViewModel {

    /**
     * Must be assigned before setScanning is called.
     */
    public BleScanHandle bleScan;
    public final MediatorLiveData<ScanResult> scanResult = new MediatorLiveData<>();

    public ScanViewModel(SettingPrefs settingPrefs) {
        Intrinsics.checkNotNullParameter(settingPrefs, "settingPrefs");
        // created but never stored
        new MediatorLiveData<>();
    }

    /**
     * bleScan must be set first, or this throws UninitializedPropertyAccessException. A null
     * scanner still updates the state and the timer.
     */
    public final void setScanning(boolean scanning, BluetoothLeScanner bleScanner) {
        BleScanHandle bleScan = this.bleScan;
        if (bleScan == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bleScan");
            throw null;
        }
        if (scanning) {
            // Each start posts a new DelayedTask to run after 30000 ms, 30 seconds; two starts
            // without a stop leave two pending.
            bleScan.handler.postDelayed(new DelayedTask(bleScan, 3, bleScanner), 30000L);
            bleScan.scanningState.setValue(Boolean.TRUE);
            if (bleScanner != null) {
                bleScanner.startScan(bleScan.scanCallback);
            }
        } else {
            bleScan.scanningState.setValue(Boolean.FALSE);
            if (bleScanner != null) {
                bleScanner.stopScan(bleScan.scanCallback);
            }
            // Clears every callback and message on this handler, which cancels the pending timer
            // when scanning stops early.
            bleScan.handler.removeCallbacksAndMessages(null);
        }
    }
}
