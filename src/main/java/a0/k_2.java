package a0;

import kotlinx.coroutines.internal.Symbol;

public final class k_2 {
    /**
     * Returned by a conditional add whose condition is false.
     */
    public static final Symbol h = new Symbol("CONDITION_FALSE");

    private k_2() {
    }
}
