/*
 * Handles an activity result according to the request kind fixed at construction. Kind 0 is the
 * answer to a request to enable Bluetooth. Any other kind is a result from the settings screen.
 * Neither path returns anything; both write their outcome back into the owning MainActivity,
 * either through its connection flags and connect dialog or through its needToReconnect flag.
 */
package app.ble.ui

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.bluetooth.BluetoothUtil
import app.bluetooth.DialogShowListener
import app.dialog.MessageDialog
import com.evvedor.ahf.R
import com.evvedor.ahf.view.MainActivity

class ActivityResultHandler(
    private val requestKind: Int,
    private val activity: MainActivity) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
            when(requestKind) {
                // Result of the request to enable Bluetooth
                0 -> {
                        Log.d("TAG", "bt resultCode : ${result.resultCode}")
                    // For kind 0 nothing happens when the permission check fails, whatever the
                    // result code; result codes other than OK and CANCELED are ignored too.
                    if (BluetoothUtil.hasBluetoothPermissions(activity)) {
                        if (result.resultCode == Activity.RESULT_OK) {
                            activity.scanAndConnect()
                        } else if (result.resultCode == Activity.RESULT_CANCELED) {
                            // When the user declines, a message dialog tells them Bluetooth is
                            // off, the adapter is switched off and the pending connect request is
                            // dropped.
                            val btTurnOffMsg = activity.getString(R.string.bt_turn_off)
                            val messageDialog = MessageDialog(activity)
                            messageDialog.message = btTurnOffMsg
                            messageDialog.setOnShowListener(DialogShowListener(messageDialog))
                            messageDialog.show()

                            val bluetoothManager = activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                            bluetoothManager.adapter.disable()
                            activity.connectRequested = false
                            // Scanning is stopped only when the connect dialog was still open, so
                            // an already closed dialog leaves the scanning state as it was.
                            if (activity.connectDialog.isShowing) {
                                activity.connectDialog.dismiss()
                                activity.btDeviceListViewModel.setScanning(false, activity.bleScanner)
                            }
                        }
                    }
                }
                // Result of the settings screen
                else -> {
                    if (result.resultCode == Activity.RESULT_OK) {
                        // A missing result intent or extra counts as no reconnect needed. A non-OK
                        // result leaves needToReconnect unchanged.
                        activity.needToReconnect = result.data?.extras?.getBoolean("need_to_reconnect") ?: false
                        Log.d("TAG", "settingResult needToReconnect : ${activity.needToReconnect}")
                    }
                }
            }
        }
}
