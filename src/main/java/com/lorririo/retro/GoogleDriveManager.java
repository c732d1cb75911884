/*
 * One shared instance, made on the first sGet, holds the listeners and at most one
 * GoogleDriveWorker, which runs whenever the prefs hold a non-empty account name. Readers copy
 * fWorker into a local before testing it, so the null check and the call use the same worker even
 * if another thread stops it meanwhile. With no worker they answer off, no roots, or null.
 * Changing the account or wiping the saved state stops the old worker, tells listeners on the main
 * thread and asks the game list to rescan.
 */
package com.lorririo.retro;

import com.lorririo.common.CoalescingTrigger;
import com.lorririo.common.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the Google Drive account the user connected (across starts, in the prefs) and runs a
 * GoogleDriveWorker for it. Listeners hear of changes in the account, the worker's state or its
 * roots.
 */
public class GoogleDriveManager
{
	private static final String TAG = "GoogleDriveManager";
	private static final String kPrefsKey_AccountName = "GoogleDrive_AccountName";
	private static GoogleDriveManager spInstance;

	public interface Listener
	{
		void onGoogleDriveManagerChanged();
	}

	public static class Root
	{
		public String fId;
		public boolean fIsMe;
		public String fOwnerName;
		public String fOwnerEmail;
		public boolean fIsEnabled;
		public long fSize;
		public final List<HashIdName> fHINs = new ArrayList<>();
	}

	public static class HashIdName
	{
		public HashIdName( String iHash, String iId, String iName )
		{
			fHash = iHash;
			fId = iId;
			fName = iName;
		}

		public final String fHash;
		public final String fId;
		public final String fName;
	}

	private final ArrayList<Listener> fListeners = new ArrayList<>();
	/**
	 * Listeners are told only through this trigger, which pTriggerNotify fires on the main looper.
	 */
	private final CoalescingTrigger fNotifyListeners = new CoalescingTrigger( this::pNotifyListeners );
	private GoogleDriveWorker fWorker;

	public static synchronized GoogleDriveManager sGet()
	{
		if( spInstance == null )
			spInstance = new GoogleDriveManager();
		return spInstance;
	}

	private GoogleDriveManager()
	{
		// A saved account gets its worker as soon as the instance exists.
		pStartWorker();
	}

	private void pStartWorker()
	{
		String accountName = getAccountName();
		// Null and empty both mean no account, and fWorker then stays null.
		if( accountName != null && !accountName.isEmpty() )
		{
			fWorker = new GoogleDriveWorker( accountName );
			fWorker.start();
		}
	}

	private void pStopWorker()
	{
		if( fWorker != null )
		{
			fWorker.stop();
			fWorker = null;
		}
	}

	private void pNotifyListeners()
	{
		// A copy is walked, so a listener may add or remove listeners while being told.
		for( Listener listener : new ArrayList<>( fListeners ) )
			listener.onGoogleDriveManagerChanged();
	}

	/**
	 * Callable from any thread: the listeners are told on the main thread.
	 */
	void pTriggerNotify() { CommonUtils.sPostToMainLooper( fNotifyListeners::trigger ); }

	public void addListener( Listener iListener ) { fListeners.add( iListener ); }

	public void removeListener( Listener iListener ) { fListeners.remove( iListener ); }

	public String getAccountName()
	{
		return App.sGetPrefs().getString( kPrefsKey_AccountName, null );
	}

	/**
	 * A new account gets a new worker; null disconnects the account and forgets its games.
	 */
	public synchronized void setAccountName( String iAccountName )
	{
		// The order matters. The old worker stops before the name changes. The new one is built
		// from the name just written, since apply updates the prefs in memory at once. Only then
		// are the listeners and the scan told.
		pStopWorker();
		App.sGetPrefs().edit().putString( kPrefsKey_AccountName, iAccountName ).apply();
		pStartWorker();
		pTriggerNotify();
		GameList.sGet().triggerScan();
	}

	public String getStateAsString()
	{
		GoogleDriveWorker worker = fWorker;
		return worker == null ? GoogleDriveWorker.EState.off.name() : worker.getState().name();
	}

	public List<Root> getRoots()
	{
		GoogleDriveWorker worker = fWorker;
		return worker == null ? new ArrayList<>() : worker.getRoots();
	}

	public void setRootEnable( String iRootId, boolean iIsEnabled )
	{
		GoogleDriveWorker worker = fWorker;
		if( worker != null )
		{
			worker.setRootEnable( iRootId, iIsEnabled );
			pTriggerNotify();
		}
	}

	/**
	 * Null when there is no worker, or when the caller has already seen this change count.
	 */
	public Object getGoogleDriveContents( long iSawChangeCount )
	{
		GoogleDriveWorker worker = fWorker;
		return worker == null ? null : worker.getGoogleDriveContents( iSawChangeCount );
	}

	public void fetchInto( String iDriveId, String iDestinationPath )
	{
		GoogleDriveWorker worker = fWorker;
		if( worker != null )
			worker.fetchInto( iDriveId, iDestinationPath );
	}

	/**
	 * Stops the worker and deletes every account's saved Drive state; the account name stays. Its games go
	 * from the game list at the scan that follows.
	 */
	public synchronized void whackWorkerAndSavedState()
	{
		// No worker is started again here, so the state reads off until setAccountName makes a new
		// one.
		pStopWorker();
		Utils.sDeleteDirectoryAndChildren( new File( CommonUtils.sCachePath() + "/googledrivestate" ) );
		pTriggerNotify();
		GameList.sGet().triggerScan();
	}
}
