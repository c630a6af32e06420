// Stand-in for Firebase's Timestamp (replacement: immutable seconds+nanoseconds point in time for the app under Robolectric).
package com.google.firebase;

import java.util.Date;

/**
 * Checks only the nanosecond range; Firebase also rejects seconds outside years 1 to 9999.
 */
public final class Timestamp implements Comparable<Timestamp> {
    private static long lastNanos; // keeps now() strictly increasing so no two writes share a time
    private final long seconds;
    private final int nanoseconds;

    public Timestamp(long seconds, int nanoseconds) {
        if (nanoseconds < 0 || nanoseconds > 999_999_999) throw new IllegalArgumentException("nanoseconds out of range: " + nanoseconds);
        this.seconds = seconds;
        this.nanoseconds = nanoseconds;
    }

    public static synchronized Timestamp now() {
        long n = System.currentTimeMillis() * 1_000_000L;
        // Calls within one millisecond step 1 ns apart, while Firebase's now() would repeat a
        // value.
        if (n <= lastNanos) n = lastNanos + 1;
        lastNanos = n;
        return new Timestamp(Math.floorDiv(n, 1_000_000_000L), (int) Math.floorMod(n, 1_000_000_000L));
    }

    public long getSeconds() { return seconds; }

    public int getNanoseconds() { return nanoseconds; }

    public Date toDate() { return new Date(seconds * 1000L + nanoseconds / 1_000_000); }

    @Override public int compareTo(Timestamp o) {
        return seconds != o.seconds ? Long.compare(seconds, o.seconds) : Integer.compare(nanoseconds, o.nanoseconds);
    }

    @Override public boolean equals(Object o) { return o instanceof Timestamp && compareTo((Timestamp) o) == 0; }

    @Override public int hashCode() { return Long.hashCode(seconds) * 31 + nanoseconds; }

    @Override public String toString() { return "Timestamp(seconds=" + seconds + ", nanoseconds=" + nanoseconds + ")"; }
}
