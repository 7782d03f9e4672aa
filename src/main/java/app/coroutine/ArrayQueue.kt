package app.coroutine

/**
 * EventLoop's ring buffer: the size of [elements] is a power of two.
 */
class ArrayQueue<T : Any> {
    var elements = arrayOfNulls<Any>(16)
    var head = 0
    var tail = 0
}
