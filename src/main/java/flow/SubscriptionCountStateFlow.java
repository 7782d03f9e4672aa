package flow;

/**
 * Subscriber count of an AbstractSlotPool, kept as the last value of a one-slot replay buffer: m is
 * the buffer, n the replay index, o() the head index and p the buffer size, so the current count
 * is at (head + size - 1) masked by the buffer length.
 */
public final class SubscriptionCountStateFlow {
    public final Object[] m = new Object[1];
    public long n;
    public int p = 1;

    public SubscriptionCountStateFlow(int initialValue) {
        m[0] = initialValue;
    }

    public long o() {
        return n;
    }

    /**
     * Makes value the current count.
     */
    public boolean n(Object value) {
        m[0] = value;
        return true;
    }
}
