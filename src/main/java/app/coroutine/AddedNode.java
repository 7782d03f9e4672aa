package app.coroutine;

/**
 * List node added through ConditionalAddOp.
 */
public class AddedNode extends LinkedListNode {
}
