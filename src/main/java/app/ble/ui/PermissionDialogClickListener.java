/*
 * Handles clicks from the main activity's dialogs, and the which index picks the action. Index 0
 * only dismisses the disconnect dialog. Index 1 disconnects the service, clears the saved device
 * address and dismisses the connection-lost dialog. Any other value opens this app's system
 * details page through permissionSettingLauncher and dismisses the permission dialog.
 */
package app.ble.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evvedor.ahf.service.BleService;
import com.evvedor.ahf.view.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionDialogClickListener implements View.OnClickListener {
private final int which;
private final MainActivity activity;

public PermissionDialogClickListener(int which, MainActivity activity) {
    this.which = which;
    this.activity = activity;
}
@Override public final void onClick(View view) {
    switch (which) {
        case 0:
            MainActivity mainActivity = this.activity;
            Intrinsics.checkNotNullParameter(mainActivity, "this$0");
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
            BleService service = mainActivity2.service;
            // Throws if service is null, before the address is cleared or the dialog dismissed.
            Intrinsics.checkNotNull(service);
            service.disconnect();
            mainActivity2.getSettingPrefs().setDeviceAddress("");
            Dialog dialog2 = mainActivity2.connectionLostDialog;
            if (dialog2 != null) {
                dialog2.dismiss();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("connectionLostDialog");
                throw null;
            }
            break;
        default:
            MainActivity mainActivity3 = this.activity;
            Intrinsics.checkNotNullParameter(mainActivity3, "this$0");
            // The package URI built from getPackageName points the details screen at this app
            // itself.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", mainActivity3.getPackageName(), null));
            mainActivity3.permissionSettingLauncher.launch(intent);
            Dialog dialog3 = mainActivity3.permissionDialog;
            if (dialog3 != null) {
                dialog3.dismiss();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("permissionDialog");
                throw null;
            }
    }
}
}
