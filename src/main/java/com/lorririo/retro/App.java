/*
 * Keeps the running Application as a static singleton and gives static access to it, its context
 * and the default SharedPreferences. onCreate starts loading the retrojni native library on a
 * background thread, then records the context. Loading is coordinated through spMonitor,
 * spIsLoaded and spLoadingThreadId. Exactly one thread performs the load while other callers block
 * until spIsLoaded turns true. A re-entrant call from the loading thread returns at once. After
 * the load, the background thread also calls the WebView glue factory.
 */
package com.lorririo.retro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.lorririo.common.CommonUtils;

import androidx.webkit.internal.WebViewGlueCommunicator;

public class App extends android.app.Application
{
	static final private String TAG = "App";

	/*
	 *    - - -     - - -     - - -     - - -     - - -     - - -     - - -     - - - 
	 *    S t a t i c   M e m b e r s
	 */

	private static App spApp = null;
	/**
	 * Single lock for both load flags and for the wait/notifyAll handshake between the loading
	 * thread and waiting callers.
	 */
	static private final Object spMonitor = App.class;
    static private boolean spIsLoaded = false;
    /**
     * Zero means no thread is loading; Java thread ids are positive, so zero never matches a real
     * thread.
     */
    static private long spLoadingThreadId = 0;

	/*
	 *    - - -     - - -     - - -     - - -     - - -     - - -     - - -     - - - 
	 *    M e m b e r s
	 */

	private SharedPreferences fSharedPreferences;


	// - - -     - - -     - - -     - - -     - - -     - - -     - - -     - - -
	//
	//   Instance Methods
	//

	private SharedPreferences pGetPrefs()
	{
		// Fetched lazily on first use and cached for later calls.
		if (fSharedPreferences == null)
		{
			fSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		}
		return fSharedPreferences;
	}

	// - - -     - - -     - - -     - - -     - - -     - - -     - - -     - - -
	//
	//  Static methods
	//
	
    public static void sEnsureNativeLibIsLoaded()
    {		
		Log.v(TAG, "\u226a sEnsureNativeLibIsLoaded");

    	// Is this thread already loading the library? Then we're done
		final long lThreadId = Thread.currentThread().getId();

		// Don't start another load if we're already loading
		boolean lStartTheLoad = false;
		// Decides under the lock among three cases: already loaded (return), this thread is the
		// loader (return), or nobody is loading (claim the load). If another thread is loading,
		// lStartTheLoad stays false and the caller falls through to the wait below.
		synchronized (spMonitor)
		{
			if (spIsLoaded == true)
			{
				Log.v(TAG, "\u226b sEnsureNativeLibIsLoaded, early return, already loaded");
				return;
			}
		
			if (spLoadingThreadId == lThreadId)
			{
				Log.v(TAG, "\u226b sEnsureNativeLibIsLoaded, early return, reentrant");
				return;
			}
			else if (spLoadingThreadId == 0)
			{
				spLoadingThreadId = lThreadId;
				lStartTheLoad = true;
			}
		}
		
		if (lStartTheLoad)
		{
			try
			{
				System.loadLibrary("retrojni");
	            
	    		synchronized(spMonitor)
	    		{
		            spIsLoaded = true;
		            spLoadingThreadId = 0;
	    			// Clears the loading id and wakes every thread blocked in the wait loop below.
	    			spMonitor.notifyAll();
	    		}

			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.v(TAG, "Couldn't load retrojni, will hang");
			}
		}
		
		// Wait while loading
        synchronized(spMonitor)
        {
        	// The loop re-checks the flag after each wakeup, so spurious wakeups and swallowed
        	// interrupts just resume waiting.
        	while (spIsLoaded == false)
    		{
        		try
        		{
        			spMonitor.wait();
        		}
        		catch (Exception ex)
        		{
        		}
    		}
        }
        
		Log.v(TAG, "\u226b sEnsureNativeLibIsLoaded");
    }
	
    /**
     * Returns without blocking. If two calls race past the check, both start threads; the second
     * thread finds the load claimed and simply waits.
     */
    public static void sEnsureNativeLibIsLoading()
    {
		Log.v(TAG, "\u226a sEnsureNativeLibIsLoading");

    	// Don't start another if we've already loaded the native library
		synchronized (spMonitor)
		{
			if (spIsLoaded == true)
			{
				Log.v(TAG, "\u226b sEnsureNativeLibIsLoading, already loaded");
				return;
			}
		}
		
		new Thread
		(
			()->
			{
	    		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	    		sEnsureNativeLibIsLoaded();

	    		// Its boolean result is discarded.
	    		spTickleWebViewNativeLibrary();
			},
			"LoadNative"
			
		).start();
		
		Log.v(TAG, "\u226b sEnsureNativeLibIsLoading, triggered load");
    }
    
	static public Context getAppApplicationContext()
	{
		// Null until onCreate has run.
		return mContext;
	}
	
	static public App sGet()
	{
		CommonUtils.sAssert(spApp != null);
		return spApp;
	}
	
	static public SharedPreferences sGetPrefs()
	{
		return sGet().pGetPrefs();
	}

	// Returns null while no App instance exists yet
	static public SharedPreferences sGetPrefsNullOK()
	{
		SharedPreferences	result = null;
		if (spApp != null)
		{
			result = spApp.pGetPrefs();
		}
		return result;
	}

	/**
	 * Reports whether fetching the WebView glue factory completed without throwing; any Throwable
	 * is logged and turned into false.
	 */
	private static boolean spTickleWebViewNativeLibrary()
	{
		Log.v(TAG, "\u226a spTickleWebViewNativeLibrary");
		boolean result = false;
		try
		{
			WebViewGlueCommunicator.getFactory();

			Log.v(TAG, "\u226b spTickleWebViewNativeLibrary, OK");
			result = true;
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
			Log.v(TAG, "\u226b spTickleWebViewNativeLibrary, problem");
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			Log.v(TAG, "\u226b spTickleWebViewNativeLibrary, problem");
		}
		
		return result;
	}
	

	/*
	 *    - - -     - - -     - - -     - - -     - - -     - - -     - - -     - - - 
	 *    T h e  S t u f f
	 */

	public App()
	{
		// Set in the constructor, before onCreate, so sGet works as soon as the Application object
		// exists.
		spApp = this;
	}
	
	@Override public void onCreate()
	{
		super.onCreate();

		sEnsureNativeLibIsLoading();
				
		mContext = this;
	}


	@SuppressLint("StaticFieldLeak")
	private static App mContext;

}
