package com.lorririo.retro;

import android.media.AudioTrack;

public final class AudioTrackBuilderHelper {
  /**
   * setPerformanceMode needs API 26, so callers must check the SDK level first.
   */
  public static AudioTrack.Builder applyPerformanceMode(final AudioTrack.Builder builder1, final int perfMode) {
    return builder1.setPerformanceMode(perfMode);
  }
}
