/*
 * A shared continuation that ignores every result, value or failure alike, and reports the empty
 * coroutine context.
 */
package flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class NoOpContinuation implements Continuation<Object> {
    
    public final static NoOpContinuation NO_OP_CONTINUATION = new NoOpContinuation();

    @Override
    public final void resumeWith(Object result) {}

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
