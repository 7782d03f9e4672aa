package flow;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;

/**
 * A Flow that can fuse with the upstream's context and buffer hints.
 */
public interface FusibleFlow<T> extends Flow<T> {

    /**
     * Returns a flow that applies the given context, capacity and overflow policy.
     */
    Flow<T> fuse(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow);
}
