/*
 * Hands out and takes back slots from a growing array under the pool's lock, searching round-robin
 * from nextIndex for one whose tryAllocate succeeds. allocate and free keep allocatedCount exact
 * and, once getSubscriptionState has created the count flow, emit the count plus or minus one to
 * it after the pool lock is released. free resumes the slot's waiters outside the lock.
 */
package flow;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;


public abstract class AbstractSlotPool<S extends Slot<?>> {
    
    /**
     * Null until the first allocate; newSlotArray sets the first size and each growth doubles it.
     */
    public S[] slots;
    public int allocatedCount;
    /**
     * Where the next search starts, just past the last slot taken.
     */
    public int nextIndex;
    public SubscriptionCountStateFlow subscriptionState;

    public abstract S newSlot();
    
    public abstract Slot[] newSlotArray();

    public final S allocate() {
        SubscriptionCountStateFlow state;
        Slot slot;
        int index;
        synchronized (this) {
            boolean isAllocation;
            Slot[] slots = this.slots;
            if (slots == null) {
                slots = this.newSlotArray();
                this.slots = (S[])slots;
            } else {
                // A full array doubles, e.g. length 2 with 2 taken becomes 4; new entries stay
                // null until the search reaches them.
                if (allocatedCount >= slots.length) {
                    Object[] copy = Arrays.copyOf(slots, slots.length * 2);
                    Intrinsics.checkNotNullExpressionValue(copy, "copyOf(this, newSize)");
                    this.slots = (S[]) copy;
                    slots = (Slot[])copy;
                }
            }
            index = this.nextIndex;
            do {
                slot = slots[index];
                if (slot == null) {
                    slot = this.newSlot();
                    slots[index] = slot;
                }
                // The index advances before tryAllocate, so a failed slot is skipped and nextIndex
                // ends one past the slot taken, wrapping to 0.
                index += 1;
                if (index >= slots.length) {
                    index = 0;
                }
                isAllocation = slot.tryAllocate(this);
            } while (!isAllocation);
            this.nextIndex = index;
            this.allocatedCount += 1;
            state = this.subscriptionState;
        }
        if (state != null) {
            synchronized (state) {
                Object[] buffer = state.buffer;
                Intrinsics.checkNotNull(buffer);
                // publish the last replayed subscriber count plus one
                state.tryEmit(((Number)buffer[(int)(state.replayIndex + (int)(state.getHead() + state.bufferSize - state.replayIndex) - 1L) & buffer.length - 1]).intValue() + 1);
            }
        }
        return (S) slot;
    }
    
    public final void free(S slot) {
        SubscriptionCountStateFlow state;
        Continuation[] waiters;
        synchronized (this) {
            this.allocatedCount -= 1;
            state = this.subscriptionState;
            // With no slots in use, the next search restarts at index 0.
            if (this.allocatedCount == 0) {
                this.nextIndex = 0;
            }
            // Waiters are taken under the lock but resumed after it, and null entries are skipped.
            waiters = slot.takeWaiters(this);
        }
        for (Continuation waiter : waiters) {
            if (waiter != null) {
                waiter.resumeWith(Unit.INSTANCE);
            }
        }
        if (state != null) {
            synchronized (state) {
                Object[] buffer = state.buffer;
                Intrinsics.checkNotNull(buffer);
                // publish the last replayed subscriber count minus one
                state.tryEmit(((Number)buffer[(int)(state.replayIndex + (int)(state.getHead() + state.bufferSize - state.replayIndex) - 1L) & buffer.length - 1]).intValue() - 1);
            }
        }
    }

    public final SubscriptionCountStateFlow getSubscriptionState() {
        SubscriptionCountStateFlow state;
        synchronized (this) {
            SubscriptionCountStateFlow subscriptionState;
            subscriptionState = this.subscriptionState;
            if (subscriptionState == null) {
                // Seeded with the current allocatedCount, so a late subscriber sees the real
                // count.
                subscriptionState = new SubscriptionCountStateFlow(this.allocatedCount);
                this.subscriptionState = subscriptionState;
            }
            state = subscriptionState;
        }
        return state;
    }
}
