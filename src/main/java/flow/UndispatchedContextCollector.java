/*
 * FlowCollector that forwards each value to a downstream collector inside a fixed coroutine
 * context, without redispatching. The constructor computes the context's thread-context elements
 * once and binds downstream's emit. Each emit then hands both to withContextUndispatched together
 * with the value.
 */
package flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.ChannelFlowKt;
import kotlinx.coroutines.internal.ThreadContextKt;

/**
 * Emits each value to the downstream collector in emitContext, switched to without dispatching.
 */
public final class UndispatchedContextCollector<T> implements FlowCollector<T> {
    private final CoroutineContext emitContext;
    private final Object countOrElement;
    private final Function2<T, Continuation<? super Unit>, Object> emitRef;

    public UndispatchedContextCollector(FlowCollector<? super T> downstream, CoroutineContext emitContext) {
        this.emitContext = emitContext;
        // Computed once here, so each emit reuses it instead of scanning emitContext again.
        this.countOrElement = ThreadContextKt.threadContextElements(emitContext);
        // Bound reference to downstream.emit, run as the block inside emitContext.
        this.emitRef = downstream::emit;
    }

    @Override
    public Object emit(T value, Continuation<? super Unit> continuation) {
        return ChannelFlowKt.withContextUndispatched(emitContext, value, countOrElement, emitRef, continuation);
    }
}
