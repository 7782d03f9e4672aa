/*
 * Tests updateThreadContext and restoreThreadContext with an element that swaps a ThreadLocal's
 * value and returns the old one as state. The cases are a single element, two elements on one
 * ThreadLocal, and an empty context.
 */
package app.coroutines.context

import kotlinx.coroutines.ThreadContextElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class ThreadContextTest {
    private class Name(val key2: CoroutineContext.Key<Name>, val local: ThreadLocal<String?>, val value: String) :
        AbstractCoroutineContextElement(key2), ThreadContextElement<String?> {
        /**
         * The previous value becomes the saved state before value is installed;
         * restoreThreadContext puts the saved state back.
         */
        override fun updateThreadContext(context: CoroutineContext): String? = local.get().also { local.set(value) }
        override fun restoreThreadContext(context: CoroutineContext, oldState: String?) = local.set(oldState)
    }

    /**
     * Two distinct keys, so both Name elements coexist in one context instead of the second
     * replacing the first under a shared key.
     */
    private object First : CoroutineContext.Key<Name>
    private object Second : CoroutineContext.Key<Name>

    /**
     * One thread local shared by every element in these tests.
     */
    private val a = ThreadLocal<String?>()

    @Test
    fun oneElementIsSetAndRestored() {
        a.set("before")
        val context = Name(First, a, "inside")
        val state = updateThreadContext(context, null)
        assertEquals("inside", a.get())
        restoreThreadContext(context, state)
        assertEquals("before", a.get())
    }

    @Test
    fun severalElementsAreSetInOrderAndRestoredInReverse() {
        a.set("before")
        // Both elements set the same thread local, so only the reverse order restores "before".
        val context = Name(First, a, "first") + Name(Second, a, "second")
        val state = updateThreadContext(context, threadElementCount(context))
        // Elements apply in order, so the last one, "second", is what the thread local holds.
        assertEquals("second", a.get())
        restoreThreadContext(context, state)
        assertEquals("before", a.get())
    }

    @Test
    fun noElementsGiveTheMarkerAndRestoreNothing() {
        val state = updateThreadContext(EmptyCoroutineContext, null)
        // An empty context yields the NO_THREAD_ELEMENTS marker as its state, and restoring with
        // that marker must complete without error.
        assertSame(NO_THREAD_ELEMENTS, state)
        restoreThreadContext(EmptyCoroutineContext, state)
    }
}
