/*
 * Covers the lock screen from both ends. MainActivity opens LockActivity after the controls sit
 * idle while connected, and LockActivity finishes once its unlock button is held for the unlock
 * time. Both timers read the wall clock, so the tests move lastTouchTime and lastActionTime back
 * instead of waiting, then idle the looper so the periodic check runs. The last test checks that
 * destroying LockActivity unbinds its service connection and unregisters its GattUpdateReceiver.
 */
package com.evvedor.ahf.view

import android.app.Activity
import android.content.Intent
import android.view.View
import ble.GattUpdateReceiver
import com.evvedor.ahf.TestHost
import com.evvedor.ahf.TestTouch
import com.evvedor.ahf.service.BleService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LockTest {
    @Test
    fun idleControlsWhileConnectedOpenTheLockScreen() {
        val controller = TestHost.mainScreen()
        val activity = controller.get()
        TestHost.connect(controller)
        // Drains the activities already started during setup, so the null check below sees only
        // what the idle timer starts.
        while (shadowOf(activity).nextStartedActivityForResult != null) Unit
        // The timer reads the wall clock, so the idle time is set back instead of waited for.
        activity.lastTouchTime = System.currentTimeMillis() - 29_000
        TestHost.idle(1000)
        // After 29 seconds of idle time nothing starts; 30 seconds opens the lock screen.
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        activity.lastTouchTime = System.currentTimeMillis() - 30_000
        TestHost.idle(1000)
        val lock = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LockActivity::class.java.name, lock.intent.component?.className)
    }

    private fun lockScreen(): LockActivity {
        // An unlock_value of 2 makes the hold 2000 ms long, as the progress bar's maximum shows.
        TestHost.prefs.edit().putInt("unlock_value", 2).commit()
        TestHost.bindService()
        return TestHost.start(LockActivity::class.java)
    }

    @Test
    fun holdingUnlockForTheUnlockTimeReturnsWhetherTheLinkDropped() {
        val activity = lockScreen()
        assertEquals(2000, activity.binding.progressbarUnlock.max)
        // setPackage limits delivery to the app; this out-of-range broadcast is what later sets
        // need_to_reconnect in the result.
        activity.sendBroadcast(Intent(BleService.ACTION_OUT_OF_RANGE_DISCONNECTED).setPackage(activity.packageName))
        TestHost.idle()

        // The ring reads the wall clock, so the press time is set back instead of waited for.
        activity.binding.ibUnlock.dispatchTouchEvent(TestTouch.down())
        activity.lastActionTime = System.currentTimeMillis() - 1500
        TestHost.idle(100)
        assertFalse(activity.isFinishing)
        // At 1500 ms of a 2000 ms hold, the ring shows partial progress and the screen stays open.
        assertTrue(activity.binding.progressbarUnlock.progress in 1500..1999)

        activity.lastActionTime = System.currentTimeMillis() - 2000
        TestHost.idle(100)
        assertTrue(activity.isFinishing)
        assertEquals(2000, activity.binding.progressbarUnlock.progress)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("need_to_reconnect", false))
        assertTrue(TestHost.prefs.getBoolean("come_back_from_other", false))
    }

    @Test
    fun releasingEarlyResetsTheRingAndBackDoesNothing() {
        val activity = lockScreen()
        // A release, or a cancel from the system, stops the ring.
        for (release in listOf(TestTouch.up(), TestTouch.cancel())) {
            activity.binding.ibUnlock.dispatchTouchEvent(TestTouch.down())
            TestHost.idle(100)
            activity.binding.ibUnlock.dispatchTouchEvent(release)
            // Moving the press time far back after the release would finish the screen if the ring
            // were still counting; a progress of 0 and a null handler show that it stopped.
            activity.lastActionTime = System.currentTimeMillis() - 3000
            TestHost.idle(1000)
            assertFalse(activity.isFinishing)
            assertEquals(0, activity.binding.progressbarUnlock.progress)
            assertNull(activity.handler)
        }

        // Back is ignored: the screen stays open and the unlock button remains visible.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(View.VISIBLE, activity.binding.ibUnlock.visibility)
    }

    @Test
    fun destroyingTheLockScreenReleasesTheService() {
        TestHost.bindService()
        val controller = Robolectric.buildActivity(LockActivity::class.java).setup()
        TestHost.idle()
        controller.pause().stop().destroy()
        assertTrue(shadowOf(TestHost.app).unboundServiceConnections.contains(controller.get().serviceConnection))
        assertTrue(shadowOf(TestHost.app).registeredReceivers.none { it.broadcastReceiver is GattUpdateReceiver })
    }
}
