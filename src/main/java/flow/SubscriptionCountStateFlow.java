package flow;

/**
 * Subscriber count of an AbstractSlotPool, kept as the last value of a one-slot replay buffer, so
 * the current count is at (head + size - 1) masked by the buffer length.
 */
public final class SubscriptionCountStateFlow {
    public final Object[] buffer = new Object[1];
    public long replayIndex;
    public int bufferSize = 1;

    public SubscriptionCountStateFlow(int initialValue) {
        buffer[0] = initialValue;
    }

    public long getHead() {
        return replayIndex;
    }

    /**
     * Makes value the current count.
     */
    public boolean tryEmit(Object value) {
        buffer[0] = value;
        return true;
    }
}
