package util;

/**
 * Fixed-capacity slot pool (size 5) with timestamp-based expiry.
 * Tracks (value, timeout, recurring, active, timestamp) per slot.
 */
public final class TimedSlotPool {

    private boolean[] recurringFlags;
    private int[] values;
    private int count;
    private long lastTime;

    private int[] timeouts;
    private int capacity = 5;
    private long[] timestamps;
    private int[] states;    // 1=active, -1=free

    public TimedSlotPool() {
        count = 0;
        lastTime = 0L;
        values = new int[capacity];
        states = new int[capacity];
        timeouts = new int[capacity];
        recurringFlags = new boolean[capacity];
        timestamps = new long[capacity];
        for (int i = 0; i < capacity; i++)
            states[i] = -1;
    }

    /**
     * Add a timed entry. The recurring argument is not applied:
     * every entry is stored as non-recurring and freed on expiry.
     */
    public final boolean add(int value, int timeout, boolean recurring) {
        // A full pool is rejected without scanning. Otherwise the first free slot from index 0 is
        // taken.
        if (capacity == count) return false;
        int idx;
        for (idx = 0; idx < capacity; idx++) {
            if (states[idx] != -1) continue;
            values[idx] = value;
            states[idx] = 1;
            timeouts[idx] = timeout;
            recurringFlags[idx] = false;
            timestamps[idx] = System.currentTimeMillis();
            count++;
            return true;
        }
        return false;
    }

    /**
     * Poll for the next expired entry.
     * Returns -1 if none found.
     */
    public final int pollExpired() {
        // Each call returns at most one expired value, lowest slot first. Callers loop until -1 to
        // drain all expired entries.
        if (count == 0) return -1;
        lastTime = System.currentTimeMillis();
        long now = lastTime;
        for (int i = 0; i < capacity; i++) {
            // An entry expires only once more than timeout milliseconds have passed; at exactly
            // timeout it stays.
            if (states[i] != 1 || now - timestamps[i] <= timeouts[i]) continue;
            if (recurringFlags[i]) {
                // Recurring: reset timestamp
                timestamps[i] = System.currentTimeMillis();
                return values[i];
            }
            // Freeing the slot and decrementing count lets add reuse it.
            states[i] = -1;
            count--;
            return values[i];
        }
        return -1;
    }
}
