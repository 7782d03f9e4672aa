/*
 * Checks the command frames MainActivity writes to the bed while a control button is held; the
 * Before method connects, and TestHost.recordWrites captures the frames. A held button writes its
 * frame again and again. A release, a system cancel, a second finger, a drag out of the button or
 * a lamp change from the bed ends the motion with three all-zero frames. Status notifications from
 * the bed also set the lock icons, the enabled buttons and the lamp icon, and vibration follows
 * the haptics_switch preference.
 */
package com.evvedor.ahf.view

import android.os.Vibrator
import android.view.View
import com.evvedor.ahf.R
import com.evvedor.ahf.TestHost
import com.evvedor.ahf.TestTouch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ControlTest {
    private lateinit var activity: MainActivity

    @Before
    fun connect() {
        val controller = TestHost.mainScreen()
        activity = controller.get()
        TestHost.connect(controller)
    }

    /**
     * Builds a frame from three fixed header bytes, then the given bytes, then zeros up to eight
     * payload bytes. command(4, 4) is the header, 4, 4 and six zeros, eleven bytes in all, and
     * command() is the header with eight zeros, the frame the tests expect on release.
     */
    private fun command(vararg bytes: Int) = listOf(0xDD, 0xDD, 0xFF, *bytes.toTypedArray()).map { it.toByte() } +
        List(8 - bytes.size) { 0.toByte() }

    @Test
    fun holdingAButtonRepeatsItsCommandThenReleaseWritesTheResetThreeTimes() {
        val writes = TestHost.recordWrites()
        val button = activity.binding.ibCtrl2Up
        activity.onTouch(button, TestTouch.down())
        TestHost.idle(350)
        // Holding for 350 ms yields three copies of the motion frame and nothing else.
        assertEquals(List(3) { command(4, 4) }, writes)

        activity.onTouch(button, TestTouch.up())
        TestHost.idle(1000)
        assertStopped(writes, command(4, 4))

        // A cancel from the system stops the motion as a release does.
        activity.onTouch(button, TestTouch.down())
        TestHost.idle(150)
        activity.onTouch(button, TestTouch.cancel())
        TestHost.idle(1000)
        assertStopped(writes, command(4, 4))
    }

    /** The motion wrote nothing more than its command, then the reset came three times. */
    private fun assertStopped(writes: MutableList<List<Byte>>, motion: List<Byte>) {
        // Drops the leading motion frames, however many the hold produced, and compares what
        // follows with three reset frames; clearing the list readies it for the next check.
        assertEquals(List(3) { command() }, writes.dropWhile { it == motion })
        writes.clear()
    }

    @Test
    fun eachButtonSetsItsBitInBothBytesOfItsGroup() {
        val writes = TestHost.recordWrites()
        val expected = mapOf(
            activity.binding.ibCtrl1Up to command(1, 1),
            activity.binding.ibCtrl3Down to command(32, 32),
            activity.binding.ibCtrl4Up to command(0, 0, 1, 1),
            activity.binding.ibNight to command(0, 0, 16, 16),
            activity.binding.ibLight to command(0, 0, 32, 32),
            activity.binding.ibChair to command(0, 0, 64, 64),
        )
        // Each pair repeats the same bit, such as 32, 32 for ibCtrl3Down; buttons of the second
        // group leave the first two payload bytes at zero.
        for ((button, bytes) in expected) {
            activity.onTouch(button, TestTouch.down())
            TestHost.idle(150)
            assertEquals(bytes, writes.last())
            activity.onTouch(button, TestTouch.up())
            TestHost.idle(1000)
        }
    }

    @Test
    fun aSecondFingerOrADragOutStopsTheMotion() {
        val writes = TestHost.recordWrites()
        activity.onTouch(activity.binding.ibCtrl1Up, TestTouch.down())
        activity.onTouch(activity.binding.ibCtrl2Up, TestTouch.down())
        // Pressing a second button while one is held stops the first motion instead of starting
        // the second.
        TestHost.idle(1000)
        assertStopped(writes, command(1, 1))
        activity.onTouch(activity.binding.ibCtrl1Up, TestTouch.up())
        activity.onTouch(activity.binding.ibCtrl2Up, TestTouch.up())
        TestHost.idle(1000)
        writes.clear()

        activity.onTouch(activity.binding.ibCtrl5Up, TestTouch.down())
        TestHost.idle(250)
        assertEquals(command(0, 0, 4, 4), writes.last())
        activity.onTouch(activity.binding.ibCtrl5Up, TestTouch.moveOut())
        TestHost.idle(1000)
        assertStopped(writes, command(0, 0, 4, 4))
    }

    @Test
    fun aLampChangeFromTheBedStopsTheMotion() {
        val writes = TestHost.recordWrites()
        activity.onTouch(activity.binding.ibCtrl1Up, TestTouch.down())
        TestHost.idle(250)
        // The fourth status byte changes from 0 to 1 while the motion runs, and that change alone
        // ends it.
        TestHost.notify(byteArrayOf(0, 0, 0, 1))
        TestHost.idle(1000)
        assertStopped(writes, command(1, 1))
    }

    @Test
    fun hapticsVibrateOnlyWhenSwitchedOn() {
        val vibrator = shadowOf(activity.getSystemService(Vibrator::class.java))
        activity.onTouch(activity.binding.ibCtrl1Up, TestTouch.down())
        // With haptics_switch unset, a press does not vibrate.
        assertFalse(vibrator.isVibrating)
        activity.onTouch(activity.binding.ibCtrl1Up, TestTouch.up())

        TestHost.prefs.edit().putBoolean("haptics_switch", true).commit()
        activity.onTouch(activity.binding.ibCtrl1Up, TestTouch.down())
        assertTrue(vibrator.isVibrating)
        // Once the switch is on, a press vibrates for 150 ms.
        assertEquals(150L, vibrator.milliseconds)
    }

    @Test
    fun bedStatusLocksControlsAndSetsTheLampIcon() {
        // Byte 2: bit 6 locks the chair, bit 0 control 1; byte 3: lamp mode 2 (green).
        TestHost.notify(byteArrayOf(0, 0, 0b0100_0001, 2))
        val binding = activity.binding
        assertEquals(View.VISIBLE, binding.ivChairLock.visibility)
        assertFalse(binding.ibChair.isEnabled)
        assertEquals(View.VISIBLE, binding.ivCtrl1Lock.visibility)
        assertFalse(binding.ibCtrl1Up.isEnabled)
        assertEquals(View.GONE, binding.ivNightLock.visibility)
        assertTrue(binding.ibCtrl2Up.isEnabled)
        assertEquals(R.mipmap.ic_circle_bedbottomlamp_green, shadowOf(binding.ibLight.background).createdFromResId)

        // A status with no lock bits and lamp value 3 unlocks the controls and turns the lamp icon
        // red.
        TestHost.notify(byteArrayOf(0, 0, 0, 3))
        assertEquals(View.GONE, binding.ivChairLock.visibility)
        assertTrue(binding.ibCtrl1Up.isEnabled)
        assertEquals(R.mipmap.ic_circle_bedbottomlamp_red, shadowOf(binding.ibLight.background).createdFromResId)
    }
}
