/*
 * Tests ChannelFlowFromUpstream in three ways: which coroutine context the upstream runs in for a
 * given capacity and context, how fuse combines its own capacity, context and overflow policy with
 * requested ones, and the text of toString. The upstream helper fixes the overflow policy to
 * SUSPEND, so only capacity and context vary.
 */
package flow

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class ChannelFlowTest {
    private val suspend = BufferOverflow.SUSPEND
    /**
     * Emits the CoroutineName it runs under, then whether its thread belongs to the Default
     * dispatcher, so a collected list shows where the upstream ran.
     */
    private val names = flow {
        emit(currentCoroutineContext()[CoroutineName]?.name)
        emit(Thread.currentThread().name.startsWith("DefaultDispatcher"))
    }

    private fun <T> upstream(capacity: Int, context: CoroutineContext, flow: Flow<T>) =
        ChannelFlowFromUpstream<T>(capacity, context, suspend, flow)

    @Test
    fun collectsInTheFlowsContextDirectlyUndispatchedOrThroughAChannel() = runBlocking(CoroutineName("down")) {
        // At -3 with an empty context the upstream runs under the caller's name, down. A name
        // alone, at -3 or 64, still stays off the Default dispatcher's threads, and only
        // Dispatchers.Default moves it onto a worker thread.
        assertEquals(listOf("down", false), upstream(-3, EmptyCoroutineContext, names).toList())
        assertEquals(listOf("up", false), upstream(-3, CoroutineName("up"), names).toList())
        assertEquals(listOf("up", false), upstream(64, CoroutineName("up"), names).toList())
        assertEquals(listOf("down", true), upstream(-3, Dispatchers.Default, names).toList())

        // Undispatched, the collector still sees each value in its own context.
        val seen = mutableListOf<String?>()
        upstream(-3, CoroutineName("up"), names).collect { seen += currentCoroutineContext()[CoroutineName]?.name }
        assertEquals(listOf("down", "down"), seen)
    }

    @Test
    fun fusingMergesSuspendingCapacitiesAndOtherwiseReplacesThem() {
        fun capacity(own: Int, requested: Int) =
            (upstream(own, EmptyCoroutineContext, emptyFlow<Int>()).fuse(EmptyCoroutineContext, requested, suspend)
                as AbstractChannelFlow<Int>).capacity
        // Two suspending capacities add up, so 64 and 64 give 128, and a requested Int.MAX_VALUE
        // stays Int.MAX_VALUE rather than overflowing; with -3 or -2 on either side the other
        // side's value wins.
        assertEquals(128, capacity(64, 64))
        assertEquals(Int.MAX_VALUE, capacity(64, Int.MAX_VALUE))
        assertEquals(10, capacity(-3, 10))
        assertEquals(64, capacity(64, -3))
        assertEquals(10, capacity(-2, 10))
        assertEquals(64, capacity(64, -2))

        val own = upstream(64, CoroutineName("own"), emptyFlow<Int>())
        // Fusing with another context at capacity -3 returns the same instance.
        assertSame(own, own.fuse(CoroutineName("other"), -3, suspend))
        // A non-suspending policy replaces the capacity and the policy with the requested ones,
        // while the flow's own context is kept.
        val dropping = own.fuse(EmptyCoroutineContext, 5, BufferOverflow.DROP_OLDEST) as AbstractChannelFlow<Int>
        assertEquals(5, dropping.capacity)
        assertEquals(BufferOverflow.DROP_OLDEST, dropping.onBufferOverflow)
        assertEquals("own", dropping.context[CoroutineName]?.name)
    }

    @Test
    fun toStringNamesTheUpstreamAndOnlyTheNonDefaultSettings() {
        val source = emptyFlow<Int>()
        // At -3 with an empty context and SUSPEND the brackets are empty; otherwise only the
        // settings that differ from these are listed.
        assertEquals("$source -> ChannelFlowFromUpstream[]", upstream(-3, EmptyCoroutineContext, source).toString())
        val custom = ChannelFlowFromUpstream<Int>(8, CoroutineName("n"), BufferOverflow.DROP_LATEST, source)
        assertEquals(
            "$source -> ChannelFlowFromUpstream[context=CoroutineName(n), capacity=8, onBufferOverflow=DROP_LATEST]",
            custom.toString()
        )
    }
}
