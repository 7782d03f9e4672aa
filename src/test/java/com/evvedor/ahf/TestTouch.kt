/*
 * Builds single MotionEvents at fixed points for touch-listener tests. Each one uses the current
 * uptime as both its down time and its event time.
 */
package com.evvedor.ahf

import android.os.SystemClock
import android.view.MotionEvent

/** Touch events for the screens' touch listeners. */
object TestTouch {
    fun down(): MotionEvent = event(MotionEvent.ACTION_DOWN, 1f, 1f)
    fun up(): MotionEvent = event(MotionEvent.ACTION_UP, 1f, 1f)
    fun cancel(): MotionEvent = event(MotionEvent.ACTION_CANCEL, 1f, 1f)
    /**
     * (-10, -10) lies outside any view's bounds, simulating a finger sliding off the view.
     */
    fun moveOut(): MotionEvent = event(MotionEvent.ACTION_MOVE, -10f, -10f)

    private fun event(action: Int, x: Float, y: Float): MotionEvent {
        val now = SystemClock.uptimeMillis()
        return MotionEvent.obtain(now, now, action, x, y, 0)
    }
}
