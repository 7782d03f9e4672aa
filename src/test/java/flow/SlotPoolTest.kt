/*
 * Drives a slot pool that starts with a two-slot array through allocation, growth, freeing and
 * reuse. It checks the allocated count and also the subscriber count read from the pool's
 * subscription state. Each test slot can be claimed once until freed, and freeing hands back a
 * waiter that must be resumed.
 */
package flow

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

class SlotPoolTest {
    private class Waiter : Continuation<Unit> {
        var resumed = false
        override val context = EmptyCoroutineContext
        override fun resumeWith(result: Result<Unit>) {
            resumed = true
        }
    }

    private class TestSlot : Slot<Pool>() {
        var taken = false
        val waiter = Waiter()
        /**
         * also yields the old flag before setting it, so this succeeds only when the slot was
         * unclaimed, and it leaves the slot claimed.
         */
        override fun tryAllocate(pool: AbstractSlotPool<*>?) = !taken.also { taken = true }
        override fun takeWaiters(pool: AbstractSlotPool<*>?): Array<Continuation<*>?> {
            // Clearing the flag makes the slot claimable again; the waiter comes back beside a
            // null entry.
            taken = false
            return arrayOf(waiter, null)
        }
    }

    private class Pool : AbstractSlotPool<TestSlot>() {
        override fun newSlot() = TestSlot()

        @Suppress("UNCHECKED_CAST")
        override fun newSlotArray() = arrayOfNulls<TestSlot>(2) as Array<Slot<*>?>
    }

    private fun count(pool: Pool) = pool.getSubscriptionState().buffer[0]

    @Test
    fun allocatesGrowsFreesAndCountsSubscribers() {
        val pool = Pool()
        assertEquals(0, count(pool))
        val first = pool.allocate()
        pool.allocate()
        val third = pool.allocate()
        // The third allocation outgrew the two-element array from newSlotArray, and the test
        // expects a four-element one in its place.
        assertEquals(4, (pool.slots as Array<*>).size)
        assertEquals(3, pool.allocatedCount)
        assertEquals(3, count(pool))

        pool.free(first)
        assertEquals(true, first.waiter.resumed)
        assertEquals(2, count(pool))
        // The next scan starts after the last claimed slot, wraps, and reuses the freed one.
        pool.allocate()
        assertSame(first, pool.allocate())
        assertEquals(4, (pool.slots as Array<*>).size)

        // Two allocations after the single free left four slots claimed, so freeing two brings the
        // count back to 2.
        listOf(first, third).forEach { pool.free(it) }
        assertEquals(2, pool.allocatedCount)
    }
}
