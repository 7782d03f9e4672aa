package y4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CondAddTest {
    @Test
    public void addGoesOnOnlyWhileTheOwnerAllowsIt() {
        boolean[] allowed = {true};
        w_2 node = new w_2();
        c add = new c(node, () -> allowed[0]);
        assertSame(node, add.newNode);
        assertNull(add.c(new w_2()));

        allowed[0] = false;
        assertSame(a0.k_2.h, add.c(new w_2()));
        assertEquals("CONDITION_FALSE", add.c(null).symbol);
    }
}
