/*
 * Singleton function object that ignores its argument and returns a new SavedStateHandlesVM on
 * every call.
 */
package viewmodel;

import androidx.lifecycle.SavedStateHandlesVM;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * View model initializer whose function creates a SavedStateHandlesVM, whatever the extras.
 */
public final class SavedStateHandlesInitializer extends Lambda implements Function1 {
    public static final SavedStateHandlesInitializer INSTANCE = new SavedStateHandlesInitializer();

    private SavedStateHandlesInitializer() {
        // Records arity 1 in Kotlin's Lambda base, matching Function1.
        super(1);
    }

    @Override
    public final Object invoke(Object extras) {
        return new SavedStateHandlesVM();
    }
}
