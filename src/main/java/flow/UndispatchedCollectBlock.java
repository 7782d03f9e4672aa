/*
 * Function object that lets a ChannelFlowTransform's collectInternal run as a two-argument
 * suspending block. invoke casts the collector and continuation it is given and delegates to the
 * flow.
 */
package flow;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Suspending block that collects the flow's upstream into the collector it is given.
 */
public final class UndispatchedCollectBlock implements Function2<Object, Object, Object> {
    private final ChannelFlowTransform<Object, Object> flow;

    public UndispatchedCollectBlock(ChannelFlowTransform<Object, Object> flow, Continuation<?> completion) {
        this.flow = flow;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(Object collector, Object continuation) {
        // Returns whatever collectInternal returns, which may be the coroutine suspension marker
        // rather than a finished result.
        return flow.collectInternal((FlowCollector<Object>) collector, (Continuation<Object>) continuation);
    }
}
