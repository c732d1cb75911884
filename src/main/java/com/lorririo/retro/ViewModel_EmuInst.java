/*
 * Owns one emulator instance and its audio output, as a ViewModel that outlives configuration
 * changes. The constructor reads the device's native output sample rate and frames per buffer,
 * builds a streaming 16-bit stereo AudioTrack and starts it playing. runGameId then creates and
 * starts an EmuInst that gets those two numbers and this object as both video and audio sink.
 * Frames arrive through sinkVideo: raster ones get a bitmap, and every frame is posted to LiveData
 * and kept for screenshots, while audio samples are written straight to the track. Pause and
 * resume nest by count, and onCleared tears down the emulator and releases the track.
 */
package com.lorririo.retro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lorririo.common.CommonUtils;
import com.lorririo.common.EventRateCounter;

import java.io.ByteArrayOutputStream;

public class ViewModel_EmuInst
    extends ViewModel
    implements EmuInst.VideoSink
    ,EmuInst.AudioSink
{
  private static final String TAG = "ViewModel_EmuInst";

  /**
   * Line width handed to DrawVectors when a vector frame is rendered for saving.
   */
  public static final float kLineWidth = 1.0f;

  private String fGameID;
  private EmuInst fEmuInst;
  /**
   * Each sink call tallies once, so these count audio chunks and video frames.
   */
  private final EventRateCounter fTallyCounter_Audio = new EventRateCounter("SinkAudio");
  private final EventRateCounter fTallyCounter_Video = new EventRateCounter("SinkVideo");
  private final MutableLiveData<Object> fDisplayData_MLD = new MutableLiveData<Object>();
  /**
   * Nesting count for pause and resume. The emulator is paused only when the count falls to 0 and
   * resumed only when it rises to 1. It starts at 0, so the first doResume resumes.
   */
  private int fKeepRunning = 0;
  private int fFramesPerBuffer;
  private int fSampleRate;
  private AudioTrack fAudioTrack;
  /**
   * Holds a float[] for a vector frame, or an Object[] raster draw list whose element 0 already
   * holds the converted Bitmap.
   */
  private Object fLastFrameData;

  //------------------------------------------------------------------------------------------------
  //  PUBLIC METHODS
  //------------------------------------------------------------------------------------------------

  public ViewModel_EmuInst() {
    Log.v(TAG, "ctor");
    Context context = App.sGet();

    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // Both properties come back as strings. Integer.parseInt throws NumberFormatException on null
    // or non-numeric text, so construction fails if either one is missing.
    String strFramesPerBuffer = audioManager.getProperty(
        android.media.AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
    fFramesPerBuffer = Integer.parseInt(strFramesPerBuffer);
    String strSampleRate = audioManager.getProperty(
        android.media.AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
    fSampleRate = Integer.parseInt(strSampleRate);

    AudioAttributes audioAttributes = new AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_GAME)
        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
        .build();

    AudioFormat audioFormat = new AudioFormat.Builder()
        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
        .setSampleRate(fSampleRate)
        .setChannelMask(AudioFormat.CHANNEL_IN_STEREO)
        .build();

    // The buffer is the smallest size the platform reports for this rate and format. It is not
    // derived from fFramesPerBuffer, which is only logged here and passed to EmuInst.
    int theBuffSizeInBytes = AudioTrack.getMinBufferSize(fSampleRate,
        AudioFormat.CHANNEL_IN_STEREO,
        AudioFormat.ENCODING_PCM_16BIT);

    Log.v(TAG, "fSampleRate=" + fSampleRate +
        ", fFramesPerBuffer=" + fFramesPerBuffer +
        ", theBuffSizeInBytes=" + theBuffSizeInBytes);

    int SDK_INT = Build.VERSION.SDK_INT;
    // API 23 and later use the builder, adding low-latency performance mode from API 26. Older
    // versions use the constructor with a generated session id.
    if (SDK_INT >= Build.VERSION_CODES.M) {
      AudioTrack.Builder theBuilder = new AudioTrack.Builder();
      theBuilder
          .setAudioAttributes(audioAttributes)
          .setAudioFormat(audioFormat)
          .setTransferMode(AudioTrack.MODE_STREAM)
          .setBufferSizeInBytes(theBuffSizeInBytes);
      if (SDK_INT >= android.os.Build.VERSION_CODES.O) {
        AudioTrackBuilderHelper.applyPerformanceMode(theBuilder, AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
      }

      fAudioTrack = theBuilder
          .build();
    }
    else {
      fAudioTrack = new AudioTrack(
          audioAttributes,      // Replaces stream type
          audioFormat,
          theBuffSizeInBytes,
          AudioTrack.MODE_STREAM,
          AudioManager.AUDIO_SESSION_ID_GENERATE );
    }

    // The track is playing from construction on, so sinkAudio writes are heard as they arrive.
    fAudioTrack.play();
  }

  /**
   * Any running instance is stopped and destroyed first. fGameID is cleared until the new EmuInst
   * has been created and started, so a failed start leaves it null. A caught Throwable's message
   * is returned; null means success.
   */
  private String pMakeEmuInst(String aGameID, String saveDataPath) {
    if (fEmuInst != null) {
      fEmuInst.stop();
      fEmuInst.destroy();
      fEmuInst = null;
    }

    fGameID = null;

    try {
      SharedPreferences prefs = App.sGetPrefs();
      // Quick start defaults to true when the preference is unset.
      boolean use_fast_start = prefs.getBoolean("PrefsKey_VectrexQuickStart", true);
      fEmuInst = new EmuInst(this, this, fSampleRate, fFramesPerBuffer, aGameID, saveDataPath, use_fast_start);
      fEmuInst.start();

      fGameID = aGameID;
    }
    catch (Throwable t) {
      Log.v(TAG, "Caught Throwable: " + t.toString());
      return t.getMessage();
    }
    return null;
  }

  /**
   * Only the step from 1 to 0 pauses the emulator, so nested pauses need the same number of
   * resumes. fEmuInst must be non-null when the count reaches 0.
   */
  public void doPause() {
    Log.v(TAG, "doPause");
    --fKeepRunning;
    if (0 == fKeepRunning) {
      fEmuInst.doPause();
    }
  }

  /**
   * Only the step from 0 to 1 resumes the emulator.
   */
  public void doResume() {
    Log.v(TAG, "doResume");
    ++fKeepRunning;
    if (1 == fKeepRunning) {
      fEmuInst.doResume();
    }
  }

  /**
   * Returns a bitmap of the last vector or raster frame for saving, or null if there is none.
   */
  public Bitmap getBitmapForSave(SharedPreferences prefs) {
    // Vector frames are rendered with the colorization and bloom preferences, each defaulting to
    // true. Before any frame has arrived, this returns null.
    if (fLastFrameData instanceof float[]) {
      float[] displayList = (float[])fLastFrameData;
      boolean useColorization = prefs.getBoolean("PrefsKey_VectrexColorization", true);
      boolean useBloom = prefs.getBoolean("PrefsKey_VectrexBloom", true);
      return DrawVectors.sAsBitmapForScreenshot(displayList, kLineWidth, useColorization, useBloom);
    }
    if (fLastFrameData instanceof Object[]) {
      Object[] displayList = (Object[])fLastFrameData;
      return DrawRaster.sAsBitmapForScreenshot(displayList);
    }
    return null;
  }

  public LiveData<Object> getDisplayData_LD() {
    return fDisplayData_MLD;
  }

  public EmuInst getEmuInst() {
    // Asserts that a game has been started; call hasEmuInst first when that is not known.
    CommonUtils.sAssert(fEmuInst != null);
    return fEmuInst;
  }

  /**
   * Returns the last frame encoded as PNG.
   * @return PNG bytes of the last frame, or null.
   */
  public byte[] getScreenshotPNG() {
    // doPause and doResume bracket the capture, and compression errors are caught inside, so the
    // pause count returns to its earlier value on every path.
    doPause();
    SharedPreferences prefs = App.sGetPrefs();
    Bitmap bitmap = getBitmapForSave(prefs);
    byte[] imageBytes = null;
    if (bitmap != null) {
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      try {
        // Quality 100 is passed, but PNG is lossless and ignores the quality setting.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        imageBytes = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    doResume();
    return imageBytes;
  }

  /**
   * When the in-place reset reports failure, the emulator is rebuilt for the same game with no
   * save-data path. Any error message from the rebuild is discarded.
   */
  public void hardReset() {
    if (!fEmuInst.hardReset()) {
      // Couldn't reset in-situ - so restart:
      pMakeEmuInst(fGameID, null);
    }
  }

  public boolean hasEmuInst() {
    return (fEmuInst != null);
  }

  @Override
  protected void onCleared() {
    Log.v(TAG, "onCleared");
    if (fEmuInst != null) {
      fEmuInst.stop();
      fEmuInst.destroy();
      fEmuInst = null;
    }

    // The track is released even when no game was ever started, because the constructor always
    // creates it.
    fAudioTrack.release();
  }

  /**
   * Returns null if successful - otherwise returns error info.
   */
  public String runGameId(String aGameID, String saveDataPath) {
    return pMakeEmuInst(aGameID, saveDataPath);
  }

  //------------------------------------------------------------------------------------------------
  //  INTERFACE EmuInst.AudioSink
  //------------------------------------------------------------------------------------------------

  @Override
  public void sinkAudio(short[] samples, int minSamplesNeeded)
  {
    // Called once per chunk the emulator produces.
    fTallyCounter_Audio.tallyAndMaybeEmit();

    try {
      // Writes the first minSamplesNeeded shorts of samples; in streaming mode this call blocks
      // until they are queued. On an exception the stack trace is printed and the chunk is
      // dropped.
      fAudioTrack.write(samples, 0, minSamplesNeeded);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  //------------------------------------------------------------------------------------------------
  //  INTERFACE EmuInst.VideoSink
  //------------------------------------------------------------------------------------------------

  @Override
  public void sinkVideo(Object frameData)
  {
    fTallyCounter_Video.tallyAndMaybeEmit();

    // The raster draw list is changed in place: element 0 is replaced with the converted Bitmap,
    // so observers and fLastFrameData both see the bitmap there.
    if (frameData instanceof Object[]) {
      Object[] drawList = (Object[])frameData;
      Bitmap theBitmap = DrawRaster.sAsBitmap(drawList);
      drawList[0] = theBitmap;
    }

    // postValue is callable off the main thread. If several frames are posted before the main
    // thread runs, observers get only the last one.
    fDisplayData_MLD.postValue(frameData);
    fLastFrameData = frameData;
  }

  /**
   * fEmuInst must be non-null, since this method has no null check.
   */
  public void softReset() {
    //soft reset
    fEmuInst.softReset();
  }
}
