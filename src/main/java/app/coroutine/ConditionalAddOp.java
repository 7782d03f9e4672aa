package app.coroutine;

import kotlinx.coroutines.internal.Symbol;

public final class ConditionalAddOp extends LinkedListNode.CondAddOp {
    public final ListOwner owner;

    public ConditionalAddOp(AddedNode node, ListOwner owner) {
        super(node);
        this.owner = owner;
    }

    @Override
    public final Symbol prepare(Object affected) {
        // The affected node is not used. The result depends only on owner.allowsAdd(): null when
        // it is true, otherwise CONDITION_FALSE.
        return this.owner.allowsAdd() ? null : LinkedListNode.CONDITION_FALSE;
    }
}
