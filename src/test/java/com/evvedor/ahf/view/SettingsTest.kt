/*
 * Exercises SettingsActivity with the service bound. Two pickers in a bottom sheet write
 * lock_value or unlock_value, and only when OK is pressed. The haptics switch is saved to
 * haptics_switch and turned off when the device has no vibrator. On leaving, the screen returns
 * need_to_reconnect, which is true only after it received a GATT disconnect broadcast, and leaving
 * by back sets come_back_from_other.
 */
package com.evvedor.ahf.view

import android.app.Activity
import android.content.Intent
import android.os.Vibrator
import android.view.View
import com.evvedor.ahf.TestHost
import com.evvedor.ahf.service.BleService
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun bind() {
        TestHost.bindService()
    }

    private fun settings() = TestHost.start(SettingsActivity::class.java)

    @Test
    fun lockTimePickerSavesTheChoiceOnOk() {
        val activity = settings()
        val binding = activity.binding
        assertEquals("30s", binding.tvLockValue.text.toString())
        // The sheet starts hidden and opens when a row is clicked.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.behavior.state)
        assertEquals("1.0.2", binding.tvVersionValue.text.toString())

        binding.automaticLockLayout.performClick()
        TestHost.idle()
        assertFalse(activity.behavior.state == BottomSheetBehavior.STATE_HIDDEN)
        assertEquals(View.VISIBLE, binding.viewShadow.visibility)
        assertEquals("Automatic lock after", binding.tvPickerTitle.text.toString())
        assertEquals(5, binding.picker.maxValue)

        // Lock picker value 3 shows as 120s but is saved as 3.
        binding.picker.value = 3
        binding.tvOk.performClick()
        TestHost.idle()
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.behavior.state)
        assertEquals(View.GONE, binding.viewShadow.visibility)
        assertEquals("120s", binding.tvLockValue.text.toString())
        assertEquals(3, TestHost.prefs.getInt("lock_value", 0))
        // Saving the lock time leaves unlock_value unwritten, so the default of 1 comes back.
        assertEquals(1, TestHost.prefs.getInt("unlock_value", 1))
    }

    @Test
    fun unlockTimePickerSavesOnOkAndCancelSavesNothing() {
        val activity = settings()
        val binding = activity.binding
        binding.unlockLayout.performClick()
        TestHost.idle()
        assertEquals("Unlock after pressing", binding.tvPickerTitle.text.toString())
        assertEquals(3, binding.picker.maxValue)
        // The unlock picker offers three values, and value 2 reads 2s.
        assertEquals(arrayOf("1s", "2s", "3s").toList(), binding.picker.displayedValues.toList())
        binding.picker.value = 2
        binding.ibPickerCancel.performClick()
        TestHost.idle()
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.behavior.state)
        // The cancel button hides the sheet without writing unlock_value.
        assertFalse(TestHost.prefs.contains("unlock_value"))

        binding.unlockLayout.performClick()
        TestHost.idle()
        binding.picker.value = 2
        binding.tvOk.performClick()
        assertEquals("2s", binding.tvUnlockValue.text.toString())
        assertEquals(2, TestHost.prefs.getInt("unlock_value", 0))
        assertFalse(TestHost.prefs.contains("lock_value"))
    }

    @Test
    fun hapticsSwitchIsSavedAndDisabledWithoutAVibrator() {
        val activity = settings()
        activity.binding.switchSystemHaptics.performClick()
        assertTrue(TestHost.prefs.getBoolean("haptics_switch", false))

        shadowOf(TestHost.app.getSystemService(Vibrator::class.java)).setHasVibrator(false)
        // A second screen started after the vibrator is removed shows the switch disabled and
        // unchecked, and overwrites the saved true with false.
        val without = settings()
        assertFalse(without.binding.switchSystemHaptics.isEnabled)
        assertFalse(without.binding.switchSystemHaptics.isChecked)
        assertFalse(TestHost.prefs.getBoolean("haptics_switch", true))
    }

    @Test
    fun backAndTheArrowReturnWhetherTheLinkDropped() {
        val activity = settings()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // With no drop seen the extra is false; a default of true makes a missing extra fail.
        assertFalse(shadowOf(activity).resultIntent.getBooleanExtra("need_to_reconnect", true))
        assertTrue(TestHost.prefs.getBoolean("come_back_from_other", false))

        val dropped = settings()
        // A GATT disconnect broadcast received while this screen is open makes the back arrow
        // return need_to_reconnect as true.
        dropped.sendBroadcast(Intent(BleService.ACTION_GATT_DISCONNECTED).setPackage(dropped.packageName))
        TestHost.idle()
        dropped.binding.ivBack.performClick()
        assertTrue(dropped.isFinishing)
        assertTrue(shadowOf(dropped).resultIntent.getBooleanExtra("need_to_reconnect", false))
    }
}
