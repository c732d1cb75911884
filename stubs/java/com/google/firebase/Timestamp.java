// Stand-in for Firebase's Timestamp (Firebase is not served): seconds and nanoseconds since 1970.
package com.google.firebase;

public class Timestamp {
    private final long seconds;
    private final int nanoseconds;

    /**
     * Unlike the library, which rejects out-of-range seconds and nanoseconds, this accepts any
     * values.
     */
    public Timestamp(long seconds, int nanoseconds) {
        this.seconds = seconds;
        this.nanoseconds = nanoseconds;
    }

    public static Timestamp now() {
        long millis = System.currentTimeMillis();
        return new Timestamp(Math.floorDiv(millis, 1000L), (int) Math.floorMod(millis, 1000L) * 1000000);
    }

    public long getSeconds() { return seconds; }

    public int getNanoseconds() { return nanoseconds; }
}
