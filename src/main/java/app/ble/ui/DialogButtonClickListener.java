/*
 * Handles clicks from the main activity's dialogs, and the which index fixed at construction picks
 * the action. Index 0 disconnects and forgets the saved device. Index 1 disconnects and then
 * either rescans or warns that Bluetooth is off. Index 2 stops scanning and cancels a pending
 * connect, and any other value closes the permission dialog. Each branch ends by dismissing its
 * own dialog field. An unset dialog or view model field throws
 * UninitializedPropertyAccessException instead.
 */
package app.ble.ui;

import android.app.Dialog;
import android.view.View;

import com.evvedor.ahf.R;
import com.evvedor.ahf.service.BleService;
import com.evvedor.ahf.view.MainActivity;

import app.bluetooth.BluetoothUtil;
import app.bluetooth.DialogShowListener;
import app.dialog.MessageDialog;
import ble.ScanViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class DialogButtonClickListener implements View.OnClickListener {
/**
 * Picks the branch in onClick; any value other than 0, 1 or 2, negatives included, goes to the
 * default branch.
 */
private final int which;
private final MainActivity activity;

public DialogButtonClickListener(int which, MainActivity activity) {
    this.which = which;
    this.activity = activity;
}
@Override public final void onClick(View view) {
    switch (which) {
        case 0:
            MainActivity mainActivity = this.activity;
            Intrinsics.checkNotNullParameter(mainActivity, "this$0");
            BleService service = mainActivity.service;
            if (service != null) {
                // A null service skips the disconnect, but the saved address is still cleared to
                // the empty string, which ScanResultHandler treats as no device chosen.
                service.disconnect();
            }
            mainActivity.getSettingPrefs().setDeviceAddress("");
            Dialog dialog = mainActivity.disconnectDialog;
            if (dialog != null) {
                dialog.dismiss();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("disconnectDialog");
                throw null;
            }
            break;
        case 1:
            MainActivity mainActivity2 = this.activity;
            Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
            BleService service2 = mainActivity2.service;
            // Unlike case 0, this branch needs a bound service and throws when service is null.
            Intrinsics.checkNotNull(service2);
            service2.disconnect();
            Dialog dialog2 = mainActivity2.connectionLostDialog;
            if (dialog2 != null) {
                dialog2.dismiss();
                // The saved address is left as it is here, unlike cases 0 and 2.
                if (BluetoothUtil.isBluetoothEnabled(mainActivity2)) {
                    mainActivity2.scanAndConnect();
                } else {
                    String bt_turn_off = mainActivity2.getString(R.string.bt_turn_off);
                    Intrinsics.checkNotNullExpressionValue(bt_turn_off, "getString(R.string.bt_turn_off)");
                    MessageDialog messageDialog = new MessageDialog(mainActivity2);
                    messageDialog.message = bt_turn_off;
                    messageDialog.setOnShowListener(new DialogShowListener(messageDialog));
                    messageDialog.show();
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("connectionLostDialog");
                throw null;
            }
            break;
        case 2:
            MainActivity mainActivity3 = this.activity;
            Intrinsics.checkNotNullParameter(mainActivity3, "this$0");
            ScanViewModel scanViewModel = mainActivity3.btDeviceListViewModel;
            if (scanViewModel != null) {
                // The scan is stopped before the address is cleared below, because with an empty
                // saved address ScanResultHandler would connect to whatever device a further
                // result reports.
                scanViewModel.setScanning(false, mainActivity3.getBleScanner());
                BleService service3 = mainActivity3.service;
                if (service3 != null) {
                    service3.disconnect();
                }
                mainActivity3.getSettingPrefs().setDeviceAddress("");
                // Reset here and in the default branch, as ScanResultHandler does when a connect
                // fails with no saved device.
                mainActivity3.connectRequested = false;
                Dialog dialog3 = mainActivity3.connectDialog;
                if (dialog3 != null) {
                    dialog3.dismiss();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("connectDialog");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("btDeviceListViewModel");
                throw null;
            }
            break;
        default:
            MainActivity mainActivity4 = this.activity;
            Intrinsics.checkNotNullParameter(mainActivity4, "this$0");
            Dialog dialog4 = mainActivity4.permissionDialog;
            if (dialog4 != null) {
                dialog4.dismiss();
                mainActivity4.connectRequested = false;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("permissionDialog");
                throw null;
            }
            break;
    }
}
}
