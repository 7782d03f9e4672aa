/*
 * Pool entry: tryAllocate claims it for a pool, and takeWaiters gives the continuations free
 * resumes.
 */
package flow;

import kotlin.coroutines.Continuation;

public abstract class Slot<F> {

    abstract public boolean tryAllocate(AbstractSlotPool pool);
    
    abstract public Continuation[] takeWaiters(AbstractSlotPool pool);
}
