package app.coroutines.context

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Marker value that stands for itself, e.g. NO_THREAD_ELEMENTS.
 */
internal class ThreadContextSymbol(private val symbol: String) {
    override fun toString(): String = "<$symbol>"
}

/**
 * The old values of the [context]'s thread context elements, in update order.
 */
internal class ThreadContextState(val context: CoroutineContext, n: Int) {
    val values = arrayOfNulls<Any>(n)
    val elements = arrayOfNulls<ThreadContextElement<Any?>>(n)
    var index = 0
}
