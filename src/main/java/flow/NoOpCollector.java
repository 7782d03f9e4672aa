/*
 * A shared collector that drops each value and returns Unit at once, never suspending;
 * ChannelFlowTransform passes it on without wrapping.
 */
package flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class NoOpCollector implements FlowCollector<Object> {
    
    public final static NoOpCollector NO_OP_COLLECTOR = new NoOpCollector();

    @Override
    public final Object emit(Object value, Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }
}
