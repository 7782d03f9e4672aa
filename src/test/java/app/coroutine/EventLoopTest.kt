/*
 * Tests EventLoop through a small subclass whose dispatch enqueues a task and whose shutdown only
 * counts calls. One test checks first-in-first-out order while the task queue wraps and grows. The
 * other checks that shutdown follows only the last decrement of a counted use.
 */
package app.coroutine

import kotlinx.coroutines.Runnable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.CoroutineContext

class EventLoopTest {
    private class Loop : EventLoop() {
        var shutdowns = 0
        override fun dispatch(context: CoroutineContext, block: Runnable) = enqueue(Task(block))
        override fun shutdown() {
            shutdowns++
        }
    }

    private class Task(val block: Runnable) : RunnableTask<Unit>() {
        override fun run() = block.run()
    }

    @Test
    fun tasksRunInOrderAcrossTheQueueGrowing() {
        val loop = Loop()
        val ran = mutableListOf<Int>()
        // An empty queue reports that no event was processed.
        assertFalse(loop.processNextEvent())
        // Take a few first so the queue wraps before it grows.
        repeat(5) { i -> loop.enqueue(Task { ran += i }) }
        repeat(5) { assertTrue(loop.processNextEvent()) }
        // Added after five were taken, so any growth starts from a wrapped head. The expected
        // 0..44 list checks that order survives it.
        repeat(40) { i -> loop.enqueue(Task { ran += 5 + i }) }
        while (loop.processNextEvent()) Unit
        assertEquals((0 until 45).toList(), ran)
        // With nothing queued and nothing delayed, the next-event delay is Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, loop.processNextEventDelay())
    }

    @Test
    fun shutsDownOnlyWhenTheLastCountedUserLeaves() {
        val loop = Loop()
        loop.incrementUseCount(true)
        assertTrue(loop.hasUnconfinedUsers())
        // Releasing the only unconfined use does not shut the loop down.
        loop.decrementUseCount(true)
        assertEquals(0, loop.shutdowns)

        loop.incrementUseCount(false)
        loop.incrementUseCount(false)
        loop.decrementUseCount(false)
        assertEquals(0, loop.shutdowns)
        // Only the second decrement of the two counted (false) uses triggers shutdown, exactly
        // once.
        loop.decrementUseCount(false)
        assertEquals(1, loop.shutdowns)
    }
}
