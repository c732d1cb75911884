/*
 * Collapses bursts of trigger calls into one run of a callback on a given looper's thread. The
 * first trigger sets a pending flag and posts a prebuilt runnable. Later triggers see the flag and
 * do nothing until the posted runnable clears it and invokes the callback. For example, three
 * trigger calls in one main-thread task yield a single callback on a later turn of the loop.
 */
package com.lorririo.common;

import android.os.Handler;
import android.os.Looper;

// ========================================================================================
// CLASS DEFINITION
// ========================================================================================

public class CoalescingTrigger
{
    // ========================================================================================
    // OBJECT - Init
    // ========================================================================================

    public CoalescingTrigger(Looper l, Runnable r)
    {
        CommonUtils.sAssert(l != null);
        handler = new Handler(l);
        CommonUtils.sAssert(r != null);
        callback = r;
        // Built once, so every post reuses the same runnable instance.
        postedRunnable = () -> runIfPending();
    }

    /**
     * Defaults to the main looper, so the callback runs on the main thread and trigger must be
     * called there.
     */
    public CoalescingTrigger(Runnable r) { this(Looper.getMainLooper(),r); }

    // ========================================================================================
    // OBJECT - Callback
    // ========================================================================================
    
    private void runIfPending()
    {
        if(pending)
        {
            // Cleared before the callback runs, so a trigger made from inside the callback posts a
            // fresh run instead of being swallowed.
            pending = false;
            callback.run();
        }
    }
    // ========================================================================================
    // OBJECT - Action
    // ========================================================================================

    public void trigger()
    {
        // Note triggers must always occur "On" the same thread "as" the `handler` looper (e.g. main looper).

        if(!pending)
        {
            pending = true;
            handler.post(postedRunnable);
        }
    }

    // ========================================================================================
    // OBJECT - Members
    // ========================================================================================

    private final Handler  handler ;
    private final Runnable callback;
    private final Runnable postedRunnable;

    /**
     * True from the post in trigger until runIfPending runs, which keeps at most one post
     * outstanding; it is read and written only on the looper's thread.
     */
    private boolean pending; // Note no need for volatile
}
