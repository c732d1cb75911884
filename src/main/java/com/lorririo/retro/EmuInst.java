/*
 * Wraps one native emulator instance, keeping its handle in fNativeInstance and passing that
 * handle to a matching native method on each public call. The constructor asks native code to
 * build the instance from the APK path, the game database pointer and the session settings. Native
 * code later calls back into jpSinkVideo and jpSinkAudio, which hand frames and samples to the
 * sinks supplied at construction. Video flags are read from shared preferences and pushed before
 * each resume and each redraw, so preference changes take effect at those points.
 */
package com.lorririo.retro;

import android.content.SharedPreferences;

import java.util.Map;

public class EmuInst
{
	public interface AudioSink
	{
		void sinkAudio( short[] samples, int len );
	}
	public interface VideoSink
	{
		void sinkVideo( Object byteBufferOrBitmap );
	}

	private static final String TAG = "EmuInst";

	private final AudioSink fAudioSink;
	private final VideoSink fVideoSink;
	/**
	 * Holds the handle returned by native code, and destroy skips npDestroy while it is 0.
	 */
	private long fNativeInstance;

	EmuInst( AudioSink iAudioSink, VideoSink iVideoSink, int iSampleRate, int iFramesPerBuffer, String iGameID, String iSavePathOrNull, boolean iIsMagicCartInserted )
	{
		fAudioSink = iAudioSink;
		fVideoSink = iVideoSink;

		Object out = npMakeNativeInstance( 
			App.sGet().getApplicationInfo().sourceDir,
			GameList.sGet().getArgonGameDBPtr(), 
			iSampleRate, iFramesPerBuffer, iGameID, iSavePathOrNull, iIsMagicCartInserted
		);
		// Native code returns a Long handle on success or a String error message, and every other
		// result becomes an Error, so a constructed instance always holds the handle it was given.
		if( out instanceof Long )
		{
			fNativeInstance = (Long)out;
		}
		else if( out == null )
		{
			throw new Error( "no result" );
		}
		else if( out instanceof String )
		{
			throw new Error( (String)out );
		}
		else
		{
			throw new Error( "Unhandled result from npMakeNativeInstance" );
		}
	}

	// Methods called by native.
	private void jpSinkVideo( Object iData ) { fVideoSink.sinkVideo( iData ); }
	/**
	 * These private methods have no Java callers, and JNI finds them by name and signature, so
	 * renaming either one breaks the callbacks.
	 */
	private void jpSinkAudio( short[] iSamples, int iLen ) { fAudioSink.sinkAudio( iSamples, iLen ); }

	void destroy() { if( 0 != fNativeInstance ) npDestroy( fNativeInstance ); }

	private void pPushVideoFlags()
	{
		// Both flags default to true when unset.
		SharedPreferences prefs = App.sGetPrefs();
		boolean tighterCrop = prefs.getBoolean( "PrefsKey_TighterCrop", true );
		boolean rasterFilter = prefs.getBoolean( "PrefsKey_RasterFilter", true );
		npSetVideoFlags( fNativeInstance, tighterCrop, rasterFilter );
	}

	public void controlChange( int iPlayer, EControlCode iCode, boolean iIsDown )
	{
		// Native code receives only the ordinal, so reordering EControlCode changes what each code
		// means to it.
		npControlChange( fNativeInstance, iPlayer, iCode.ordinal(), iIsDown );
	}

	public void doPause() { npPause( fNativeInstance ); }
	/**
	 * Flags are pushed before resuming so native code renders with the current preferences.
	 */
	public void doResume() { pPushVideoFlags(); npResume( fNativeInstance ); }
	public String getPlatform() { return npGetPlatform( fNativeInstance ); }
	public byte[] getSaveData( byte[] iData ) { return npGetSaveData( fNativeInstance, iData ); }

	public Boolean getToggle( String iName )
	{
		Object res = npGetToggle( fNativeInstance, iName );
		// Any result that is not a Boolean, null included, yields null.
		return res instanceof Boolean ? (Boolean)res : null;
	}

	public Map<String, Object> getUiLayout() { return npGetUiLayout( fNativeInstance ); }
	public boolean hardReset() { return npHardReset( fNativeInstance ); }
	public boolean hasSoftReset() { return npHasSoftReset( fNativeInstance ); }
	public char readByte( char iAddress, char iType ) { return npReadByte( fNativeInstance, iAddress, iType ); }
	public void redrawLastFrame() { pPushVideoFlags(); npRedrawLastFrame( fNativeInstance ); }
	public boolean setToggle( String iName, boolean iNewValue ) { return npSetToggle( fNativeInstance, iName, iNewValue ); }
	public void softReset() { npSoftReset( fNativeInstance ); }
	public void start() { npStart( fNativeInstance ); }
	public void stickChangeXY( int iStick, float iX, float iY ) { npStickChangeXY( fNativeInstance, iStick, iX, iY ); }
	public void stop() { npStopWait( fNativeInstance ); }
	public void writeByte( char iAddress, char iType, char iData ) { npWriteByte( fNativeInstance, iAddress, iType, iData ); }

	/**
	 * The return type is Object so it can carry either a handle or an error message.
	 */
	private native Object npMakeNativeInstance( String iAPKPathOrNull, long iArgonGameDBPtr, int iSampleRate, int iFramesPerBuffer, String iGameID, String iSavePathOrNull, boolean iIsMagicCartInserted );
	private native void npControlChange( long instanceID, int stickID, int controlCodeOrdinal, boolean isDown );
	private native void npDestroy( long instanceID );
	private native void npPause( long instanceID );
	private native void npResume( long instanceID );
	private native String npGetPlatform( long instanceID );
	private native byte[] npGetSaveData( long instanceID, byte[] buf );
	private native Object npGetToggle( long instanceID, String iName );
	private native Map npGetUiLayout( long instanceID );
	private native boolean npHardReset( long instanceID );
	private native boolean npHasSoftReset( long instanceID );
	private native char npReadByte( long instanceID, char iAddress, float type );
	private native void npRedrawLastFrame( long instanceID );
	private native void npSetVideoFlags( long instanceID, boolean iTighterCrop, boolean iRasterFilter );
	private native void npSoftReset( long instanceID );
	private native void npStart( long instanceID );
	private native void npStickChangeXY( long instanceID, int stickID, float x, float y );
	private native void npStopWait( long instanceID );
	private native void npWriteByte( long instanceID, char iAddress, float type, char data );
	private native boolean npSetToggle( long instanceID, String iName, boolean newValue );
}
