/*
 * Base for channel flows built on an upstream flow, with subclasses emitting through
 * collectInternal. collect picks one of three paths: when capacity is OPTIONAL_CHANNEL and the
 * added context changes nothing, collectInternal runs in the caller; when only non-interceptor
 * elements differ, it runs in the new context without a dispatch; otherwise the channel-based
 * collect of AbstractChannelFlow is used.
 */
package flow;

import kotlinx.coroutines.flow.internal.ChannelFlowKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.SendingCollector;
import kotlinx.coroutines.internal.ThreadContextKt;

public abstract class ChannelFlowTransform<S, T> extends AbstractChannelFlow<T> {
    
    public final Flow<S> upstreamFlow;

    abstract public Object collectInternal(
            FlowCollector<? super T> flowCollector,
            Continuation<? super Unit> continuation
    );

    public ChannelFlowTransform(int capacity, CoroutineContext context, BufferOverflow onBufferOverflow, Flow upstreamFlow) {
        super(context, capacity, onBufferOverflow);
        this.upstreamFlow = upstreamFlow;
    }
    
    @Override
    public final Object collect(FlowCollector<? super T> collector, Continuation<? super Unit> continuation) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        Object obj;

        // Capacity OPTIONAL_CHANNEL allows collecting without a channel.
        if (this.capacity == Channel.OPTIONAL_CHANNEL) {
            CoroutineContext context = continuation.getContext();
            CoroutineContext newContext = context.plus(this.context);
            // Nothing in this.context is new to the caller's context, so items are collected
            // directly.
            if (Intrinsics.areEqual(newContext, context)) {
                obj = this.collectInternal(collector, continuation);
                if (obj == suspended) {
                    return obj;
                }
                return Unit.INSTANCE;
            }
            // Same interceptor: the context can change without a dispatch.
            if (Intrinsics.areEqual(newContext.get(ContinuationInterceptor.Key), context.get(ContinuationInterceptor.Key))) {
                // Collectors other than SendingCollector and NoOpCollector are wrapped with the
                // caller's context; those two are passed as they are.
                FlowCollector originalContextCollector = !(collector instanceof SendingCollector || collector instanceof NoOpCollector) ? new UndispatchedContextCollector<>(collector, context) : collector;
                UndispatchedCollectBlock block = new UndispatchedCollectBlock((ChannelFlowTransform<Object, Object>) this, null);
                obj = ChannelFlowKt.withContextUndispatched(newContext, originalContextCollector, ThreadContextKt.threadContextElements(newContext), block, continuation);
                if (obj != suspended) {
                    obj = Unit.INSTANCE;
                }
                if (obj == suspended) {
                    return obj;
                }
                return Unit.INSTANCE;
            }
        }
        // Reached for any other capacity or a different interceptor.
        obj = super.collect(collector, continuation);
        if (obj == suspended) {
            return obj;
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object collectTo(ProducerScope<? super T> scope, Continuation<? super Unit> continuation) {
        // Emissions go through a SendingCollector into the producer scope.
        Object object = this.collectInternal(new SendingCollector<>(scope), continuation);
        return object != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : object;
    }
    
    @Override
    public final String toString() {
        // The upstream's toString, then " -> ", then the settings text from AbstractChannelFlow.
        return this.upstreamFlow + " -> " + super.toString();
    }
}
