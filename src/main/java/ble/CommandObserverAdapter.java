/*
 * Lets a ProtocolRxHandler serve as a LiveData Observer: onChanged passes each value straight to
 * the handler's invoke. Equality and hash code come from the wrapped function, so two adapters
 * around the same handler compare equal.
 */
package ble;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

/**
 * Observer adapter
 */
public final class CommandObserverAdapter implements Observer, FunctionAdapter {

    public final Function1 function;

    public CommandObserverAdapter(ProtocolRxHandler protocolRxHandler) {
        super();
        this.function = protocolRxHandler;
    }

    @Override
    public final Function1 getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final void onChanged(Object bytes) {
        this.function.invoke(bytes);
    }
    
    @Override
    public final boolean equals(Object obj) {
        // The other object need not be this class; any Observer that is a FunctionAdapter with an
        // equal delegate matches.
        return (obj instanceof Observer && obj instanceof FunctionAdapter) && Intrinsics.areEqual(this.function, ((FunctionAdapter)obj).getFunctionDelegate());
    }

    @Override
    public final int hashCode() {
        return this.function.hashCode();
    }
}
