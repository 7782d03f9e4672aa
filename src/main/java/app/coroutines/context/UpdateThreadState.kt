/*
 * Fold step that applies each thread context element to the current thread, storing the old value
 * it returns and the element itself at the next slot of the shared state, in context order.
 */
package app.coroutines.context

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

@Suppress("UNCHECKED_CAST")
internal val UpdateThreadState = { result: ThreadContextState, element: CoroutineContext.Element ->
    if (element is ThreadContextElement<*>) {
        val threadElement = element as ThreadContextElement<Any?>
        val oldValue = threadElement.updateThreadContext(result.context)
        val index = result.index++
        result.values[index] = oldValue
        result.elements[index] = threadElement
    }
    result
}
