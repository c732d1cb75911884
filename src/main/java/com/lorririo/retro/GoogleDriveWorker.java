/*
 * Keeps, for one Drive account, an in-memory mirror of every folder named Argon (the roots) and of
 * all the files below them, and hands snapshots of it to GoogleDriveManager. The constructor
 * reloads the mirror from a JSON file in the cache directory. start runs pRun on its own thread:
 * it finds roots under My Drive and roots shared with me, lets up to kMaxWorkers folder threads
 * list their contents, then reads the Drive changes feed about once a minute and saves the mirror
 * when something changed. Every thread shares the node maps and queues under the lock on this, and
 * fChangeCount rises with each edit so readers can tell when to fetch again. stop sets one flag
 * that ends every loop, and fetchInto downloads single files to disk separately.
 */
package com.lorririo.retro;

import android.accounts.Account;
import android.os.SystemClock;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.BackOff;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveRequest;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.Change;
import com.google.api.services.drive.model.ChangeList;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.StartPageToken;
import com.google.api.services.drive.model.User;
import com.lorririo.common.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

class GoogleDriveWorker
{
	/**
	 * Used both to match root folders by name and as the application name of the Drive client.
	 */
	static private final String kArgonFolderName = "Argon";
	/**
	 * Reported through getState, and each real change of it notifies the manager. A run with no
	 * saved state goes beforeStartPageToken, beforeAllRoots, fetchingFolders, quiet. After that it
	 * cycles through beforeGetChanges, gettingChanges and quiet. It ends in off when pRun returns,
	 * or in error when pRun throws.
	 */
	public enum EState
	{
		off,

		beforeStartPageToken,
		beforeAllRoots,
		fetchingFolders,
		quiet,

		beforeGetChanges,
		gettingChanges,

		error,
	}

	/**
	 * Owner details of one root, keyed by the root's Drive id. They are filled in from the file's
	 * first owner by pProcessChangedRootInfos and saved under "RootInfos".
	 */
	private static class RootInfo
	{
		RootInfo(final String id)
		{
			fId = id;
		}

		final String fId;

		/**
		 * These stay false or null until the owner lookup succeeds.
		 */
		boolean fIsMe;
		String fOwnerName;
		String fOwnerEmail;
	}

	/**
	 * fId is the Drive file id and also the key in fNodes. fParentId is null only for roots.
	 */
	public static class Node
	{
		Node(final String id)
		{
			fId = id;
		}

		final String fId;
		String fParentId;
		String fName;
	}

	static public class Node_File extends Node
	{
		Node_File(final String id)
		{
			super(id);
		}

		/**
		 * Null for native Google documents, which also get a size of 0 (see spSizeOf).
		 */
		public String fMd5;
		public long fSize;
	}

	static public class Node_Folder extends Node
	{
		Node_Folder(final String id)
		{
			super(id);
		}

		/**
		 * Worker threads change this list only while holding the lock on this.
		 */
		List<Node> fChildren = new ArrayList<>();
	}

	/**
	 * A saved state whose "Version" differs from this is ignored, so change it whenever the JSON
	 * layout changes.
	 */
	private final int kCurrentVersion = 7;
	/**
	 * Upper bound on concurrent pProcessFolderQueue threads, which pQueueFolder enforces.
	 */
	private final int kMaxWorkers = 3;
	static private final String kMimeType_Folder = "application/vnd.google-apps.folder";
	static private final String kMimeType_Shortcut = "application/vnd.google-apps.shortcut";
	static private final String TAG = "GoogleDriveWorker";
	/**
	 * Results asked for per page in every files list request.
	 */
	static private int kPageSize = 400;

	private final String fAccountName;
	/**
	 * Null until the first full scan finishes. pRun then sets it to the start token taken before
	 * that scan, so edits made during the scan still come through the changes feed.
	 */
	private String fPageToken;  // change token
	/**
	 * Rises on each file or folder entered, each change read, and each enable toggle. It starts at
	 * 1, so getGoogleDriveContents(0) always returns contents.
	 */
	private long fChangeCount = 1;
	/**
	 * Time in elapsedRealtime milliseconds before which pRun must not read changes. At 0 the next
	 * check runs at once, which is what forceCheckForChanges relies on.
	 */
	private long fNextCheckForChanges;
	/**
	 * Drive id of the My Drive folder, learned from the parents of items listed under 'root'.
	 * spIsAnArgonFolder needs it to accept new roots found among changes.
	 */
	private String fMyDriveFileId;
	private final Drive fService;

	private EState fState = EState.off;
	/**
	 * Number of live folder worker threads. pRun treats 0, together with an empty queue, as
	 * fetching finished.
	 */
	private int fRunningThreads = 0;
	/**
	 * Set once by stop. Every loop checks it so that all threads wind down.
	 */
	private boolean fWorkersShouldExit;

	/**
	 * Every known node by Drive id. Files are entered when listed, but a folder is entered only
	 * after its own listing ends. Changes can attach only to parents found here.
	 */
	private final Map<String, Node> fNodes = new TreeMap<>();
	/**
	 * The root folders only, each a Node_Folder. getRoots and getGoogleDriveContents cast every
	 * entry.
	 */
	private final List<Node> fTrees = new ArrayList<>();
	/**
	 * Roots the user switched off. They are still fetched and tracked, only reported with
	 * IsEnabled false.
	 */
	private final Set<String> fDisabledRootIds = new TreeSet<>();

	/**
	 * Folders waiting to be listed by a worker thread.
	 */
	private final Queue<Node_Folder> fQueueFolders = new LinkedList<>();
	private final Map<String, RootInfo> fRootInfos = new TreeMap<>();
	/**
	 * Roots whose owner details still need to be fetched.
	 */
	private final Queue<RootInfo> fChangedRootInfos = new LinkedList<>();

	/**
	 * Keys (Drive id + destination path) of downloads in progress. It is guarded by its own lock,
	 * not by this.
	 */
	private final Set<String> mSet_GoogleDriveBeingFetched = new HashSet<>();

	/**
	 * Builds a read-only Drive client for the account. The root URL can be overridden by the
	 * "PrefsKey_GoogleDriveRootUrl" preference. It then restores the mirror if a saved state
	 * exists.
	 */
	public GoogleDriveWorker(final String accountName)
	{
		fAccountName = accountName;

		GoogleAccountCredential credential =
			GoogleAccountCredential.usingOAuth2(
				App.sGet().getApplicationContext(),
				Collections.singleton(DriveScopes.DRIVE_READONLY))
				.setBackOff(new ExponentialBackOff())
				.setSelectedAccount(new Account(accountName, "com.google"));

		final NetHttpTransport transport = new NetHttpTransport();
		fService = new Drive.Builder(transport, JacksonFactory.getDefaultInstance(),
			credential)
			.setRootUrl(App.sGetPrefs().getString("PrefsKey_GoogleDriveRootUrl", Drive.DEFAULT_ROOT_URL))
			.setApplicationName(kArgonFolderName)
 			.build();
		fWorkersShouldExit = false;
		fPageToken = null;

		// Load Drive state from a private file in Cache Dir
		final String thisPath = CommonUtils.sCachePath() + "/googledrivestate/" + accountName + ".json";
		File stateFile = new File(thisPath);
		// With no saved file the worker starts empty, and pRun does a full scan because fPageToken
		// is null.
		if (stateFile.exists() == false) return;
		try
		{
			final String jsonString = CommonUtils.sStringFromInputStreamAndClose(
				new FileInputStream(stateFile));
			final JSONObject jsonObject = new JSONObject(jsonString);
			int version = jsonObject.optInt("Version", 0);
			if (version != kCurrentVersion)
			{
				// Everything stays empty, which forces the same full scan as having no file.
				return; // ignore state saved by another version
			}

			// A null parent id marks the top-level entries as roots. pReadNode also enters every
			// restored node into fNodes.
			pReadChildrenInto(jsonObject.getJSONArray("Tree"), null, fTrees);
			fPageToken = jsonObject.getString("PageToken");
			fMyDriveFileId = jsonObject.optString("MyDriveFileId", null);
			final JSONArray jsonArray = jsonObject.optJSONArray("DisabledRootIds");
			if (jsonArray != null)
			{
				for (int i = 0; i < jsonArray.length(); i++)
					fDisabledRootIds.add(jsonArray.getString(i));
			}
			JSONObject jsonRoots = jsonObject.optJSONObject("RootInfos");
			if (jsonRoots != null)
			{
				Iterator<String> it = jsonRoots.keys();
				while (it.hasNext())
				{
					String next = it.next();
					JSONObject jo = jsonRoots.optJSONObject(next);
					RootInfo ri = new RootInfo(next);
					ri.fIsMe = jo.optBoolean("IsMe");
					ri.fOwnerName = jo.optString("OwnerName");
					ri.fOwnerEmail = jo.optString("OwnerEmail");
					fRootInfos.put(ri.fId, ri);
					// Restored roots are queued again, so their owner details are refreshed on the
					// next run.
					fChangedRootInfos.add(ri);
				}
			}
		}
		catch (Exception ex)
		{
			// A parse failure is caught here, and whatever was read before it stays loaded.
			CommonUtils.sAssert(false);
			ex.printStackTrace();
		}
	}

	/**
	 * True for a folder named Argon (any case) that is not trashed and either has no parents but a
	 * shared-with-me time, or has My Drive among its parents. Example: parents [X] with X equal to
	 * myDriveFolderId gives true. When myDriveFolderId is null, only the shared path can succeed.
	 */
	private static boolean spIsAnArgonFolder(final String myDriveFolderId,
		final com.google.api.services.drive.model.File file)
	{
		if (kMimeType_Folder.equalsIgnoreCase(file.getMimeType()) == false)
			return false; // not a folder

		if (kArgonFolderName.equalsIgnoreCase(file.getName()) == false)
			return false; // isn't named Argon

		if (file.getTrashed() == true)
			return false; // skip any files that are in the trash

		if (file.getParents() == null)
		{
			if (file.getSharedWithMeTime() != null)  // shared with me, no known parent
				return true;

			return false; // parent not known, not something we want
		}

		if (myDriveFolderId != null)
		{
			for (final String id : file.getParents())
			{
				if (id.equals(myDriveFolderId))
					return true;
			}
		}

		return false;
	}

	/**
	 * Registers a root by adding it to fTrees, queueing it for listing (which may start a worker)
	 * and queueing an owner lookup. The root enters fNodes only when its listing ends.
	 */
	private Node_Folder pFoundNewRoot(final String driveFileId, final String parentId, final String name)
	{
		Node_Folder node = new Node_Folder(driveFileId);
		node.fParentId = parentId;
		node.fName = name;

		fTrees.add(node);
		pQueueFolder(node);
		RootInfo r = new RootInfo(driveFileId);
		fRootInfos.put(driveFileId, r);
		fChangedRootInfos.add(r);

		return node;
	}

	/**
	 * Returns null on failure, so callers must check. Only an error whose first reason is
	 * "userRateLimitExceeded" is retried, after the next backoff interval. Any other JSON error,
	 * any other IOException, or a backoff STOP yields null. Callers pass one BackOff across
	 * several requests, so the requests share its elapsed-time budget.
	 */
	static private <TT> TT spExecuteWithBackOff(final BackOff bo, DriveRequest<TT> t)
	{
		try
		{
			while (true)
			{
				try
				{
					return t.execute();
				}
				catch (GoogleJsonResponseException e1)
				{
					List<GoogleJsonError.ErrorInfo> errors = e1.getDetails() == null ? null : e1.getDetails().getErrors();
					if (errors != null && errors.isEmpty() == false
						&& "userRateLimitExceeded".equals(errors.get(0).getReason()))
					{
						long value = bo.nextBackOffMillis();
						Log.v(TAG, "spWaitOrExitAfterError, backoff: " + value);
						if (value == BackOff.STOP)
							return null;
						CommonUtils.sSleep(value);
					}
					else
					{
						return null;
					}
				}
			}
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * Drains fChangedRootInfos, fetching id, name and owners for each root. When the request fails
	 * (null), the entry is dropped unchanged. When an exception is thrown, the entry goes back at
	 * the tail and is tried again in this same loop. The method stops when the queue is empty or
	 * stop was requested.
	 */
	private void pProcessChangedRootInfos()
	{
		BackOff bo = spMakeBackOff();
		while (fWorkersShouldExit == false)
		{
			RootInfo ri;
			synchronized (this)
			{
				ri = fChangedRootInfos.poll();
			}
			if (ri == null)
				break;

			try
			{
				com.google.api.services.drive.model.File file = spExecuteWithBackOff(bo,
					fService.files().get(ri.fId).setFields("id,name,owners"));
				synchronized (this)
				{
					if (file != null)
					{
						if (file.getOwners() != null && file.getOwners().size() > 0)
						{
							User user = file.getOwners().get(0);
							ri.fIsMe = user.getMe();
							ri.fOwnerName = user.getDisplayName();
							ri.fOwnerEmail = user.getEmailAddress();
						}
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				synchronized (this)
				{
					fChangedRootInfos.add(ri);
				}
			}
		}
	}


	/** Native Google documents have no size; they count as 0 bytes. */
	static private long spSizeOf(final com.google.api.services.drive.model.File file)
	{
		return file.getSize() == null ? 0 : file.getSize();
	}

	/**
	 * Fetches one page and moves the request's page token forward. Callers therefore loop while
	 * request.getPageToken() is non-null. Returns null if the page failed.
	 */
	static private List<com.google.api.services.drive.model.File> spGetFiles(final BackOff bo, final Drive.Files.List request)
	{
		FileList result = spExecuteWithBackOff(bo, request);
		if (result == null)
			return null;
		request.setPageToken(result.getNextPageToken());  // null when this was the last page
		return result.getFiles();
	}
	/**
	 * Intervals start at 500 ms and grow by 1.5 each time, are capped at 6 s, and each is
	 * randomized by plus or minus 50%. STOP comes once 15 minutes have elapsed. Example before
	 * randomization: 500, 750, 1125, 1687 ms, then up to 6000 ms.
	 */
	private static BackOff spMakeBackOff()
	{
		return new ExponentialBackOff.Builder()
			.setInitialIntervalMillis(500)
			.setMaxElapsedTimeMillis(15 * 60 * 1000)
			.setMaxIntervalMillis(6 * 1000)
			.setMultiplier(1.5)
			.setRandomizationFactor(0.5)
			.build();
	}

	/**
	 * Files enter fNodes as soon as they are listed. Subfolders are queued and enter fNodes only
	 * when their own listing ends. A page that fails is asked for again until it comes, unless the
	 * backoff stops or stop is requested. This folder is put into fNodes last, even then with only
	 * some children read, so change tracking can attach to it from then on.
	 */
	private void pProcessFolder(final Node_Folder node) throws IOException
	{
		Log.v(TAG, "Process directory " + node.fId);
		BackOff bo = spMakeBackOff();

		// Lists only the direct, non-trashed children of this folder, with just the fields needed
		// to build nodes.
		Drive.Files.List request = fService.files().list()
			.setQ("'" + node.fId + "' in parents and trashed=false")
			.setFields("nextPageToken,files(id,md5Checksum,mimeType,name,size)")
			.setPageSize(kPageSize)
			;

		while (true)
		{
			FileList result = spExecuteWithBackOff(bo, request);
			if (result != null)
			{
				for (final com.google.api.services.drive.model.File file : result.getFiles())
				{
					// Stopping mid-page skips the rest of the page, but the folder itself is still
					// entered into fNodes below.
					if (this.fWorkersShouldExit)
						break;

					Log.v(TAG, file.toString());
					String thisId = file.getId();
					if (kMimeType_Folder.equalsIgnoreCase(file.getMimeType()))
					{
						// A folder with a hidden name is skipped together with everything beneath
						// it.
						if (Utils.sIsVisibleFolderName(file.getName()))
						{
							Node_Folder child = new Node_Folder(file.getId());
							child.fParentId = node.fId;
							child.fName = file.getName();
							synchronized (this)
							{
								node.fChildren.add(child);
							}
							// The child will be listed by a worker thread and enters fNodes only
							// when that listing ends.
							pQueueFolder(child);
						}
					}
					else if (kMimeType_Shortcut.equalsIgnoreCase(file.getMimeType()))
					{
						// ignore shortcuts
					}
					else
					{
						Node_File child = new Node_File(file.getId());
						child.fParentId = node.fId;
						child.fName = file.getName();
						child.fMd5 = file.getMd5Checksum();
						child.fSize = spSizeOf(file);
						synchronized (this)
						{
							node.fChildren.add(child);
							fNodes.put(thisId, child);
							fChangeCount++;
						}
					}
				}

				if (this.fWorkersShouldExit)
					break;

				String nextPageToken = result.getNextPageToken();
				if (nextPageToken == null)
				{
					break;
				}

				// Asks for the next page with the same query.
				request = request.setPageToken(nextPageToken);
			}
			else
			{
				// failed: the same page is asked for again after the next backoff interval
				long wait = bo.nextBackOffMillis();
				if (wait == BackOff.STOP || this.fWorkersShouldExit)
					break;
				CommonUtils.sSleep(wait);
			}
		}

		// Entering the folder last means that a change aimed at it is ignored until its listing is
		// done.
		synchronized (this)
		{
			fNodes.put(node.fId, node);
			fChangeCount++;
		}
	}

	/**
	 * Reads the changes feed from fPageToken and applies each change to the mirror under the lock.
	 * After the last page it stores newStartPageToken, so the next call resumes from there. If a
	 * page fails, fPageToken is left as it was and the same changes are read again on the next
	 * call. The state moves to gettingChanges only once some change is seen.
	 */
	private void pCheckForChanges() throws IOException
	{
		Log.v(TAG, "pCheckForChanges");
		final String pageToken = fPageToken;
		CommonUtils.sAssert(pageToken != null);

		pSetState(EState.beforeGetChanges);
		BackOff bo = spMakeBackOff();
		String fullFields = "newStartPageToken,nextPageToken,changes(fileId,removed,file(id,md5Checksum,mimeType,name,parents,sharedWithMeTime,size,trashed))";
		String token = pageToken;
		while (true)
		{
			ChangeList list = spExecuteWithBackOff(bo, fService.changes().list(token).setFields(fullFields));
			if (list == null)
				break;

			synchronized (this)
			{
				for (Change change : list.getChanges())
				{
					pSetState(EState.gettingChanges);

					fChangeCount++;
					String changeId = change.getFileId();
					// Null means the id is not yet in the mirror: it is new, outside every root,
					// or in a folder still being listed.
					Node node = fNodes.get(changeId);
					if (change.getRemoved() != null && change.getRemoved())
					{
						if (node != null)
						{
							pRemoveNode(node);
						}
						continue;
					}

					com.google.api.services.drive.model.File file = change.getFile();

					// The .getFile() will tell us the parent.  Find the node
					// for that parent.
					Node_Folder parentFolder = null;
					if (file.getParents() == null)
					{
						Log.v(TAG, "no parent");
					}
					else
					{
						// When several parents are known, the last one in the list wins.
						for (final String parentId : file.getParents())
						{
							Node parent = fNodes.get(parentId);
							if (parent != null)
							{
								CommonUtils.sAssert(parent instanceof Node_Folder);
								parentFolder = (Node_Folder)parent;
							}
						}
					}

					// Change for an unknown id: it becomes a new root, a new child of a known
					// folder, or is ignored.
					if (node == null)
					{
						if (parentFolder == null)
						{
							// Without a known parent, this can only be a new root:
							// an Argon folder inside MyDrive or shared with me
							if (spIsAnArgonFolder(fMyDriveFileId, file))
							{
								pFoundNewRoot(changeId, null, file.getName());
								continue;
							}

							continue;
						}
						if (kMimeType_Folder.equalsIgnoreCase(file.getMimeType()))
						{
							if (Utils.sIsVisibleFolderName(file.getName()))
							{
								Node_Folder child = new Node_Folder(changeId);
								child.fParentId = parentFolder.fId;
								child.fName = file.getName();
								// A new folder is linked to its parent at once but listed and
								// entered into fNodes later by a worker.
								parentFolder.fChildren.add(child);
								pQueueFolder(child);
							}
						}
						else
						{
							if (kMimeType_Shortcut.equalsIgnoreCase(file.getMimeType()))
							{
								continue; // skip shortcuts
							}

							Node_File child = new Node_File(changeId);
							child.fParentId = parentFolder.fId;
							child.fName = file.getName();
							child.fMd5 = file.getMd5Checksum();
							child.fSize = spSizeOf(file);
							parentFolder.fChildren.add(child);
							Log.v(TAG, "Added file " + changeId + " `" + file.getName() + "`");
							synchronized (this)
							{
								fNodes.put(changeId, child);
							}
						}
						continue;
					}

					// A node that became a shortcut keeps its old data.
					if (kMimeType_Shortcut.equalsIgnoreCase(file.getMimeType()))
					{
						Log.v(TAG, "Node turned into a shortcut: " + changeId);
						continue;  // leave the node
					}

					// existing node
					if (parentFolder == null)
					{
						// no parent

						if (file.getTrashed() == true)
						{
							pRemoveNode(node);
							continue;
						}

						// A former root that no longer looks like an Argon folder is dropped.
						if (spIsAnArgonFolder(fMyDriveFileId, file) == false)
						{
							// For a non-root node these two removals find nothing. So a file moved
							// out of the tracked trees still ends up removed by pRemoveNode.
							fTrees.remove(node);
							fRootInfos.remove(node.fId);
							pRemoveNode(node);
							continue;
						}

						// RSN - figure out what else changed
						continue;
					}

					if (file.getTrashed() == true)
					{
						pRemoveNode(node);
						continue;
					}

					// A folder keeps its children here, and renaming it to a hidden name removes
					// its whole subtree.
					if (kMimeType_Folder.equalsIgnoreCase(file.getMimeType()))
					{
						// A folder that is no longer visible is dropped
						if (Utils.sIsVisibleFolderName(file.getName()) == false)
						{
							pRemoveNode(node);
							continue;
						}
					}

					// see if it has moved around
					if (node.fParentId != null && node.fParentId.equals(parentFolder.fId) == false)
					{
						Log.v(TAG, "Moved " + changeId + ", from " + node.fParentId + " to " + parentFolder.fId);
						// We appear to have moved.  We don't actually know our previous
						// position in the list, so erase ourself and re-add.

						((Node_Folder)fNodes.get(node.fParentId)).fChildren.remove(node);
						node.fParentId = parentFolder.fId;
						parentFolder.fChildren.add(node);
					}

					// name could have changed
					if (node.fName.equals(file.getName()) == false)
					{
						Log.v(TAG, "Changed name of " + changeId + " from `" + node.fName + "` to `" + file.getName() + "`");
					}
					// For folders only the name is refreshed; their children change through their
					// own change entries.
					node.fName = file.getName();

					if (kMimeType_Folder.equalsIgnoreCase(file.getMimeType()) == false)
					{
						CommonUtils.sAssert(node instanceof Node_File);
						Node_File nodeFile = (Node_File)node;
						nodeFile.fMd5 = file.getMd5Checksum();
						nodeFile.fSize = spSizeOf(file);
						continue;
					}
				}
			}

			// A null next token marks the last page, and only that page carries newStartPageToken.
			String nextPageToken = list.getNextPageToken();
			if (nextPageToken == null)
			{
				this.fPageToken = list.getNewStartPageToken();
				break;
			}
			token = nextPageToken;
		}

		pSetState(EState.quiet);
	}

	/**
	 * Body of each folder worker thread. It takes folders until the queue is empty or stop is
	 * requested. A folder whose processing throws is put back, and the thread sleeps one second
	 * before continuing. On exit it lowers fRunningThreads and wakes waiters, so pRun can see that
	 * fetching has finished.
	 */
	private void pProcessFolderQueue()
	{
		Log.v(TAG, "Enter pProcessFolderQueue");
		while (true)
		{
			Node_Folder node;
			synchronized (this)
			{
				if (fWorkersShouldExit == true)
					break;
				node = fQueueFolders.poll();
				// A worker exits as soon as the queue is momentarily empty. Later folders get a
				// new thread from pQueueFolder.
				if (node == null)
					break;
			}

			try
			{
				pProcessFolder(node);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				synchronized (this)
				{
					Log.v(TAG, "Failure when processing directory " + node.fId);
					fQueueFolders.add(node);
				}
				CommonUtils.sSleep(1000);
			}
		}
		synchronized (this)
		{
			fRunningThreads--;
			notifyAll();
		}
		Log.v(TAG, "Exit pProcessFolderQueue");
	}

	/**
	 * Queues a folder and starts a new worker only while fewer than kMaxWorkers are running.
	 * Example: with 3 running, no thread is started and one of the three picks the folder up on
	 * its next poll.
	 */
	private void pQueueFolder(final Node_Folder node)
	{
		Log.v(TAG, "Pushed folder " + node.fId);
		synchronized (this)
		{
			fQueueFolders.add(node);
			notifyAll();
			if (fRunningThreads < kMaxWorkers)
			{
				fRunningThreads++;
				new Thread(() -> this.pProcessFolderQueue(), "GDW.pProcessFolderQueue").start();
			}
		}
	}

	/**
	 * An entry with a "Children" array becomes a folder (its children are read recursively); any
	 * other entry becomes a file. Every node read, roots included, is put into fNodes, so changes
	 * can attach to it at once.
	 */
	private Node pReadNode(final String parentId, JSONObject jsonObject) throws Exception
	{
		String id = jsonObject.getString("Id");
		String name = jsonObject.getString("Name");
		JSONArray jsonChildren = jsonObject.optJSONArray("Children");
		Node result;
		if (jsonChildren == null)
		{
			Node_File t = new Node_File(id);
			result = t;
			t.fMd5 = jsonObject.optString("Md5Hash", null);  // native Google documents have no checksum
			// "Size" is required for files; a missing value throws and aborts the whole load.
			t.fSize = jsonObject.getLong("Size");
		}
		else
		{
			Node_Folder t = new Node_Folder(id);
			pReadChildrenInto(jsonChildren, id, t.fChildren);
			result = t;
		}
		result.fParentId = parentId;
		result.fName = name;
		fNodes.put(id, result);
		return result;
	}

	private void pReadChildrenInto(final JSONArray inJSONArray,
		final String parentId, final List<Node> outList) throws Exception
	{
		for (int i = 0; i < inJSONArray.length(); i++)
		{
			JSONObject jsonChild = inJSONArray.getJSONObject(i);
			Node child = pReadNode(parentId, jsonChild);
			outList.add(child);
		}
	}

	/**
	 * Unlinks the node from its parent's children when the parent is in fNodes, then drops the
	 * whole subtree from fNodes. fTrees is not touched.
	 */
	private void pRemoveNode(Node node)
	{
		if (node == null) return;
		String parentId = node.fParentId;
		if (parentId != null)
		{
			Node_Folder parent = CommonUtils.sSafeCoerce(Node_Folder.class, fNodes.get(parentId));
			if (parent != null)
			{
				parent.fChildren.remove(node);
			}
		}
		pRemoveNodeAndAnyDescendants(node);
	}

	/**
	 * Clears each folder's children after recursing, so the removed subtree holds no links.
	 */
	private void pRemoveNodeAndAnyDescendants(Node node)
	{
		CommonUtils.sAssert(node != null);
		fNodes.remove(node.fId);
		Node_Folder node_Folder = CommonUtils.sSafeCoerce(Node_Folder.class, node);
		if (node_Folder != null)
		{
			for (Node n : node_Folder.fChildren)
				pRemoveNodeAndAnyDescendants(n);
			node_Folder.fChildren.clear();
		}
	}

	/**
	 * Main loop of the worker. A discovery pass runs first when no My Drive id or page token was
	 * saved. After that the loop waits for folder workers, stores the start token and saves state.
	 * It then waits up to a minute (or until forced), reads changes, and saves and notifies when
	 * anything moved. Any early return leaves the state to be set to off by start.
	 */
	private void pRun() throws IOException
	{
		String newestStartPageToken = null;

		BackOff bo = spMakeBackOff();

		if (fMyDriveFileId == null || fPageToken == null)
		{
			// Get the start page token to watch all changes that happen.
			// Return if we failed (so we'll get re-tried)
			pSetState(EState.beforeStartPageToken);
			// Taken before the scan, so changes made while the scan runs are not lost.
			StartPageToken start = spExecuteWithBackOff(bo, fService.changes().getStartPageToken());
			if (start == null)
				return;
			newestStartPageToken = start.getStartPageToken();

			pSetState(EState.beforeAllRoots);

			// Read everything that has "root" as its parent: Argon folders found there become
			// roots, and their parent is remembered as the "My Drive" folder.
			{
				Drive.Files.List request = fService.files().list()
					.setQ("'root' in parents")
					.setFields("nextPageToken,files(mimeType,parents,name,id,trashed)")
					.setPageSize(kPageSize);
				List<com.google.api.services.drive.model.File> result;
				do
				{
					result = spGetFiles(bo, request);
					if (result == null)
						return;

					for (final com.google.api.services.drive.model.File file : result)
					{
						// we don't have the id, but we can remember the parent because we'll need that next
						List<String> parents = file.getParents();
						// Only the first parent is kept.
						String parentStr = (parents != null && parents.size() >= 1) ? parents.get(0) : null;

						boolean found = false;
						if (kMimeType_Folder.equalsIgnoreCase(file.getMimeType())
							&& kArgonFolderName.equals(file.getName()) && file.getTrashed() == false)
						{
							found = true;
							pFoundNewRoot(file.getId(), parentStr, kArgonFolderName);
						}
						// The first item listed sets the My Drive id, and each Argon folder found
						// replaces it with its own parent. Example: items with parent P1 and then
						// an Argon with parent P2 leave P2.
						if (found == true || fMyDriveFileId == null)
						{
							fMyDriveFileId = parentStr;
						}
					}
				} while (request.getPageToken() != null);
			}

			if (fMyDriveFileId == null)
			{
				Log.v(TAG, "Never found MyDriveFileId");
				// tried to find it, but couldn't
				return;
			}

			// Look for folders named "Argon" that are shared with me
			// and have no parent; those are roots too.
			{
				Drive.Files.List request = fService.files().list()
					.setQ("mimeType='application/vnd.google-apps.folder' and name='Argon' and sharedWithMe and trashed=false")
					.setFields("files(id,mimeType,name,owners,parents)")
					.setPageSize(kPageSize);
				List<com.google.api.services.drive.model.File> result;
				result = spGetFiles(bo, request);
				if (result == null)
					return;

				for (final com.google.api.services.drive.model.File file : result)
				{
					// A shared Argon folder that has a parent is not taken as a root here; it is
					// only logged.
					if (file.getParents() == null || file.getParents().size() == 0)
					{
						pFoundNewRoot(file.getId(), null, kArgonFolderName);
					}
					else
					{
						Log.v(TAG, "Found a shared Argon with a parent: " + file.getId());
					}
				}
			}
		}

		// Process the rest of them in the background
		while (true)
		{
			// Taken before both fetching and change checks, so either kind of change triggers the
			// save below.
			long sawChangeCount = fChangeCount;
			pProcessChangedRootInfos();
			while (true)
			{
				synchronized (this)
				{
					if (fRunningThreads == 0 && fQueueFolders.isEmpty())
					{
						break;
					}
					long countBeforeWait = fChangeCount;

					pSetState(EState.fetchingFolders);
					CommonUtils.sWaitNoThrow(this, 250);
					// Readers are notified each time the count moved during a wait, so new content
					// shows while fetching goes on.
					if (countBeforeWait != fChangeCount)
						GoogleDriveManager.sGet().pTriggerNotify();
				}
				if (fWorkersShouldExit)
					break;
			}
			pSetState(EState.quiet);

			if (fWorkersShouldExit)
				break;

			// Reached with a null token only after discovery, which set newestStartPageToken.
			if (fPageToken == null)
			{
				CommonUtils.sAssert(newestStartPageToken != null);
				fPageToken = newestStartPageToken;
				pSaveState();
			}

			synchronized (this)
			{
				while (fWorkersShouldExit == false && SystemClock.elapsedRealtime() < fNextCheckForChanges)
				{
					CommonUtils.sWaitNoThrow(this, 500);
				}
				// The next check comes 60 seconds after this one starts.
				fNextCheckForChanges = SystemClock.elapsedRealtime() + 60 * 1000;
			}
			if (fWorkersShouldExit)
				break;


			pCheckForChanges();

			// Now - let others know that we have new stuff
			if (sawChangeCount != fChangeCount)  // we got new stuff for this worker
			{
				GoogleDriveManager.sGet().pTriggerNotify();
				// update our piece of the world
				pSaveState();
			}
		}
	}

	/**
	 * Serializes version, change token, My Drive id, trees, root owners and disabled roots. It
	 * writes to a ".saving" file and then replaces the real file, so a failed write leaves the
	 * previous file in place. Holding the lock keeps the tree from changing mid-write. All errors
	 * are swallowed.
	 */
	private synchronized void pSaveState()
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Version", kCurrentVersion);
			jsonObject.put("PageToken", fPageToken);
			jsonObject.put("MyDriveFileId", fMyDriveFileId);
			jsonObject.put("Tree", spAsOJ_Children(fTrees));
			JSONObject jsonRoots = new JSONObject();
			for (RootInfo ri : fRootInfos.values())
			{
				JSONObject jo = new JSONObject();
				jo.put("IsMe", ri.fIsMe);
				jo.put("OwnerName", ri.fOwnerName);
				jo.put("OwnerEmail", ri.fOwnerEmail);

				jsonRoots.put(ri.fId, jo);
			}
			jsonObject.put("RootInfos", jsonRoots);
			if (fDisabledRootIds.isEmpty() == false)
			{
				jsonObject.put("DisabledRootIds", new JSONArray(fDisabledRootIds));
			}
			final String thisPath = CommonUtils.sCachePath() + "/googledrivestate/" + fAccountName + ".json";
			File targetFile = new File(thisPath + ".saving");
			targetFile.getParentFile().mkdirs();
			try (FileOutputStream stream = new FileOutputStream(targetFile);
				Writer writer = new OutputStreamWriter(stream, "UTF-8"))
			{
				writer.write(jsonObject.toString());
			}
			File actualFile = new File(thisPath);
			if (actualFile.exists())
			{
				actualFile.delete();
			}
			targetFile.renameTo(actualFile);
		}
		catch (Exception ex)
		{
			// ignored
		}
	}

	private static JSONObject spAsOJ_Base(final Node node) throws Exception
	{
		JSONObject result = new JSONObject();
		result.put("Id", node.fId);
		result.put("Name", node.fName);
		return result;
	}

	/**
	 * A folder always gets a "Children" array, even an empty one, which is how pReadNode tells
	 * folders from files on reload.
	 */
	private static JSONArray spAsOJ_Children(final List<Node> inChildren) throws Exception
	{
		JSONArray result = new JSONArray();
		for (Node child : inChildren)
		{
			JSONObject jo;
			if (child instanceof Node_Folder)
				jo = spAsOJ_Folder((Node_Folder)child);
			else if (child instanceof Node_File)
				jo = spAsOJ_File((Node_File)child);
			else continue;
			result.put(jo);
		}
		return result;
	}

	private static JSONObject spAsOJ_File(final Node_File node) throws Exception
	{
		JSONObject result = spAsOJ_Base(node);
		result.put("Md5Hash", node.fMd5);
		result.put("Size", node.fSize);
		return result;
	}

	private static JSONObject spAsOJ_Folder(final Node_Folder node) throws Exception
	{
		JSONObject result = spAsOJ_Base(node);
		result.put("Children", spAsOJ_Children(node.fChildren));
		return result;
	}

	/**
	 * Not synchronized. The manager is notified only when the state really changes.
	 */
	private void pSetState(final EState newState)
	{
		if (fState != newState)
		{
			fState = newState;
			GoogleDriveManager.sGet().pTriggerNotify();
		}
	}

	/**
	 * Runs pRun on its own thread. A normal return sets off, and an exception sets error.
	 */
	public void start()
	{
		CommonUtils.sAssert(fWorkersShouldExit == false);
		new Thread(() ->
		{
			try
			{
				pRun();
				pSetState(EState.off);
			}
			catch (Exception ex)
			{
				pSetState(EState.error);
				ex.printStackTrace();
			}
		}, "GDW.pRun").start();
	}

	/**
	 * Waiting loops wake at once, but a request already in flight finishes before its thread sees
	 * the flag.
	 */
	public void stop()
	{
		CommonUtils.sAssert(fWorkersShouldExit == false);
		synchronized (this)
		{
			fWorkersShouldExit = true;
			notifyAll();
		}
	}

	public EState getState()
	{
		return fState;
	}

	public void forceCheckForChanges()
	{
		synchronized (this)
		{
			fNextCheckForChanges = 0;
			notifyAll();
		}
	}

	/**
	 * Builds one summary per root with every file's hash, id and name plus the summed size, all
	 * read under the lock.
	 */
	public List<GoogleDriveManager.Root> getRoots()
	{
		List<GoogleDriveManager.Root> result = new ArrayList<>();

		synchronized (this)
		{
			for (Node n : fTrees)
			{
				Node_Folder root = (Node_Folder)n;

				GoogleDriveManager.Root r = new GoogleDriveManager.Root();
				r.fId = root.fId;
				RootInfo ri = fRootInfos.get(r.fId);
				if (ri != null)
				{
					r.fIsMe = ri.fIsMe;
					r.fOwnerName = ri.fOwnerName;
					r.fOwnerEmail = ri.fOwnerEmail;
				}
				r.fIsEnabled = fDisabledRootIds.contains(r.fId) == false;
				spPopulateRoot(root, r);
				result.add(r);
			}
		}
		return result;
	}

	/**
	 * Walks depth-first. Folders add nothing themselves, and each file adds its triple and its
	 * size. Example: files of 10 and 20 bytes plus a 5-byte file in a subfolder add 35 to
	 * dest.fSize.
	 */
	private static void spPopulateRoot(Node node, GoogleDriveManager.Root dest)
	{
		if (node instanceof Node_Folder)
		{
			Node_Folder folder = (Node_Folder)node;
			for (final Node n : folder.fChildren)
			{
				spPopulateRoot(n, dest);
			}
		}
		else if (node instanceof Node_File)
		{
			Node_File file = (Node_File)node;
			dest.fHINs.add(new GoogleDriveManager.HashIdName(file.fMd5, file.fId, file.fName));
			dest.fSize += file.fSize;
		}

	}

	/**
	 * Returns null when the caller's count is current, so callers can poll cheaply. Each PathIndex
	 * entry is the index in Paths of the folder that holds the file.
	 * Example: root "Argon" holding file a, then folder x holding file b, gives Paths ["/Argon",
	 * "/Argon/x"] and PathIndex [0, 1].
	 */
	public Object getGoogleDriveContents(long sawChangeCount)
	{
		synchronized (this)
		{
			if (sawChangeCount == fChangeCount)
				return null;

			Map<String, Object> result = new TreeMap<>();
			result.put("ChangeCount", fChangeCount);
			List<Object> roots = new ArrayList<>();
			result.put("Roots", roots);
			for (final Node n : fTrees)
			{
				// Holds because fTrees only ever receives Node_Folder objects.
				final Node_Folder root = (Node_Folder)n;
				TreeMap<String, Object> tree = new TreeMap<>();
				tree.put("IsEnabled", fDisabledRootIds.contains(root.fId) == false);
				tree.put("ID", root.fId);
				RootInfo ri = fRootInfos.get(root.fId);
				if (ri != null)
				{
					tree.put("IsMe", ri.fIsMe);
					tree.put("OwnerName", ri.fOwnerName);
					tree.put("OwnerEmail", ri.fOwnerEmail);
				}
				List<Object> md5s = new ArrayList<>();
				List<Object> ids = new ArrayList<>();
				List<Object> names = new ArrayList<>();
				List<Object> pathIndexes = new ArrayList<>();
				List<Object> containers = new ArrayList<>();
				// Starting from "" and -1 makes the root's path "/" + its name, at index 0 of
				// Paths. MD5s, IDs, Names and PathIndex stay parallel, one slot per file.
				spPopulateLists(root, /*container */ "", /*containerIndex */ -1, md5s, ids, names, pathIndexes, containers);
				tree.put("MD5s", md5s);
				tree.put("IDs", ids);
				tree.put("Names", names);
				tree.put("PathIndex", pathIndexes);
				tree.put("Paths", containers);
				roots.add(tree);
			}
			return result;
		}
	}

	/**
	 * A folder appends its path to containers before visiting its children, so its index is the
	 * list size at entry. Empty folders still get a Paths entry.
	 */
	private static void spPopulateLists(Node node, String containerName, int containerIndex,
		List<Object> md5s, List<Object> ids, List<Object> names, List<Object> pathIndexes, List<Object> containers)
	{
		if (node instanceof Node_Folder)
		{
			Node_Folder folder = (Node_Folder)node;
			containerName = containerName + "/" + folder.fName;
			containerIndex = containers.size();
			containers.add(containerName);

			for (final Node n : folder.fChildren)
				spPopulateLists(n, containerName, containerIndex, md5s, ids, names, pathIndexes, containers);
		}
		else if (node instanceof Node_File)
		{
			Node_File file = (Node_File)node;
			md5s.add(file.fMd5);
			ids.add(file.fId);
			names.add(file.fName);
			pathIndexes.add(containerIndex);
		}
	}

	/**
	 * Raising the count lets pollers see the toggle. The disabled set reaches disk only with the
	 * next pSaveState.
	 */
	public void setRootEnable(String root, boolean isEnabled)
	{
		synchronized (this)
		{
			if (isEnabled)
				fDisabledRootIds.remove(root);
			else
				fDisabledRootIds.add(root);
			fChangeCount++;
		}
	}

	/**
	 * Starts at most one download per Drive id and destination path, and a repeat call while that
	 * download runs returns at once. The file is written to a ".downloading" sibling and renamed
	 * into place only on success; on failure the partial file is deleted.
	 */
	public void fetchInto(String driveId, String destPath)
	{
		Log.i(TAG, "fetchInto: " + destPath + "<--" + driveId);
		String key = driveId + destPath;

		boolean startingDownload = false;
		synchronized (mSet_GoogleDriveBeingFetched)
		{
			startingDownload = mSet_GoogleDriveBeingFetched.add(key);
		}

		if (startingDownload)
		{
			File downloadingTmp = new File(destPath + ".downloading");
			new Thread(() ->
			{
				try
				{
					Log.i(TAG, "fetchInto, starting: " + destPath);
					File destFile = new File(destPath);
					downloadingTmp.getParentFile().mkdirs();
					try (FileOutputStream stream = new FileOutputStream(downloadingTmp))
					{
						fService.files().get(driveId).executeMediaAndDownloadTo(stream);
					}
					downloadingTmp.renameTo(destFile);
				}
				catch (Exception ex)
				{
					downloadingTmp.delete();
					ex.printStackTrace();
				}
				finally
				{
					synchronized (mSet_GoogleDriveBeingFetched)
					{
						mSet_GoogleDriveBeingFetched.remove(key);
					}
				}
				// Runs after success or failure alike, so the manager can look at the destination
				// again.
				GoogleDriveManager.sGet().pTriggerNotify();
			}, "GDW.fetchInto").start();
		}

	}
}
