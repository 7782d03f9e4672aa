package flow;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ProduceKt;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;

/**
 * Suspending block run in a coroutine scope: produces the flow into a channel with the flow's
 * context, capacity and overflow policy, and emits everything received to the collector.
 */
public final class CollectBlock<T> implements Function2<CoroutineScope, Continuation<Object>, Object> {
    private final FlowCollector<? super T> collector;
    private final AbstractChannelFlow<T> flow;

    public CollectBlock(Continuation<?> completion, FlowCollector<? super T> collector, AbstractChannelFlow<T> flow) {
        this.collector = collector;
        this.flow = flow;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<Object> continuation) {
        // Capacity OPTIONAL_CHANNEL (no channel needed) is produced with the default buffer.
        int capacity = flow.capacity == Channel.OPTIONAL_CHANNEL ? Channel.BUFFERED : flow.capacity;
        ReceiveChannel<T> channel = ProduceKt.<T>produce(scope, flow.context, capacity, flow.onBufferOverflow,
                CoroutineStart.ATOMIC, null, flow::collectTo);
        return FlowKt.emitAll(collector, channel, continuation);
    }
}
