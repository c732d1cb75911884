/*
 * Tracks the folder trees the app holds persisted Storage Access Framework permissions for, and
 * tells registered listeners when that set may have changed. The content resolver's persisted
 * permission list is read afresh on each query, and each URI is turned into a RootInfo with a
 * display name and a decoded tree document ID. Adding a listener, releasing a root and external
 * hints all request notification through one CoalescingTrigger, whose action is pNotifyListeners.
 */
package com.lorririo.retro;

import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.lorririo.common.CoalescingTrigger;
import com.lorririo.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class FileTreeManager
{
	private static final String TAG = "FileTreeManager";
	/**
	 * A single shared instance is created when the class loads and is returned by sGet.
	 */
	private static FileTreeManager spInstance = new FileTreeManager();

	static class RootInfo
	{
		RootInfo( String iURI, String iDisplayName, String iUserIntelligibleLocation )
		{
			fURI = iURI;
			fDisplayName = iDisplayName;
			fUserIntelligibleLocation = iUserIntelligibleLocation;
		}

		/**
		 * Holds the URI's string form, the same form getRootInfo compares against.
		 */
		final String fURI;
		final String fDisplayName;
		final String fUserIntelligibleLocation;
	}

	interface Listener
	{
		void onFileTreeManagerChanged();
	}

	private final ArrayList<Listener> fListeners = new ArrayList<>();
	private final CoalescingTrigger fNotifyListeners;

	FileTreeManager()
	{
		fNotifyListeners = new CoalescingTrigger( () -> pNotifyListeners() );
	}

	private void pNotifyListeners()
	{
		// Iterating over a copy lets a listener add or remove listeners during its callback
		// without a ConcurrentModificationException.
		for( Listener listener: new ArrayList<>( fListeners ) )
			listener.onFileTreeManagerChanged();
	}

	private void pTriggerNotifyListeners() { fNotifyListeners.trigger(); }

	public static FileTreeManager sGet() { return spInstance; }

	public void addListener( Listener iListener )
	{
		fListeners.add( iListener );
		// Adding a listener requests a notification, so the new listener gets an initial callback,
		// and so do all the others.
		pTriggerNotifyListeners();
	}

	void erase( String iRootURI )
	{
		if( null != iRootURI )
		{
			Uri rootURI = Uri.parse( iRootURI );
			if( null != rootURI )
			{
				// Both read and write grants are released, and afterwards the root no longer
				// appears in the persisted list.
				App.sGet().getContentResolver().releasePersistableUriPermission( rootURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
				pTriggerNotifyListeners();
			}
		}
	}

	RootInfo getRootInfo( String iRootURI )
	{
		List<UriPermission> perms = App.sGet().getContentResolver().getPersistedUriPermissions();
		for( UriPermission perm: perms )
		{
			Uri rootURI = perm.getUri();
			// The match is an exact string comparison, and a matching URI that pAsRootInfo cannot
			// convert still yields null.
			if( CommonUtils.sSafeEquals( iRootURI, rootURI.toString() ) )
			{
				return pAsRootInfo( rootURI );
			}
		}

		return null;
	}

	public List<RootInfo> getRootInfos()
	{
		List<RootInfo> out = new ArrayList<>();

		List<UriPermission> perms = App.sGet().getContentResolver().getPersistedUriPermissions();
		for( UriPermission perm: perms )
		{
			Uri rootURI = perm.getUri();
			// URIs that fail conversion are left out.
			RootInfo ri = pAsRootInfo( rootURI );
			if( null != ri )
			{
				out.add( ri );
			}
		}

		return out;
	}

	public List<Uri> getRootUris()
	{
		List<Uri> out = new ArrayList<>();

		List<UriPermission> perms = App.sGet().getContentResolver().getPersistedUriPermissions();
		for( UriPermission perm: perms )
		{
			Uri rootURI = perm.getUri();
			// Unlike getRootInfos, this returns every persisted URI without filtering.
			out.add( rootURI );
		}

		return out;
	}

	public RootInfo pAsRootInfo( Uri iRootURI )
	{
		try
		{
			// Only content URIs produce a RootInfo; file and android.resource URIs fall through to
			// null, and any exception is printed and also yields null.
			DocumentFile df = DocumentFile.fromTreeUri( App.sGet(), iRootURI );
			String displayName = df.getName();
			String scheme = iRootURI.getScheme();
			if( CommonUtils.sSafeEquals( scheme, "content" ) )
			{
				String userIntelligibleLocation = DocumentsContract.getTreeDocumentId( iRootURI );
				// The tree document ID is percent-decoded so it can be shown to the user as a
				// location.
				userIntelligibleLocation = Uri.decode( userIntelligibleLocation );
				return new RootInfo( iRootURI.toString(), displayName, userIntelligibleLocation );
			}
			else if( CommonUtils.sSafeEquals( scheme, "file" ) ) { }
			else if( CommonUtils.sSafeEquals( scheme, "android.resource" ) ) { }
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		return null;
	}

	public void removeListener( Listener iListener )
	{
		// Removing a listener sends no notification.
		fListeners.remove( iListener );
	}

	public void somethingMayHaveChanged() { pTriggerNotifyListeners(); }
}
