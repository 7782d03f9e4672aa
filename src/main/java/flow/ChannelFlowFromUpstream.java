/*
 * A channel flow whose collectInternal passes the collector straight to the upstream flow, so
 * items arrive unchanged; fusing builds a copy around the same upstream.
 */
package flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class ChannelFlowFromUpstream<T> extends ChannelFlowTransform<T, T> {
    
    @Override
    public final Flow<T> upstreamOrNull() {
        return this.upstreamFlow;
    }

    @Override
    public final Object collectInternal(FlowCollector<? super T> collector, Continuation<? super Unit> continuation) {
        Object object = this.upstreamFlow.collect(collector, continuation);
        if (object == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return object;
        }
        return Unit.INSTANCE;
    }

    @Override
    public final AbstractChannelFlow<T> create(
            CoroutineContext context, int capacity, BufferOverflow onBufferOverflow
    ) {
        // Keeps the same upstream; only context, capacity and policy change.
        return new ChannelFlowFromUpstream<>(capacity, context, onBufferOverflow, this.upstreamFlow);
    }
    
    /**
     * Arguments go capacity first, then context, the reverse of AbstractChannelFlow's constructor.
     */
    public ChannelFlowFromUpstream(int capacity, CoroutineContext context, BufferOverflow onBufferOverflow, Flow upstreamFlow) {
        super(capacity, context, onBufferOverflow, upstreamFlow);
    }
}
