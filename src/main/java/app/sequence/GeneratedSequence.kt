package app.sequence

/**
 * Lazily yields source() first, then step() of the previous item, ending at the first null; each
 * iterator() call starts over from source().
 */
class GeneratedSequence<T : Any>(val source: () -> T?, val step: (T) -> T?) : Sequence<T> {
    override fun iterator(): Iterator<T> = GeneratedIterator()

    private inner class GeneratedIterator : Iterator<T> {
        // Iterator is in one of the following states:
        // -2 -- no nextItem, not computed yet
        // -1 -- not known if there is a next item
        //  0 -- no more items
        //  1 -- nextItem is set
        // Do not compute nextItem until the necessity to do that arises (e.g. hasNext is called)
        private var state = -2
        private var nextItem: T? = null

        private fun computeNext() {
            val next = if (state == -2)
                source()
            else {
                step(nextItem!!)
            }
            nextItem = next
            state = if (next == null) 0 else 1
        }

        override fun next(): T {
            if (state < 0)
                computeNext()

            if (state == 0)
                throw NoSuchElementException()

            val result = nextItem as T
            // -1 makes the next call compute step(result) instead of returning the same item
            // again.
            state = -1
            return result
        }

        override fun hasNext(): Boolean {
            if (state < 0) {
                computeNext()
            }
            return state == 1
        }
    }
}
