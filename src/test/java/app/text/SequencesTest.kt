/*
 * Tests DelimitedRangeSequence with a comma finder, covering start index, limit and a zero-length
 * finder. It then tests that GeneratedSequence restarts per iterator and handles an empty seed.
 */
package app.text

import app.sequence.GeneratedSequence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SequencesTest {
    /**
     * The finder returns (index, 1) for the next comma at or after from, or null when none is
     * left. Each range is mapped back to its substring.
     */
    private fun commas(input: String, startIndex: Int = 0, limit: Int = 0) =
        DelimitedRangeSequence(input, startIndex, limit) { text, from ->
            text.indexOf(',', from).takeIf { it >= 0 }?.let { it to 1 }
        }.map { input.substring(it) }.toList()

    @Test
    fun delimitedRangesSplitAtEachMatchWithinTheLimit() {
        assertEquals(listOf("a", "b", "", "c"), commas("a,b,,c"))
        // limit 2 stops after one split, so the remainder, commas included, is the last piece.
        assertEquals(listOf("a", "b,,c"), commas("a,b,,c", limit = 2))
        assertEquals(listOf("b", "", "c"), commas("a,b,,c", startIndex = 2))
        // A start beyond the input yields a single empty piece.
        assertEquals(listOf(""), commas("a,b", startIndex = 99))
        // A trailing comma gives a final empty piece.
        assertEquals(listOf("a", "b", ""), commas("a,b,"))
    }

    @Test
    fun emptyMatchesAdvanceOneCharacter() {
        val chars = DelimitedRangeSequence("abc", 0, 0) { _, from -> from to 0 }.toList()
        // A zero-length match at from is followed by a one-character step, giving one range per
        // character plus empty ranges at 0 and 3.
        assertEquals(listOf(0 until 0, 0 until 1, 1 until 2, 2 until 3, 3 until 3), chars)
    }

    @Test
    fun generatedSequenceStepsUntilNullAndRestartsPerIterator() {
        var starts = 0
        // The seed lambda counts its calls, showing that each toList starts a fresh iterator from
        // the seed.
        val sequence = GeneratedSequence({ starts++; 1 }, { if (it < 4) it + 1 else null })
        assertEquals(listOf(1, 2, 3, 4), sequence.toList())
        assertEquals(listOf(1, 2, 3, 4), sequence.toList())
        assertEquals(2, starts)

        // A null seed gives a sequence with no elements.
        val empty = GeneratedSequence<Int>({ null }, { it }).iterator()
        assertEquals(false, empty.hasNext())
        assertThrows(NoSuchElementException::class.java) { empty.next() }
    }
}
