/*
 * Replaces the AudioSystem primary-output queries in Robolectric with fixed values, so that code
 * reading AudioManager's output properties gets usable numbers rather than nothing.
 */
package com.lorririo.retro;

import android.media.AudioSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;

/**
 * Robolectric's AudioSystem has no primary output, so AudioManager's output sample rate and
 * frames-per-buffer properties are empty; this gives them a phone's values (robolectric.properties
 * installs it for every test and for the start).
 */
@Implements(AudioSystem.class)
public class DeviceAudioSystem extends ShadowAudioSystem {
    @Implementation
    protected static int getPrimaryOutputSamplingRate() {
        // Returned as the primary output's sample rate. Together with the 192 below, one buffer
        // lasts 192 / 48000 = 4 ms.
        return 48000;
    }

    @Implementation
    protected static int getPrimaryOutputFrameCount() {
        // Returned as the primary output's frames per buffer.
        return 192;
    }
}
