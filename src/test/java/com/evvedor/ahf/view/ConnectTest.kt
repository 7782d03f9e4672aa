/*
 * Drives MainActivity's connect flow under Robolectric. The connect button or a saved address
 * starts a BLE scan and shows the connect dialog. The tests then act as the bed through TestHost
 * by advertising, accepting the link or letting time pass, and check the dialog, the scanner's
 * callbacks, the saved address and the screen. The scans getter and latestMessage read state fresh
 * on every call. pressConnect idles the looper after the touch so that posted work has run before
 * the asserts.
 */
package com.evvedor.ahf.view

import android.app.Dialog
import android.view.View
import android.widget.TextView
import app.dialog.MessageDialog
import com.evvedor.ahf.R
import com.evvedor.ahf.TestHost
import com.evvedor.ahf.TestTouch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    /**
     * A getter rather than a stored value, so every read lists the scan callbacks registered on
     * the shadow scanner at that moment; an empty list means the scan was stopped.
     */
    private val scans get() = shadowOf(TestHost.adapter.bluetoothLeScanner).scanCallbacks

    /**
     * Casts the newest dialog, so it fails with a cast error if the latest dialog shown is not a
     * MessageDialog.
     */
    private fun latestMessage() = (ShadowDialog.getLatestDialog() as MessageDialog).message

    private fun pressConnect(activity: MainActivity) {
        activity.onTouch(activity.binding.ibConnect, TestTouch.down())
        activity.onTouch(activity.binding.ibConnect, TestTouch.up())
        // Runs the work posted by the touch handlers, so the scan and the dialog are in place
        // before the caller asserts.
        TestHost.idle()
    }

    @Test
    fun connectButtonScansConnectsAndSavesTheBed() {
        val controller = TestHost.mainScreen()
        val activity = controller.get()
        pressConnect(activity)
        assertTrue(activity.connectDialog.isShowing)
        assertEquals(1, scans.size)

        TestHost.advertise()
        TestHost.acceptLink()
        assertTrue(scans.isEmpty())
        assertFalse(activity.connectDialog.isShowing)
        assertEquals("Connected to AHF-EEFF.", latestMessage())
        assertTrue(activity.bleConnected)
        assertEquals(TestHost.BED, TestHost.prefs.getString("device_address", ""))
        assertEquals("AHF-EEFF", activity.binding.tvDeviceName.text.toString())
        assertTrue(activity.binding.ibCtrl1Up.isEnabled)
        assertEquals(R.mipmap.ic_connect_on, shadowOf(activity.binding.ibConnect.background).createdFromResId)

        // The connected message closes by itself within two seconds.
        TestHost.idle(2000)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun cancelOnTheConnectDialogStopsTheScanAndForgetsTheBed() {
        // With an address already saved, starting the screen opens the connect dialog without any
        // press.
        TestHost.prefs.edit().putString("device_address", TestHost.BED).commit()
        val activity = TestHost.mainScreen().get()
        assertTrue(activity.connectDialog.isShowing)

        activity.connectDialog.findViewById<TextView>(R.id.tv_cancel)!!.performClick()
        assertFalse(activity.connectDialog.isShowing)
        assertTrue(scans.isEmpty())
        assertEquals("", TestHost.prefs.getString("device_address", null))
        assertFalse(activity.connectRequested)
    }

    @Test
    fun scanTimeoutReportsConnectionFailed() {
        val activity = TestHost.mainScreen().get()
        pressConnect(activity)
        // At 29 000 ms the scan is still waiting; one more second ends it at 30 000 ms.
        TestHost.idle(29_000)
        assertTrue(activity.connectDialog.isShowing)

        TestHost.idle(1000)
        assertFalse(activity.connectDialog.isShowing)
        assertTrue(scans.isEmpty())
        assertEquals("No bed was found. Please try again.", latestMessage())
        assertFalse(activity.connectRequested)
    }

    @Test
    fun aSavedBedIsTheOnlyOneConnectedAndIsForgottenWhenNotInRange() {
        TestHost.prefs.edit().putString("device_address", TestHost.BED).commit()
        val activity = TestHost.mainScreen().get()
        assertEquals("Reconnecting to AHF-EEFF…", activity.connectDialog.findViewById<TextView>(R.id.tv_title)!!.text.toString())

        // A device with a different address gets no GATT connection, and the single scan keeps
        // running until the timeout.
        TestHost.advertise("11:22:33:44:55:66")
        assertTrue(shadowOf(TestHost.device("11:22:33:44:55:66")).bluetoothGatts.isEmpty())
        assertEquals(1, scans.size)

        TestHost.idle(30_000)
        assertEquals("AHF-EEFF is not in range.", latestMessage())
        assertEquals("", TestHost.prefs.getString("device_address", null))
    }
}
