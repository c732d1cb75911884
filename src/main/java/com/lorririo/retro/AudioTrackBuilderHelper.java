/*
 * Wraps AudioTrack.Builder.setPerformanceMode and returns the same builder, so callers can keep
 * chaining.
 */
package com.lorririo.retro;

import android.media.AudioTrack;

public final class AudioTrackBuilderHelper {
  public static AudioTrack.Builder applyPerformanceMode(final AudioTrack.Builder builder, final int perfMode) {
    return builder.setPerformanceMode(perfMode);
  }
}
