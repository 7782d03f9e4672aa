/*
 * Reacts to integer Bluetooth status codes by updating MainActivity's connection state and
 * dialogs. Codes 6, 2 and 3 end the link and either reconnect or mark it lost, 1 dismisses the
 * connection-lost dialog, 5 only marks it disconnected, and 4 marks it connected and may announce
 * it. Null and any other code change nothing. Each path that changes the link writes bleConnected
 * and calls setConnectedState with the same value, so the flag and the displayed state stay in
 * step.
 */
package app.ble.ui;

import android.app.Dialog;
import android.util.Log;

import com.evvedor.ahf.R;
import com.evvedor.ahf.view.MainActivity;
import app.dialog.MessageDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import app.bluetooth.BluetoothUtil;
import app.bluetooth.DialogShowListener;
import util.AppState;

public final class BtStatusHandler extends Lambda implements Function1 {
    public final MainActivity activity;

    public BtStatusHandler(MainActivity mainActivity) {
        super(1);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object o) {
        // The cast lets a null status through, but every comparison below checks for null first,
        // so null falls out of all branches and the method just returns Unit.
        Integer status = (Integer) o;
        Log.d("TAG", "BT status --> " + status + " ; needToReconnect ->" + this.activity.needToReconnect);
        // Statuses 6, 2 and 3 all end the current connection
        if ((status != null && status.intValue() == 6) || (status != null && status.intValue() == 2) || (status != null && status.intValue() == 3)) {
            MainActivity mainActivity = this.activity;
            // The needToReconnect flag is cleared before the reconnect starts, so a later drop takes
            // the other branch instead of reconnecting again.
            if (mainActivity.needToReconnect) {
                mainActivity.needToReconnect = false;
                mainActivity.bleConnected = false;
                mainActivity.setConnectedState(false);
                // The disconnected state is also persisted, so the stored preference already
                // matches bleConnected before any rescan begins.
                this.activity.getSettingPrefs().saveBleConnected(false);
                // With the adapter on, a new scan and connect starts at once; with it off, a
                // message dialog shows the bt_turn_off text instead and nothing rescans.
                if (BluetoothUtil.isBluetoothEnabled(this.activity)) {
                    this.activity.scanAndConnect();
                } else {
                    MainActivity mainActivity2 = this.activity;
                    String string = mainActivity2.getString(R.string.bt_turn_off);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.bt_turn_off)");
                    MessageDialog messageDialog = new MessageDialog(mainActivity2);
                    messageDialog.message = string;
                    messageDialog.setOnShowListener(new DialogShowListener(messageDialog));
                    messageDialog.show();
                }
            } else {
                // When AppState.isInBackground is set, the drop is handled silently: no dialog, just an
                // immediate rescan.
                if (AppState.isInBackground) {
                    Log.d("TAG", "isReturnFromBackground");
                    this.activity.getSettingPrefs().saveBleConnected(false);
                    MainActivity mainActivity3 = this.activity;
                    mainActivity3.bleConnected = false;
                    mainActivity3.setConnectedState(false);
                    this.activity.scanAndConnect();
                } else {
                    // The connection-lost dialog appears only if the link was up, so a second end
                    // status that arrives after bleConnected is already false shows no further
                    // dialog.
                    if (mainActivity.bleConnected) {
                        mainActivity.showConnectionLostDialog(mainActivity);
                    }
                    MainActivity mainActivity5 = this.activity;
                    mainActivity5.bleConnected = false;
                    mainActivity5.setConnectedState(false);
                }
            }
        } else if (status != null && status.intValue() == 1) {
            // connectionLostDialog must be set before status 1 arrives: a null value makes the
            // Intrinsics call throw UninitializedPropertyAccessException, so the following throw
            // null is never reached.
            Dialog dialog = this.activity.connectionLostDialog;
            if (dialog == null) {
                Intrinsics.throwUninitializedPropertyAccessException("connectionLostDialog");
                throw null;
            } else if (dialog.isShowing()) {
                Dialog dialog2 = this.activity.connectionLostDialog;
                if (dialog2 != null) {
                    dialog2.dismiss();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("connectionLostDialog");
                    throw null;
                }
            }
        } else if (status != null && status.intValue() == 5) {
            MainActivity mainActivity6 = this.activity;
            mainActivity6.bleConnected = false;
            mainActivity6.setConnectedState(false);
        } else if (status != null && status.intValue() == 4) {
            // The same rule holds for connectDialog, which must be set before status 4; an open
            // connect dialog is closed before the connected state is shown.
            Dialog dialog3 = this.activity.connectDialog;
            if (dialog3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("connectDialog");
                throw null;
            } else if (dialog3.isShowing()) {
                Dialog dialog4 = this.activity.connectDialog;
                if (dialog4 != null) {
                    dialog4.dismiss();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("connectDialog");
                    throw null;
                }
            }
            MainActivity mainActivity7 = this.activity;
            // The connected message is shown only on a change from disconnected, since
            // bleConnected is set true just below, so a repeated status 4 shows no second dialog.
            if (!mainActivity7.bleConnected) {
                String string2 = mainActivity7.getString(R.string.connected);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.connected)");
                // The R.string.connected text is used as a format pattern, with getDeviceName()
                // filling its placeholder.
                String format = String.format(string2, this.activity.getDeviceName());
                Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                MessageDialog messageDialog2 = new MessageDialog(mainActivity7);
                messageDialog2.message = format;
                messageDialog2.setOnShowListener(new DialogShowListener(messageDialog2));
                messageDialog2.show();
            }
            MainActivity mainActivity8 = this.activity;
            // connectRequested is cleared only on this path, once the link is reported up.
            mainActivity8.connectRequested = false;
            mainActivity8.bleConnected = true;
            mainActivity8.setConnectedState(true);
        }
        return Unit.INSTANCE;
    }
}
