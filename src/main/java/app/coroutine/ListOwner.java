package app.coroutine;

/**
 * Owner of the list ConditionalAddOp adds to; allowsAdd() is the condition for the add.
 */
public interface ListOwner {
    boolean allowsAdd();
}
