package app.coroutine;

import kotlinx.coroutines.internal.Symbol;

/**
 * Node of a lock-free linked list.
 */
public class LinkedListNode {
    /**
     * Returned by a conditional add whose condition is false.
     */
    public static final Symbol CONDITION_FALSE = new Symbol("CONDITION_FALSE");

    /**
     * Conditional add of a new node: prepare(affected) prepares it, returning null to go on or a
     * symbol that cancels the add.
     */
    public abstract static class CondAddOp {
        public final LinkedListNode newNode;

        public CondAddOp(LinkedListNode newNode) {
            this.newNode = newNode;
        }

        public abstract Symbol prepare(Object affected);
    }
}
