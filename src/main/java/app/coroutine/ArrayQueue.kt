package app.coroutine

/**
 * EventLoop's ring buffer: [a] holds the elements and its size is a power of two, [b] is the head
 * index and [c] the tail index.
 */
class ArrayQueue<T : Any> {
    var a = arrayOfNulls<Any>(16)
    var b = 0
    var c = 0
}
