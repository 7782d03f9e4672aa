/*
 * A coroutine context that carries a Throwable in cause and forwards get, fold, plus and minusKey
 * to the wrapped context, so the cause is invisible to those lookups.
 */
package flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * ContextWithException
 */
public final class ContextWithException implements CoroutineContext {
    
    public final Throwable cause;
    public final CoroutineContext context;

    public ContextWithException(CoroutineContext context, Throwable cause) {
    	this.cause = cause;
        this.context = context;
    }

    @Override
    final public <R> R fold(R object, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
    	return context.fold(object, operation);
    }
    
    @Override
    final public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return context.get(key);
    }
    
    @Override
    final public CoroutineContext plus(CoroutineContext context) {
        // The result is the wrapped context's own, so cause does not carry over to it; minusKey
        // behaves the same.
        return this.context.plus(context);
    }
    
    @Override
    final public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return context.minusKey(key);
    }
}
