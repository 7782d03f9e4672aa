/*
 * Starts each test with MainActivity connected through TestHost.connect, then ends the link in
 * different ways and checks how the screen reacts. The cases are the disconnect dialog, the
 * Bluetooth-off broadcast, link drops with different codes, a drop while the app is marked as in
 * the background, and a drop after the settings screen asked for a reconnect. The connectState
 * left in btStateControl shows which path ran, and the scans getter shows whether a new scan
 * started. AppState.isInBackground outlives a single test, so the After method restores it.
 */
package com.evvedor.ahf.view

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.widget.TextView
import com.evvedor.ahf.R
import com.evvedor.ahf.TestHost
import com.evvedor.ahf.TestTouch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import util.AppState

@RunWith(RobolectricTestRunner::class)
class ConnectionLossTest {
    private lateinit var activity: MainActivity
    /**
     * Read anew on each access, so its size shows the scans registered at that moment.
     */
    private val scans get() = shadowOf(TestHost.adapter.bluetoothLeScanner).scanCallbacks

    @Before
    fun connect() {
        val controller = TestHost.mainScreen()
        activity = controller.get()
        TestHost.connect(controller)
    }

    @After
    fun foreground() {
        // Undoes the background flag set in
        // linkDropAfterComingBackFromTheBackgroundReconnectsSilently, so later tests start in the
        // foreground.
        AppState.isInBackground = false
    }

    /**
     * Checks three visible signs of a lost link: the connected flag, a disabled control button and
     * the default title.
     */
    private fun assertDisconnected() {
        assertFalse(activity.bleConnected)
        assertFalse(activity.binding.ibCtrl1Up.isEnabled)
        assertEquals("AHF Remote", activity.binding.tvDeviceName.text.toString())
    }

    @Test
    fun connectButtonWhileConnectedAsksThenDisconnects() {
        activity.onTouch(activity.binding.ibConnect, TestTouch.down())
        activity.onTouch(activity.binding.ibConnect, TestTouch.up())
        assertTrue(activity.disconnectDialog.isShowing)
        assertEquals("Disconnect AHF-EEFF?", activity.disconnectDialog.findViewById<TextView>(R.id.tv_title)!!.text.toString())

        // Confirming forgets the saved address at once, before the bed reports the drop.
        activity.disconnectDialog.findViewById<TextView>(R.id.tv_confirm)!!.performClick()
        assertFalse(activity.disconnectDialog.isShowing)
        assertEquals("", TestHost.prefs.getString("device_address", null))

        // The bed confirms the requested disconnect (status 5): no loss is reported.
        TestHost.dropLink(0)
        assertEquals(5, activity.errorStateViewModel.btStateControl.connectState)
        assertDisconnected()
        assertFalse(activity.connectionLostDialog.isShowing)
        assertTrue(scans.isEmpty())
    }

    @Test
    fun cancelOnTheDisconnectDialogKeepsTheLink() {
        activity.onTouch(activity.binding.ibConnect, TestTouch.down())
        activity.onTouch(activity.binding.ibConnect, TestTouch.up())
        activity.disconnectDialog.findViewById<TextView>(R.id.tv_cancel)!!.performClick()
        // Waits a second to show that nothing delayed by the cancel ends the link.
        TestHost.idle(1000)
        assertFalse(activity.disconnectDialog.isShowing)
        assertTrue(activity.bleConnected)
        assertEquals(TestHost.BED, TestHost.prefs.getString("device_address", null))
    }

    @Test
    fun bluetoothTurnedOffShowsTheConnectionLostDialog() {
        activity.sendBroadcast(
            Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
        )
        TestHost.idle()
        assertTrue(activity.connectionLostDialog.isShowing)
        assertDisconnected()
        // The Bluetooth-off path writes false to ble_connected; a default of true makes a missing
        // key fail the check.
        assertFalse(TestHost.prefs.getBoolean("ble_connected", true))
    }

    @Test
    fun linkDropShowsTheConnectionLostDialogWhoseReconnectScansAgain() {
        TestHost.dropLink(8)
        assertEquals(6, activity.errorStateViewModel.btStateControl.connectState)
        assertTrue(activity.connectionLostDialog.isShowing)
        assertDisconnected()

        // Reconnect on the loss dialog starts exactly one new scan and shows the connect dialog.
        activity.connectionLostDialog.findViewById<TextView>(R.id.tv_confirm)!!.performClick()
        assertFalse(activity.connectionLostDialog.isShowing)
        assertEquals(1, scans.size)
        assertTrue(activity.connectDialog.isShowing)
    }

    @Test
    fun tryLaterClosesTheDialogAndForgetsTheBed() {
        TestHost.dropLink(19)
        assertEquals(3, activity.errorStateViewModel.btStateControl.connectState)
        // Try later closes the dialog without scanning and clears the saved address.
        activity.connectionLostDialog.findViewById<TextView>(R.id.tv_cancel)!!.performClick()
        assertFalse(activity.connectionLostDialog.isShowing)
        assertTrue(scans.isEmpty())
        assertEquals("", TestHost.prefs.getString("device_address", null))
    }

    @Test
    fun linkDropAfterComingBackFromTheBackgroundReconnectsSilently() {
        AppState.isInBackground = true
        // While the app is marked as in the background, the drop starts a scan and shows no
        // dialog.
        TestHost.dropLink(0)
        assertEquals(2, activity.errorStateViewModel.btStateControl.connectState)
        assertFalse(activity.connectionLostDialog.isShowing)
        assertDisconnected()
        assertEquals(1, scans.size)
    }

    @Test
    fun linkDropAfterAScreenReportedOneReconnectsOnce() {
        activity.onTouch(activity.binding.ivSetting, TestTouch.down())
        activity.onTouch(activity.binding.ivSetting, TestTouch.up())
        val settings = shadowOf(activity).nextStartedActivityForResult
        // Feeds back the settings screen's result as if that screen had returned with
        // need_to_reconnect set.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, Intent().putExtra("need_to_reconnect", true))
        assertTrue(activity.needToReconnect)

        TestHost.dropLink(19)
        // The drop uses up the flag: one scan starts and no loss dialog is shown.
        assertFalse(activity.needToReconnect)
        assertFalse(activity.connectionLostDialog.isShowing)
        assertEquals(1, scans.size)
    }
}
