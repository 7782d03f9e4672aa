/*
 * Checks that ConditionalAddOp keeps its new node, and that prepare returns null while the
 * condition is true and the CONDITION_FALSE marker once it turns false.
 */
package app.coroutine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ConditionalAddOpTest {
    @Test
    public void addGoesOnOnlyWhileTheOwnerAllowsIt() {
        // One-element array, so the lambda reads the flag the test flips later.
        boolean[] allowed = {true};
        AddedNode node = new AddedNode();
        ConditionalAddOp add = new ConditionalAddOp(node, () -> allowed[0]);
        assertSame(node, add.newNode);
        assertNull(add.prepare(new AddedNode()));

        allowed[0] = false;
        assertSame(LinkedListNode.CONDITION_FALSE, add.prepare(new AddedNode()));
        // With the condition false, even a null node gets the marker.
        assertEquals("CONDITION_FALSE", add.prepare(null).symbol);
    }
}
