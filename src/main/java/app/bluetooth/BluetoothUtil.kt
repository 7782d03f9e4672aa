/*
 * Bluetooth checks that activities need before scanning, with @JvmStatic and @JvmField exposing
 * them to Java as plain statics. One check picks which runtime permissions to test by API level;
 * the other reports whether Bluetooth LE is present and switched on.
 */
package app.bluetooth

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object BluetoothUtil {
    @JvmField
    val LOCATION_PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
    )
    @JvmField
    val BLUETOOTH_PERMISSIONS = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

    @JvmStatic
    fun hasBluetoothPermissions(activity: Activity): Boolean {
        // On Android 12 (API S) and later both the scan and connect permissions must be granted;
        // earlier versions instead need both location permissions. This matches the two arrays
        // above.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activity.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                    activity.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        } else {
            activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }
    }

    @JvmStatic
    fun isBluetoothEnabled(activity: Activity): Boolean {
        val bluetoothManager = activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter

        // A missing adapter and a device without BLE support both give false, so false means
        // either off or unsupported.
        if (bluetoothAdapter == null
            || !activity.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        ) {
            return false
        }

        return bluetoothAdapter.isEnabled
    }
}
