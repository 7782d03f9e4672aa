package app.coroutine

import kotlinx.coroutines.CoroutineDispatcher

abstract class EventLoop: CoroutineDispatcher() {

    /**
     * Counts the users of this event loop: an unconfined user adds 4294967296 (1 shl 32), any other user adds one.
     * When the counter drops to zero or below after a non-unconfined user was counted, the loop is shut down.
     */
    private var useCount = 0L

    private var shutdownWhenDone = false

    private var taskQueue: ArrayQueue<RunnableTask<*>>? = null

    /**
     * Shutdown happens only once the count is zero or below and a non-unconfined user was counted
     * at some point.
     */
    fun decrementUseCount(unconfined: Boolean) {
        useCount -= if (unconfined) 4294967296L else 1L
        if (useCount > 0L) return

        if (shutdownWhenDone) {
            shutdown()
        }
    }

    open fun shutdown() {
    }

    fun enqueue(task: RunnableTask<*>) {
        if (taskQueue == null) {
            taskQueue = ArrayQueue()
        }
        val queue = taskQueue!!
        // Ring buffer of the queued tasks
        val elements = queue.elements
        val tail = queue.tail
        elements[tail] = task
        queue.tail = (elements.size - 1) and (tail + 1)
        val head = queue.head
        // Tail catching up with head means every slot is occupied, so the buffer must grow before
        // the next enqueue overwrites data.
        if (queue.tail == head) {
            // Buffer is full: double it and lay the elements out starting from the head
            val size = elements.size
            val newElements = arrayOfNulls<Any>(size shl 1)
            elements.copyInto(newElements, startIndex = head)
            // The wrapped-around part 0 until head is appended after the head..end part, restoring
            // FIFO order from index 0.
            queue.elements.copyInto(newElements, destinationOffset = queue.elements.size - queue.head, endIndex = queue.head)
            queue.elements = newElements
            queue.head = 0
            queue.tail = size
        }
    }

    fun incrementUseCount(unconfined: Boolean) {
        // Unconfined users occupy the upper 32 bits, so hasUnconfinedUsers works by comparing
        // against 1 shl 32.
        useCount += if (unconfined) 4294967296L else 1L
        if (!unconfined) shutdownWhenDone = true
    }

    fun hasUnconfinedUsers(): Boolean = useCount >= 4294967296L

    open fun processNextEventDelay(): Long = if (processNextEvent()) 0 else Long.MAX_VALUE

    /**
     * Runs the next queued task, if any; returns `true` if a task was executed.
     */
    fun processNextEvent(): Boolean {
        val queue = taskQueue ?: return false
        var event: Any? = null
        val head = queue.head
        if (head != queue.tail) {
            val elements = queue.elements
            event = elements[head]
            // The slot is cleared so the queue keeps no reference to a task that was already
            // taken.
            elements[head] = null
            queue.head = (head + 1) and (elements.size - 1)
            if (event == null) {
                throw NullPointerException("null cannot be cast to non-null type T of kotlinx.coroutines.internal.ArrayQueue")
            }
        }

        return when (val task = (event as RunnableTask<*>?)) {
            null -> false
            else -> {
                task.run()
                true
            }
        }
    }

    companion object {
        const val ZERO_COUNT = 0
    }
}
