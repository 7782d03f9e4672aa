/*
 * Fold step that keeps the first thread context element met in a context, or null if there is
 * none.
 */
package app.coroutines.context

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

@Suppress("UNCHECKED_CAST")
internal val FindThreadElement = { result: ThreadContextElement<*>?, element: CoroutineContext.Element ->
    result ?: (element as? ThreadContextElement<*>)
}
