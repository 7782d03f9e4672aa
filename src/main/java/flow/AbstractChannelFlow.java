/*
 * Base for flows that carry a coroutine context, a buffer capacity and an overflow policy. fuse
 * merges requested settings with these and returns either this flow or a copy made by the
 * subclass's create. collect runs a CollectBlock inside coroutineScope, and subclasses supply
 * collectTo to feed a producer scope; toString lists only non-default settings.
 */
package flow;

import app.util.StringBuilderUtils;


import java.util.ArrayList;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

abstract public class AbstractChannelFlow<T> implements FusibleFlow<T> {
    
    public final CoroutineContext context;
    
    public final int capacity;
    
    public final BufferOverflow onBufferOverflow;

    public AbstractChannelFlow(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        super();
        this.context = context;
        this.capacity = capacity;
        this.onBufferOverflow = onBufferOverflow;
    }
    
    /**
     * Null here; subclasses that wrap an upstream flow return it.
     */
    public Flow<T> upstreamOrNull() {
        return null;
    }
    
    /**
     * fuse calls this to build a copy with the merged settings.
     */
    abstract public AbstractChannelFlow<T> create(
            CoroutineContext context,
            int capacity,
            BufferOverflow onBufferOverflow
    );
    
    @Override
    final public Flow<T> fuse(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        // this.context is added last, so its elements replace requested ones with the same key.
        CoroutineContext newContext = context.plus(this.context);
        // With any other requested overflow policy, the requested capacity and policy replace this
        // flow's own unchanged.
        if (onBufferOverflow == BufferOverflow.SUSPEND) {
            // OPTIONAL_CHANNEL on either side yields the other value. BUFFERED here keeps the
            // request, and BUFFERED in the request keeps this one. Otherwise the two add, for example
            // 64 and 64 give 128, and overflow saturates at Integer.MAX_VALUE.
            int ownCapacity = this.capacity;
            if (ownCapacity != Channel.OPTIONAL_CHANNEL) {
                if (capacity != Channel.OPTIONAL_CHANNEL) {
                    if (ownCapacity != Channel.BUFFERED) {
                        if (capacity != Channel.BUFFERED) {
                            ownCapacity += capacity;
                            // A negative sum means int overflow, for example Integer.MAX_VALUE -
                            // 10 plus 64.
                            if (ownCapacity < 0) {
                                capacity = Integer.MAX_VALUE;
                            } else {
                                capacity = ownCapacity;
                            }
                        } else {
                            capacity = ownCapacity;
                        }
                    }
                } else {
                    capacity = ownCapacity;
                }
            }
            onBufferOverflow = this.onBufferOverflow;
        }
        // Returns this when context, capacity and policy all come out unchanged, so fusing with
        // the same settings makes no new object.
        return ((Intrinsics.areEqual(newContext, this.context) && capacity == this.capacity) && onBufferOverflow == this.onBufferOverflow) ? this : create(newContext, capacity, onBufferOverflow);
    }
    
    @Override
    public Object collect(FlowCollector<? super T> collector, Continuation<? super Unit> continuation) {
        // coroutineScope suspends until the block and any children it starts have finished.
        final Object object = CoroutineScopeKt.coroutineScope(new CollectBlock(null, collector, this), continuation);
        // Any finished result is reported as Unit; only the suspension marker is passed up.
        if (object != CoroutineSingletons.COROUTINE_SUSPENDED) {
            return Unit.INSTANCE;
        }
        return object;
    }

    abstract public Object collectTo(
            ProducerScope<? super T> scope,
            Continuation<? super Unit> continuation
    );
    
    @Override
    public String toString() {
        final ArrayList list = new ArrayList(4); // arraylist with initial capacity - 4
        if (this.context != EmptyCoroutineContext.INSTANCE) {
            list.add(StringBuilderUtils.newBuilder("context=").append(this.context).toString());
        }
        // Only non-default settings are listed; capacity OPTIONAL_CHANNEL and SUSPEND are left out.
        if (this.capacity != Channel.OPTIONAL_CHANNEL) {
            list.add(StringBuilderUtils.newBuilder("capacity=").append(this.capacity).toString());
        }
        if (this.onBufferOverflow != BufferOverflow.SUSPEND) {
            list.add(StringBuilderUtils.newBuilder("onBufferOverflow=").append(this.onBufferOverflow).toString());
        }
        // With an empty context, capacity 64 and DROP_OLDEST, this gives the simple class name
        // followed by [capacity=64, onBufferOverflow=DROP_OLDEST]; a limit of -1 means no entries
        // are cut.
        return this.getClass().getSimpleName() + '[' + CollectionsKt.joinToString(list, ", ", "", "", -1, "...", null) + ']';
    }
}
