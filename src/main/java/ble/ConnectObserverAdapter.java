/*
 * Lets a ConnectStateHandler serve as a LiveData Observer for connection state: onChanged hands
 * each value to the handler, and equality and hash code follow the wrapped handler, so adapters
 * around one handler compare equal.
 */
package ble;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectObserverAdapter implements Observer, FunctionAdapter {
    
    public final Function1 function;

    public ConnectObserverAdapter(ConnectStateHandler connectStateHandler) {
        super();
        this.function = connectStateHandler;
    }

    @Override
    public final Function1 getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final void onChanged(Object num) {
        this.function.invoke(num);
    }
    
    @Override
    public final boolean equals(Object obj) {
        // Matches any Observer that is a FunctionAdapter with an equal delegate, whatever its
        // class.
        return (obj instanceof Observer && obj instanceof FunctionAdapter) && Intrinsics.areEqual(this.function, ((FunctionAdapter)obj).getFunctionDelegate());
    }
    
    @Override
    public final int hashCode() {
        return this.function.hashCode();
    }
}
