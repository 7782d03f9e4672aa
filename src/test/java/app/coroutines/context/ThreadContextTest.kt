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
        override fun updateThreadContext(context: CoroutineContext): String? = local.get().also { local.set(value) }
        override fun restoreThreadContext(context: CoroutineContext, oldState: String?) = local.set(oldState)
    }

    private object First : CoroutineContext.Key<Name>
    private object Second : CoroutineContext.Key<Name>

    private val a = ThreadLocal<String?>()
    private val b = ThreadLocal<String?>()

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
    fun severalElementsAreSetAndRestored() {
        a.set("a0")
        b.set("b0")
        val context = Name(First, a, "a1") + Name(Second, b, "b1")
        val state = updateThreadContext(context, threadElementCount(context))
        assertEquals("a1" to "b1", a.get() to b.get())
        restoreThreadContext(context, state)
        assertEquals("a0" to "b0", a.get() to b.get())
    }

    @Test
    fun noElementsGiveTheMarkerAndRestoreNothing() {
        val state = updateThreadContext(EmptyCoroutineContext, null)
        assertSame(NO_THREAD_ELEMENTS, state)
        restoreThreadContext(EmptyCoroutineContext, state)
    }
}
