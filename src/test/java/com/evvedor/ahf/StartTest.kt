/*
 * Robolectric tests of start-up. LaunchActivity opens MainActivity 1500 ms after setup and
 * finishes, and MainActivity is injected once BleService can be bound. The process-wide background
 * flag is set on ON_STOP and cleared 2000 ms after resuming.
 */
package com.evvedor.ahf

import androidx.startup.InitializationProvider
import com.evvedor.ahf.view.LaunchActivity
import com.evvedor.ahf.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import util.AppState

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launchScreenOpensTheInjectedMainScreenAfterADelay() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val activity = launch.get()
        // At 1400 ms the launch screen has not moved on; 100 ms more, 1500 in all, starts
        // MainActivity and finishes the launch screen.
        TestHost.idle(1400)
        assertFalse(activity.isFinishing)

        TestHost.idle(100)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(activity.isFinishing)

        // Registers BleService as the bind target before MainActivity is set up.
        TestHost.bindService()
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // These non-null fields show injection ran during onCreate.
        assertNotNull(main.settingPrefs)
        assertNotNull(main.viewModelFactory)
        assertNotNull(main.androidInjector())
        assertEquals("AHF Remote", main.binding.tvDeviceName.text.toString())

        // Android destroys the finished launch screen once the remote screen shows.
        launch.pause().stop().destroy()
        TestHost.idle()
    }

    @Test
    fun backgroundFlagIsSetOnStopAndClearedTwoSecondsAfterResume() {
        // Setting up the startup provider runs the androidx initializers, so process lifecycle
        // events reach the code that sets AppState.isInBackground.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.evvedor.ahf.androidx-startup")
        val controller = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        TestHost.idle(2000)
        assertFalse(AppState.isInBackground)
        controller.pause().stop()
        // ProcessLifecycleOwner reports the stop only after a delay, so the test idles 1000 ms
        // before checking.
        TestHost.idle(1000)
        assertTrue(AppState.isInBackground)

        controller.restart().resume()
        // At 1900 ms after resume the flag still holds; 100 ms more reaches the 2 s clear.
        TestHost.idle(1900)
        assertTrue(AppState.isInBackground)
        TestHost.idle(100)
        assertFalse(AppState.isInBackground)
    }
}
