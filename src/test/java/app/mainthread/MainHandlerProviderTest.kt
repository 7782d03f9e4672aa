/*
 * Checks that createMainHandler builds a Handler on the given looper, marked asynchronous, and
 * that work posted to it runs when the main looper is idled.
 */
package app.mainthread

import android.os.Handler
import android.os.Looper
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainHandlerProviderTest {
    @Test
    fun createsAnAsynchronousHandlerOnTheGivenLooper() {
        val handler = MainHandlerProvider.createMainHandler(Looper.getMainLooper())
        assertSame(Looper.getMainLooper(), handler.looper)
        // Handler has no public getter for this flag, so the test reads the private field through
        // reflection.
        val async = Handler::class.java.getDeclaredField("mAsynchronous").apply { isAccessible = true }
        assertTrue(async.getBoolean(handler))

        var ran = false
        handler.post { ran = true }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ran)
    }
}
