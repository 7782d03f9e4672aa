/*
 * Adapts a ConnectionStatusHandler into a LiveData Observer that forwards each changed value to
 * it, with equals and hashCode based on that handler.
 */
package com.evvedor.ahf.view;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

import app.ble.ui.ConnectionStatusHandler;

public final class SettingsStateObserver implements Observer, FunctionAdapter {
    public final Function1 function;

    public SettingsStateObserver(ConnectionStatusHandler function) {
        super();
        this.function = function;
    }

    @Override
    public final void onChanged(Object o) {
        function.invoke(o);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Observer
                && obj instanceof FunctionAdapter
        ) {
            // Any Observer that is also a FunctionAdapter with an equal delegate counts as equal,
            // so a LockStateObserver wrapping the same function also matches.
            return Intrinsics.areEqual(this.function, ((FunctionAdapter) obj).getFunctionDelegate());
        }
        return false;
    }

    @Override
    public final Function1<?, ?> getFunctionDelegate() {
        return function;
    }

    @Override
    public final int hashCode() {
        return this.function.hashCode();
    }
}
