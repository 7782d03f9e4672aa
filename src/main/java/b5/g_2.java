package b5;

import kotlinx.coroutines.internal.Symbol;

/**
 * Node of a lock-free linked list.
 */
public class g_2 {

    /**
     * Conditional add of a new node: c(affected) prepares it, returning null to go on or a symbol
     * that cancels the add.
     */
    public abstract static class a_2 {
        public final g_2 newNode;

        public a_2(g_2 newNode) {
            this.newNode = newNode;
        }

        public abstract Symbol c(Object affected);
    }
}
