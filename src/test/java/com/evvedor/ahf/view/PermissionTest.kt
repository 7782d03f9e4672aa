/*
 * Starts MainActivity with Bluetooth off and checks the order of requests. On the first start the
 * screen asks for the runtime Bluetooth permissions, then asks the system to enable Bluetooth once
 * they are granted. On later starts, with first_start_app false, it shows a permission dialog that
 * leads to the app's settings page instead. The tests also check that closing that dialog or
 * refusing the enable request drops the pending connect request, and that accepting it shows the
 * connect dialog and starts a scan.
 */
package com.evvedor.ahf.view

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.TextView
import app.bluetooth.BluetoothUtil
import app.dialog.MessageDialog
import com.evvedor.ahf.R
import com.evvedor.ahf.TestHost
import com.evvedor.ahf.TestTouch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    @Before
    fun bluetoothOff() {
        // Every test begins with Bluetooth off, the service bound and the app in front, so
        // starting the screen goes through the permission and enable steps.
        TestHost.bluetooth(false)
        TestHost.bindService()
        TestHost.onTop()
    }

    private fun start() = TestHost.start(MainActivity::class.java)

    @Test
    fun firstStartRequestsTheBluetoothPermissionsThenBluetoothItself() {
        val activity = start()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(BluetoothUtil.BLUETOOTH_PERMISSIONS, request.requestedPermissions)

        // The permissions are granted in TestHost before the result is reported, so the follow-up
        // check finds them held.
        TestHost.grantBluetooth()
        val granted = IntArray(2) { PackageManager.PERMISSION_GRANTED }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun deniedPermissionsAskForNothingMore() {
        val activity = start()
        val request = shadowOf(activity).lastRequestedPermission
        val denied = IntArray(2) { PackageManager.PERMISSION_DENIED }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        // Takes started activities off the queue until none is left, so the check covers every
        // activity the denial may have started.
        val started = generateSequence { shadowOf(activity).nextStartedActivityForResult }
        assertTrue(started.none { it.intent.action == BluetoothAdapter.ACTION_REQUEST_ENABLE })
    }

    @Test
    fun laterStartsShowThePermissionDialogWhoseSettingsButtonOpensTheAppPage() {
        TestHost.prefs.edit().putBoolean("first_start_app", false).commit()
        val activity = start()
        // On a later start no permission request is made; the dialog is shown instead.
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertTrue(activity.permissionDialog.isShowing)
        assertEquals(
            "Allow “AHF Remote” to use Bluetooth",
            activity.permissionDialog.findViewById<TextView>(R.id.tv_title)!!.text.toString()
        )

        activity.permissionDialog.findViewById<TextView>(R.id.tv_confirm)!!.performClick()
        assertFalse(activity.permissionDialog.isShowing)
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent points at the app's own package through a package: URI.
        assertEquals("package:com.evvedor.ahf", settings.dataString)

        // Back from the app page with the permissions granted: Bluetooth is still off.
        TestHost.grantBluetooth()
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun closeOnThePermissionDialogDropsTheConnectRequest() {
        TestHost.prefs.edit().putBoolean("first_start_app", false).commit()
        val activity = start()
        activity.permissionDialog.dismiss()
        activity.onTouch(activity.binding.ibConnect, TestTouch.down())
        activity.onTouch(activity.binding.ibConnect, TestTouch.up())
        // The press is remembered even though the permission dialog opens instead of a scan.
        assertTrue(activity.connectRequested)
        assertTrue(activity.permissionDialog.isShowing)

        activity.permissionDialog.findViewById<TextView>(R.id.tv_cancel)!!.performClick()
        assertFalse(activity.permissionDialog.isShowing)
        assertFalse(activity.connectRequested)
    }

    @Test
    fun theEnableRequestScansWhenAcceptedAndReportsBluetoothOffWhenRefused() {
        TestHost.grantBluetooth()
        val activity = start()
        activity.onTouch(activity.binding.ibConnect, TestTouch.down())
        activity.onTouch(activity.binding.ibConnect, TestTouch.up())
        // With the permissions already granted, the press goes straight to asking the system to
        // enable Bluetooth.
        val enable = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.action)

        // The adapter is switched on before the accepted result arrives, as the system would do
        // after the user agrees.
        TestHost.bluetooth(true)
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null)
        assertTrue(activity.connectDialog.isShowing)
        assertEquals(1, shadowOf(TestHost.adapter.bluetoothLeScanner).scanCallbacks.size)

        // A refused result shows the Bluetooth-off message and clears the connect request and the
        // dialog left from the accepted one.
        shadowOf(activity).receiveResult(enable, Activity.RESULT_CANCELED, null)
        assertEquals("Bluetooth is turned off.", (ShadowDialog.getLatestDialog() as MessageDialog).message)
        assertFalse(TestHost.adapter.isEnabled)
        assertFalse(activity.connectRequested)
        assertFalse(activity.connectDialog.isShowing)
    }
}
