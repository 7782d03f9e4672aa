/*
 * Creation extras that start with a copy of another instance's entries, or of the empty instance
 * by default.
 */
package viewmodel;

import kotlin.jvm.internal.Intrinsics;

/**
 * View model mutable creation extras
 */
public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras() {
        this(CreationExtras.Empty.INSTANCE);
    }

    public MutableCreationExtras(CreationExtras initialExtras) {
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        // putAll copies the entries, so later changes to either map do not reach the other.
        this.map.putAll(initialExtras.map);
    }
}
