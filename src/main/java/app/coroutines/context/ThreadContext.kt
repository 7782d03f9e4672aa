/*
 * Installs a context's thread context elements on the current thread and later undoes them.
 * updateThreadContext returns a state that must be handed back to restoreThreadContext with the
 * same context: a marker when there are no elements, a ThreadContextState holding elements and old
 * values when there are several, or the bare old value of a single element.
 */
package app.coroutines.context

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

@JvmField
internal val NO_THREAD_ELEMENTS = ThreadContextSymbol("NO_THREAD_ELEMENTS")

// Either the number of thread context elements in the context, or the single element itself
internal fun threadElementCount(context: CoroutineContext): Any {
    return context.fold(0, CountThreadElements)!!
}

internal fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? {
    var state = countOrElement
    if (state == null) {
        // A null count is computed here, so callers may pass either a cached result of
        // threadElementCount or null.
        state = threadElementCount(context)
    }
    if (state == 0) return NO_THREAD_ELEMENTS

    if (state is Int) {
        return context.fold(ThreadContextState(context, state), UpdateThreadState)
    }

    // Exactly one element, so its old value is returned without a wrapper.
    return (state as ThreadContextElement<Any?>).updateThreadContext(context)
}

@Suppress("UNCHECKED_CAST")
internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    if (oldState === NO_THREAD_ELEMENTS) return

    if (oldState is ThreadContextState) {
        // Restore in the reverse order of the updates
        for (index in oldState.elements.indices.reversed()) {
            oldState.elements[index]!!.restoreThreadContext(context, oldState.values[index])
        }
        return
    }

    // A bare old value means the context held exactly one element, so that element is found again
    // by folding.
    val element = context.fold(null, FindThreadElement) as ThreadContextElement<Any?>
    element.restoreThreadContext(context, oldState)
}
