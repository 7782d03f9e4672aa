/*
 * Reacts to each BLE scan result for the main activity, or to a null in place of one. With no
 * saved device address, the first result stops the scan and is added to the scan handle's device
 * list, and the list's first device is connected. With a saved address, only a result for that
 * address stops the scan and connects. A null result is handled as a failure: if the connect
 * dialog is showing it is closed and a message reports either a failed connection or the saved
 * device being out of range.
 */
package app.ble.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import com.evvedor.ahf.R;
import com.evvedor.ahf.service.BleService;
import com.evvedor.ahf.view.MainActivity;


import app.bluetooth.BleScanHandle;
import app.bluetooth.DialogShowListener;
import app.dialog.MessageDialog;
import ble.ScanViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ScanResultHandler extends Lambda implements Function1 {
public final MainActivity activity;

public ScanResultHandler(MainActivity mainActivity) {
    super(1);
    this.activity = mainActivity;
}

@Override public final Object invoke(Object obj) {
    ScanResult scanResult = (ScanResult) obj;
    if (scanResult != null) {
        // An empty saved address accepts any scanned device; the dialog click listeners clear the
        // address to this value.
        if (Intrinsics.areEqual(this.activity.getSettingPrefs().getDeviceAddress(), "")) {
            ScanViewModel scanViewModel = this.activity.btDeviceListViewModel;
            if (scanViewModel != null) {
                scanViewModel.setScanning(false, this.activity.getBleScanner());
                ScanViewModel scanViewModel2 = this.activity.btDeviceListViewModel;
                if (scanViewModel2 != null) {
                    BluetoothDevice device = scanResult.getDevice();
                    Intrinsics.checkNotNullExpressionValue(device, "it.device");
                    BleScanHandle bleScan = scanViewModel2.bleScan;
                    if (bleScan == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("bleScan");
                        throw null;
                    }
                    bleScan.bleDevices.add(device);
                    Log.d("TAG", "device size: " + bleScan.bleDevices.size());
                    Log.d("TAG", "connect bluetoothDevice name : " + scanResult.getDevice().getName() + " ; mac: " + scanResult.getDevice().getAddress());
                    MainActivity mainActivity = this.activity;
                    ScanViewModel scanViewModel3 = mainActivity.btDeviceListViewModel;
                    if (scanViewModel3 != null) {
                        BleScanHandle bleScan2 = scanViewModel3.bleScan;
                        if (bleScan2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("bleScan");
                            throw null;
                        }
                        // The connect target is the list's first entry, which is this result only
                        // when the list was empty before the add above.
                        String address = bleScan2.bleDevices.get(0).getAddress();
                        Intrinsics.checkNotNullExpressionValue(address, "btDeviceListViewModel.getBleDevices()[0].address");
                        mainActivity.deviceAddress = address;
                        BleService bleService = this.activity.service;
                        // Without a bound service the address is still recorded, but no connect is
                        // attempted.
                        if (bleService != null) {
                            MainActivity mainActivity2 = this.activity;
                            bleService.connect(mainActivity2.deviceAddress);
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("btDeviceListViewModel");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("btDeviceListViewModel");
                    throw null;

                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("btDeviceListViewModel");
                throw null;
            }

        } else if (Intrinsics.areEqual(scanResult.getDevice().getAddress(), this.activity.getSettingPrefs().getDeviceAddress())) {
            ScanViewModel scanViewModel4 = this.activity.btDeviceListViewModel;
            if (scanViewModel4 != null) {
                scanViewModel4.setScanning(false, this.activity.getBleScanner());
                MainActivity mainActivity3 = this.activity;
                String address = scanResult.getDevice().getAddress();
                Intrinsics.checkNotNullExpressionValue(address, "it.device.address");
                mainActivity3.deviceAddress = address;
                BleService bleService2 = this.activity.service;
                if (bleService2 != null) {
                    MainActivity mainActivity4 = this.activity;
                    bleService2.connect(mainActivity4.deviceAddress);
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("btDeviceListViewModel");
                throw null;
            }
        }
    } else {
        // Messages appear only while the connect dialog is showing; otherwise a null result has no
        // effect, though an unset connectDialog still throws.
        Dialog dialog = this.activity.connectDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                Dialog dialog2 = this.activity.connectDialog;
                if (dialog2 != null) {
                    dialog2.dismiss();
                    // With no saved device the message reports a failed connection and
                    // connectRequested is reset. With a saved device the message names it and the
                    // saved address is cleared, so the next scan accepts any device.
                    if (Intrinsics.areEqual(this.activity.getSettingPrefs().getDeviceAddress(), "")) {
                        MainActivity mainActivity5 = this.activity;
                        String string = mainActivity5.getString(R.string.connection_failed);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.connection_failed)");
                        MessageDialog messageDialog = new MessageDialog(mainActivity5);
                        messageDialog.message = string;
                        messageDialog.setOnShowListener(new DialogShowListener(messageDialog));
                        messageDialog.show();
                        this.activity.connectRequested = false;
                    } else {
                        MainActivity mainActivity6 = this.activity;
                        String string2 = mainActivity6.getString(R.string.not_in_range);
                        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.not_in_range)");
                        String format = String.format(string2, this.activity.getDeviceName());
                        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                        MessageDialog messageDialog2 = new MessageDialog(mainActivity6);
                        messageDialog2.message = format;
                        messageDialog2.setOnShowListener(new DialogShowListener(messageDialog2));
                        messageDialog2.show();
                        this.activity.getSettingPrefs().setDeviceAddress("");
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("connectDialog");
                    throw null;
                }
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("connectDialog");
            throw null;
        }
    }
    return Unit.INSTANCE;
}
}
