package app.text

class DelimitedRangeSequence(
    val input: CharSequence,
    val startIndex: Int,
    val limit: Int,
    /** Function that returns the next delimiter index starting at the given index, a pair of match index and match length */
    val nextMatch: (CharSequence, Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {

    override fun iterator(): Iterator<IntRange> = DelimitedRangeIterator()

    private inner class DelimitedRangeIterator : Iterator<IntRange> {

        // An out-of-range startIndex is clamped, e.g. -3 becomes 0 and 99 on a 5-char input
        // becomes 5.
        private var currentStartIndex = startIndex.coerceIn(0, input.length)
        private var nextSearchIndex: Int = currentStartIndex
        private var nextItem: IntRange? = null
        private var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
        private var counter = 0

        private fun calcNext() {
            if (nextSearchIndex < 0) {
                nextState = 0
                nextItem = null
            } else {
                // With a positive limit, the limit-th range takes the rest of the input, so at
                // most limit ranges are produced. The counter only advances when limit > 0,
                // because || and && short-circuit.
                if (limit > 0 && ++counter >= limit || nextSearchIndex > input.length) {
                    nextItem = currentStartIndex..input.lastIndex
                    nextSearchIndex = -1
                } else {
                    val match = nextMatch(input, nextSearchIndex)
                    if (match == null) {
                        nextItem = currentStartIndex..input.lastIndex
                        nextSearchIndex = -1
                    } else {
                        val (index, length) = match
                        // For "a,b" with a ',' match at (1, 1), this yields 0..0, and the next
                        // range starts at 2.
                        nextItem = currentStartIndex until index
                        currentStartIndex = index + length
                        // Next search starts from the next index after the match
                        // Use the currentStartIndex to avoid getting stuck on empty matches
                        nextSearchIndex = currentStartIndex + if (length == 0) 1 else 0
                    }
                }
                nextState = 1
            }
        }

        override fun next(): IntRange {
            if (nextState == -1)
                calcNext()
            if (nextState == 0)
                throw NoSuchElementException()
            val result = nextItem
            nextItem = null
            nextState = -1
            @Suppress("UNCHECKED_CAST")
            return result as IntRange
        }

        override fun hasNext(): Boolean {
            if (nextState == -1)
                calcNext()
            return nextState == 1
        }
    }
}
