/*
 * Robolectric tests of MainActivity coming back to the front. If Bluetooth went off while another
 * screen showed, it scans again and shows the connect dialog when Bluetooth is on, or reports that
 * Bluetooth is off. A recreation keeps the connected state and swaps the service binding and
 * GattUpdateReceiver. Back press closes the GATT link and unbinds. The shared helper connects,
 * stops the screen, broadcasts STATE_OFF, then sets come_back_from_other and restarts the screen.
 */
package com.evvedor.ahf.view

import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import ble.GattUpdateReceiver
import com.evvedor.ahf.service.BleService
import app.dialog.MessageDialog
import com.evvedor.ahf.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ComeBackTest {
    /**
     * Scan callbacks held by the shadow LE scanner; one entry means one running scan.
     */
    private val scans get() = shadowOf(TestHost.adapter.bluetoothLeScanner).scanCallbacks
    /**
     * Only the registered GattUpdateReceivers, to count how many are left on the app.
     */
    private val gattReceivers get() =
        shadowOf(TestHost.app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<GattUpdateReceiver>()

    /** Connects, leaves for another screen, loses Bluetooth there and comes back with it on or off. */
    private fun comeBackAfterBluetoothWentOff(bluetoothOnAgain: Boolean): MainActivity {
        val controller = TestHost.mainScreen()
        val activity = controller.get()
        TestHost.connect(controller)
        // Stopped first, so the off broadcast arrives while another screen would be showing.
        controller.pause().stop()
        activity.sendBroadcast(
            Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
        )
        TestHost.idle()
        // Losing Bluetooth drops the connection without showing the connection-lost dialog on the
        // stopped screen.
        assertFalse(activity.bleConnected)
        assertFalse(activity.connectionLostDialog.isShowing)

        TestHost.bluetooth(bluetoothOnAgain)
        // Marks that the user is returning from another screen, which the resume path reads.
        TestHost.prefs.edit().putBoolean("come_back_from_other", true).commit()
        controller.restart().resume()
        TestHost.idle()
        // The resume consumes the flag, leaving it false.
        assertFalse(TestHost.prefs.getBoolean("come_back_from_other", true))
        return activity
    }

    @Test
    fun comingBackFromAnotherScreenReconnectsIfTheLinkDroppedMeanwhile() {
        val activity = comeBackAfterBluetoothWentOff(true)
        // With Bluetooth on again, one scan is running and the connect dialog shows.
        assertEquals(1, scans.size)
        assertTrue(activity.connectDialog.isShowing)
    }

    @Test
    fun comingBackWithBluetoothStillOffSaysSo() {
        comeBackAfterBluetoothWentOff(false)
        // With Bluetooth still off, no scan starts, and the message dialog gives the reason.
        assertTrue(scans.isEmpty())
        assertEquals("Bluetooth is turned off.", (ShadowDialog.getLatestDialog() as MessageDialog).message)
    }

    @Test
    fun theConnectionStateSurvivesARecreation() {
        val controller = TestHost.mainScreen()
        TestHost.connect(controller)
        val old = controller.get()
        // recreate destroys the old instance and builds a new one from its saved state.
        val recreated = controller.recreate().get()
        TestHost.idle()
        assertTrue(recreated.bleConnected)
        assertEquals("AHF-EEFF", recreated.binding.tvDeviceName.text.toString())
        assertTrue(recreated.binding.ibCtrl1Up.isEnabled)
        // The connect state lives in the view model's BtStateControl, which outlives the
        // recreation, so the value reached by connecting carries over.
        assertEquals(4, recreated.errorStateViewModel.btStateControl.connectState)
        // The old screen released its binding and receiver, and a service that connects again
        // replaces the receiver instead of adding one.
        assertTrue(shadowOf(TestHost.app).unboundServiceConnections.contains(old.serviceConnection))
        assertEquals(listOf(recreated.gattReceiver), gattReceivers)
        // Calling onServiceConnected again simulates the service connecting a second time.
        recreated.serviceConnection.onServiceConnected(
            ComponentName(recreated, BleService::class.java), recreated.service!!.onBind(Intent())
        )
        assertEquals(listOf(recreated.gattReceiver), gattReceivers)
    }

    @Test
    fun backOnTheMainScreenReleasesTheService() {
        val controller = TestHost.mainScreen()
        val activity = controller.get()
        TestHost.connect(controller)
        // Back on the main screen finishes it and releases the service at once, before destroy
        // runs.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertNull(activity.service)
        assertFalse(activity.bleConnected)
        // isClosed shows that the GATT client was closed.
        assertTrue(shadowOf(TestHost.gatt()).isClosed)
        assertTrue(shadowOf(TestHost.app).unboundServiceConnections.contains(activity.serviceConnection))
        controller.destroy()
        // Destroy unregisters the receiver, leaving none registered.
        assertTrue(gattReceivers.isEmpty())
    }
}
