/*
 * Robolectric test that shows a real Dialog, cancelable on outside touch. It feeds
 * DialogOutsideTouchListener two ACTION_UP events on the decor view: one just inside the content
 * area and one far beyond it.
 */
package app.dialog.touch

import android.app.Dialog
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.evvedor.ahf.TestHost
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogOutsideTouchListenerTest {
    private fun up(x: Float, y: Float): MotionEvent {
        val now = SystemClock.uptimeMillis()
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0)
    }

    @Test
    fun touchesOutsideTheContentReachTheDialogAsOutsideTouches() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val dialog = Dialog(activity)
        dialog.setContentView(TextView(activity).apply { text = "content" })
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        // Runs posted main-looper work so the content view is laid out before its edges are read.
        TestHost.idle()
        val decor = dialog.window!!.decorView
        val content = decor.findViewById<android.view.View>(android.R.id.content)!!
        // The points below add this Rect's left 10 and top 20 to the content's edges, so the
        // listener is expected to shift the content bounds by them.
        val listener = DialogOutsideTouchListener(dialog, Rect(10, 20, 0, 0))

        // One pixel inside the shifted top-left corner: content at left 0 and top 0 gives the
        // point (11, 21).
        val inside = up(10f + content.left + 1, 20f + content.top + 1)
        // Inside touches are not consumed and leave the dialog open.
        assertFalse(listener.onTouch(decor, inside))
        assertTrue(dialog.isShowing)

        // 50 px past the shifted bottom-right corner is outside. The listener consumes it, and the
        // dialog, cancelable on outside touch, is dismissed.
        assertTrue(listener.onTouch(decor, up(10f + content.right + 50, 20f + content.bottom + 50)))
        assertFalse(dialog.isShowing)
    }
}
