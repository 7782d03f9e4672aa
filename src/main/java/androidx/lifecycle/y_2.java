package androidx.lifecycle;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * View model initializer whose function creates a SavedStateHandlesVM, whatever the extras.
 */
public final class y_2 extends Lambda implements Function1 {
    public static final y_2 g = new y_2();

    private y_2() {
        super(1);
    }

    @Override
    public final Object invoke(Object extras) {
        return new SavedStateHandlesVM();
    }
}
