package y4;

/**
 * List node added through y4.c.
 */
public class w_2 extends b5.g_2 {
}
