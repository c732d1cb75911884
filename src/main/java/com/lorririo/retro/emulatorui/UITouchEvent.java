/*
 * Mutable holder for a processed flag, which starts false, and a timestamp; both can be
 * overwritten through setters.
 */
package com.lorririo.retro.emulatorui;

public class UITouchEvent {
    private boolean processed;
    /**
     * Defaults to wall-clock epoch milliseconds taken when the object is constructed.
     */
    private long time = System.currentTimeMillis();

    public final boolean getProcessed() {
        return this.processed;
    }

    public final long getTime() {
        return this.time;
    }

    public final void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public final void setTime(long time) {
        this.time = time;
    }
}
