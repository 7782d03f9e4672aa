package y4;

/**
 * Owner of the list y4.c adds to; h() is the condition for the add.
 */
public interface b_2 {
    boolean h();
}
