/*
 * Handles two kinds of activity results for the main activity, and which picks the kind. Index 0
 * gets a map from permission name to granted flag. If both location permissions or both Bluetooth
 * scan and connect are granted, it closes the permission dialog and, with Bluetooth off and this
 * activity on top, asks the system to enable Bluetooth. Any other index gets a plain
 * ActivityResult and makes the same enable request when the result is canceled, the Bluetooth
 * permissions are held and Bluetooth is off.
 */
package app.ble.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.evvedor.ahf.view.MainActivity;

import java.util.Map;

import app.bluetooth.BluetoothUtil;
import app.text.StringMatcher;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionResultCallback implements ActivityResultCallback {
private final int which;
private final MainActivity activity;

public PermissionResultCallback(int which, MainActivity activity) {
    this.which = which;
    this.activity = activity;
}
@Override public final void onActivityResult(Object obj) {
    switch (which) {
        case 0:
            MainActivity mainActivity = this.activity;
            Map<String, Boolean> permissions = (Map<String, Boolean>) obj;
            Intrinsics.checkNotNullParameter(mainActivity, "this$0");
            // Permissions missing from the map stay false, so a map holding only one pair can pass
            // only through that pair.
            boolean locationGranted = false;
            boolean btPermissionGranted = false;
            boolean locationGranted2 = false;
            boolean btPermissionGranted2 = false;
            for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
                Log.d("TAG", entry.getKey() + " : " + entry.getValue().booleanValue());
                String key = entry.getKey();
                switch (key) {
                    case "android.permission.ACCESS_COARSE_LOCATION":
                        locationGranted = entry.getValue();
                        break;
                    case "android.permission.BLUETOOTH_SCAN":
                        btPermissionGranted = entry.getValue();
                        break;
                    case "android.permission.BLUETOOTH_CONNECT":
                        btPermissionGranted2 = entry.getValue();
                        break;
                    case "android.permission.ACCESS_FINE_LOCATION":
                        locationGranted2 = entry.getValue();
                        break;
                    default:
                        break;
                }
            }
            // Example: coarse and fine location both true, with scan false, passes. Fine location
            // and scan true with the others false fails, because each pair needs both members.
            if (locationGranted && locationGranted2 || btPermissionGranted && btPermissionGranted2) {
                Dialog dialog = mainActivity.permissionDialog;
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        Dialog dialog2 = mainActivity.permissionDialog;
                        if (dialog2 != null) {
                            dialog2.dismiss();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("permissionDialog");
                            throw null;
                        }
                    }
                    // The permissionDialog field must be set even when the dialog is not showing;
                    // an unset field throws before the Bluetooth step.
                    if (!BluetoothUtil.isBluetoothEnabled(mainActivity)) {
                        String topActivityName = mainActivity.getTopActivityName();
                        String localClassName = mainActivity.getLocalClassName();
                        Intrinsics.checkNotNullExpressionValue(localClassName, "this@MainActivity.localClassName");
                        // The enable request is launched only when StringMatcher.contains accepts
                        // the top activity name against this activity's local class name.
                        if (StringMatcher.contains(topActivityName, localClassName)) {
                            mainActivity.enableBluetoothLauncher.launch(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
                        }
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("permissionDialog");
                    throw null;
                }
            }
            break;
        default:
            MainActivity mainActivity2 = this.activity;
            // The cast assumes this instance was registered for a plain activity result, not for a
            // permission request.
            ActivityResult result = (ActivityResult) obj;
            Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
            Log.d("TAG", "appInfoPageResult resultCode : " + result.getResultCode());
            // Permissions are read again from the system, because the result does not carry them.
            if (result.getResultCode() == Activity.RESULT_CANCELED && BluetoothUtil.hasBluetoothPermissions(mainActivity2) && !BluetoothUtil.isBluetoothEnabled(mainActivity2)) {
                String topActivityName = mainActivity2.getTopActivityName();
                String localClassName = mainActivity2.getLocalClassName();
                Intrinsics.checkNotNullExpressionValue(localClassName, "this@MainActivity.localClassName");
                if (StringMatcher.contains(topActivityName, localClassName)) {
                    mainActivity2.enableBluetoothLauncher.launch(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
                }
            }
    }
}
}
