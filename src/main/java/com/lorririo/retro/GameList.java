/*
 * Keeps the app's game list: a native instance scans and stores the entries, and this singleton
 * feeds it settings plus the signed-in user's Firestore data. Firestore snapshot listeners,
 * rebuilt on every sign-in change, record the gamejson hash, subscriptions, save metadata, ratings
 * and plays. Rating and play changes are queued under the object lock and applied by pUpdate,
 * which runs on its own HandlerThread through a coalescing trigger and passes a details map and
 * the changed keys to npUpdate. Lifecycle-bound MiddleBits choose the scan speed and receive
 * change notifications. Reads come from native and are augmented with rating and play-time data.
 */
package com.lorririo.retro;

import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.lorririo.common.CoalescingTrigger;
import com.lorririo.common.CommonUtils;
import com.lorririo.common.FirebaseAuthManager;
import com.lorririo.retro.amazon_iap.SubscriptionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Implements SignedInListener so the Firestore listeners can be torn down and rebuilt for
 * whichever user is signed in.
 */
public class GameList implements FirebaseAuthManager.SignedInListener {
    /**
     * Built from native ints by spEPrecursorStatusFromInt: 1 is CanBeSatisfied, 2 is IsSatisfied,
     * any other value is CannotBeSatisfied.
     */
    public enum EPrecursorStatus {
        CannotBeSatisfied,
        CanBeSatisfied,
        IsSatisfied,
    }

    /**
     * Built from native ints by playableStatus: 1 to 4 map to Playable, OnGoogleDrive, CanDownload
     * and Problem; any other value, including 0, gives Unknown.
     */
    public enum EPlayableStatus {
        Unknown,
        Playable,
        OnGoogleDrive,
        CanDownload,
        Problem,
    }

    /**
     * Requested per lifecycle; pUpdate only counts modes from lifecycles in the RESUMED state, and
     * Normal has no branch there, so it behaves as if nothing were requested.
     */
    public enum EScan {
        Off,
        Slow,
        Normal,
        Fast,
    }

    /**
     * Receives the full augmented list built by getEntries(true, true) on every notification, not
     * just the changes.
     */
    public interface ListenerNew {
        void onGameListChanged(List<GameItem> gameItems);
    }

    /**
     * Argument-free callback for lifecycle-bound registrations; the receiver is expected to query
     * the list itself.
     */
    public interface Listener {
        void onGameListChanged();
    }

    /**
     * Binds an optional listener and a scan mode to one lifecycle. It joins fMiddleBits on
     * ON_CREATE and leaves on ON_DESTROY, and every lifecycle event it observes triggers an update
     * so pUpdate recomputes the scan throttle from the owners that are currently resumed.
     */
    private class MiddleBit implements LifecycleObserver {
        final Listener fListener;
        final Lifecycle fLifecycle;
        final EScan fScan;

        MiddleBit(Listener pListener, Lifecycle pLifecycle, EScan pScan) {
            fListener = pListener;
            fLifecycle = pLifecycle;
            fScan = pScan;
        }

        @OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
        public void ownerCreated() {
            // Added before triggering so the update that follows can see this owner.
            fMiddleBits.add(this);
            pTriggerUpdate();
        }

        @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
        public void ownerDestroyed() {
            // A destroyed owner is no longer RESUMED, so even if the update reads the list before
            // the removal, this owner's scan mode no longer counts.
            pTriggerUpdate();
            fMiddleBits.remove(this);
        }

        @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
        public void ownerPaused() {
            // Leaving RESUMED withdraws this owner's scan mode from the next throttle calculation.
            pTriggerUpdate();
        }

        @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
        public void ownerResumed() {
            pTriggerUpdate();
        }
    }

    private static final String TAG = "GameList";
    /**
     * Created when the class loads, so the native library is loaded and the Firestore listeners
     * are set up on first use of GameList.
     */
    private static final GameList sSingleton = new GameList();

    public static GameList sGet() {
        return sSingleton;
    }

    /**
     * Returns null when there is no Drive manager or the call throws; the exception is printed and
     * swallowed.
     */
    private static Object sjpGetGoogleDriveContents(long pFileID) {
        Object result = null;
        GoogleDriveManager googleDriveManager = GoogleDriveManager.sGet();
        if (googleDriveManager != null) {
            try {
                result = googleDriveManager.getGoogleDriveContents(pFileID);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Any value outside 1 and 2, including errors or negatives from native, falls to
     * CannotBeSatisfied.
     */
    private static EPrecursorStatus spEPrecursorStatusFromInt(int v) {
        switch (v) {
            case 1:
                return EPrecursorStatus.CanBeSatisfied;
            case 2:
                return EPrecursorStatus.IsSatisfied;
            default:
                return EPrecursorStatus.CannotBeSatisfied;
        }
    }

    /**
     * Starts a dedicated thread so pUpdate, and the native update it calls, run away from the
     * thread that requested the update.
     */
    private static Looper spMakeLooper() {
        HandlerThread result = new HandlerThread("GameList");
        result.start();
        return result.getLooper();
    }

    /**
     * Handle returned by npMakeNativeInstance; every native call takes it as its first argument.
     */
    private long fNativeInstance;
    /**
     * Plain ArrayList changed by lifecycle callbacks; pUpdate and pNotifyListeners iterate over
     * copies so a change during iteration cannot break the loop.
     */
    private final ArrayList<MiddleBit> fMiddleBits = new ArrayList<>();
    private final ArrayList<ListenerNew> fListenerNews = new ArrayList<>();
    private boolean fGoogleDriveNeedsExamining;
    /**
     * Coalesces notification requests into calls to pNotifyListeners.
     */
    private final CoalescingTrigger fNotifyListeners;
    /**
     * Coalesces update requests into pUpdate runs on the GameList thread.
     */
    private final CoalescingTrigger fUpdate;
    /**
     * The gamejson document's "hash" field; pUpdate only passes it to native once it is non-null.
     */
    private String fGameJSONHash;
    /**
     * Both seen flags are set by the first snapshot of their collection and cleared on each
     * sign-in change; pUpdate uses them to choose between applying queued changes and emptying the
     * map, and isReadyToStart waits for both.
     */
    private boolean fHasSeenPlays;
    private boolean fHasSeenRatings;
    /**
     * Bumped on each ratings, plays or subscriptions snapshot and added to the native count in
     * getEntriesChangeCount, so pollers see changes the native list itself does not count.
     */
    long fChangeCountFixup = 0L;
    /**
     * Latest subscription documents, keyed by document id; null before the first snapshot and
     * after sign-out.
     */
    private MutableLiveData<Map<String, Object>> fUserSubs_MLD = new MutableLiveData<>();
    /**
     * Both maps are keyed by document id, hold that document's data, are written only in pUpdate,
     * and are read under the object lock.
     */
    private final Map<String, Map<String, Object>> fMap_Ratings = new HashMap<>();
    private final Map<String, Map<String, Object>> fMap_Plays = new HashMap<>();
    ListenerRegistration fLR_GameJSON = null;
    ListenerRegistration fLR_UserSubs = null;
    ListenerRegistration fLR_User = null;
    ListenerRegistration fLR_Ratings = null;
    ListenerRegistration fLR_Plays = null;
    /**
     * Incremented for each signed-in setup; each listener captures the value current at its
     * creation and ignores events once the epoch has moved on, so late callbacks from a previous
     * user are dropped.
     */
    int fEpoch = 0;
    /**
     * Changes received since the last pUpdate; appended under the lock and cleared once applied or
     * discarded.
     */
    private final List<DocumentChange> fChanges_Ratings = new ArrayList<>();
    private final List<DocumentChange> fChanges_Plays = new ArrayList<>();
    /**
     * Downloads in progress, keyed by Firebase path followed by local path, so a repeated request
     * does not start a second download.
     */
    private final Set<String> fSet_StorageBeingFetched = new HashSet<>();

    /**
     * The update trigger runs on its own looper; the notify trigger gets no looper here.
     */
    public GameList() {
        fNotifyListeners = new CoalescingTrigger(this::pNotifyListeners);
        fUpdate = new CoalescingTrigger(GameList.spMakeLooper(), this::pUpdate);

        App.sEnsureNativeLibIsLoaded();
        // The APK path lets the native side read files packaged in the APK.
        fNativeInstance = npMakeNativeInstance(App.sGet().getApplicationInfo().sourceDir);

        final GoogleDriveManager googleDriveManager = GoogleDriveManager.sGet();
        if (googleDriveManager != null) {
            // Any Drive change leads to a fresh update.
            googleDriveManager.addListener(this::pTriggerUpdate);
        }

        // The paid flag in the prefs follows the subscription records, for the listeners of that pref.
        fUserSubs_MLD.observeForever(subs -> App.sGetPrefs().edit().putBoolean("PrefsKey_PaidAccount", Utils.sIsPaidAccount()).apply());
        // Registers first, then sets up listeners directly unless they already exist.
        FirebaseAuthManager.sGet().addSignedInListener(this);
        if (fLR_GameJSON == null) {
            signedInMayHaveChanged();
        }
    }

    /**
     * Downloads a Firebase Storage object to a temporary ".downloading" file and renames it to the
     * local path only on success, deleting it on failure. Either way the in-flight entry is
     * released and an update is triggered. A second request with the same two paths while the
     * first is running returns without doing anything.
     */
    private final void jpFetchFirebaseStorageInto(String pFirebasePath, final String pLocalPath) {
        Log.i(TAG, "jpFetchFirebaseStorageInto: " + pLocalPath + "<--" + pFirebasePath);
        // For example "roms/a" with "/cache/a" gives "roms/a/cache/a"; the pair, not either path
        // alone, marks a download.
        final String lookup = pFirebasePath + pLocalPath;
        boolean result;

        synchronized (fSet_StorageBeingFetched) {
            result = fSet_StorageBeingFetched.add(lookup);
        }
        if (result) {
            Log.i(TAG, "jpFetchFirebaseStorageInto, starting: " + pLocalPath);
            final StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(pFirebasePath);
            // Writing to a separate name keeps a partial download out of the final path.
            File theLocalFile = new File(pLocalPath + ".downloading");
            theLocalFile.getParentFile().mkdirs();
            storageReference.getFile(theLocalFile).addOnCompleteListener(task -> {
                try {
                    if (task.isSuccessful()) {
                        Log.i(TAG, "jpFetchFirebaseStorageInto got: " + pLocalPath);
                        // The rename result is not checked; the triggered update is what picks up
                        // the new file.
                        theLocalFile.renameTo(new File(pLocalPath));
                    } else {
                        Log.i(TAG, "jpFetchFirebaseStorageInto failed: " + pLocalPath);
                        theLocalFile.delete();
                    }
                } finally {
                    // Runs on success, failure or exception in the callback, so a key is never
                    // left marked as in flight.
                    synchronized (fSet_StorageBeingFetched) {
                        fSet_StorageBeingFetched.remove(lookup);
                    }
                    pTriggerUpdate();
                }
            });
        }
    }

    private final void jpFetchGoogleDriveInto(String pGoogleDriveID, String pDestinationPath) {
        final GoogleDriveManager googleDriveManager = GoogleDriveManager.sGet();
        if (googleDriveManager != null) {
            googleDriveManager.fetchInto(pGoogleDriveID, pDestinationPath);
        }
    }

    /**
     * Files for a gamejson hash live under the sandbox, while Drive and Firestore downloads live
     * under the cache path.
     */
    private final String jpPathForGameJSONHash(String pHash) {
        return CommonUtils.sSandboxPath() + "/gamejson/" + pHash;
    }

    private final String jpPathForGoogleDriveHash(String pHash) {
        return CommonUtils.sCachePath() + "/from_googledrive/" + pHash;
    }

    /**
     * Returns null under the Amazon experiment, so callers get no cache location for Firestore
     * ROMs there.
     */
    private final String jpPathForRomHash(String pHash) {
        if (Utils.sIsAmazonExperiment()) {
            return null;
        }

        return CommonUtils.sCachePath() + "/from_firestore/" + pHash;
    }

    /**
     * Coalesced, so several requests in a row may give one notification.
     */
    private final void jpTriggerNotifyListeners() {
        fNotifyListeners.trigger();
    }

    /**
     * Synchronized with pUpdate, which rewrites the two maps, so an item never sees a half-applied
     * batch.
     */
    private synchronized void pAugmentGameItem(GameItem pMutableGameItem) {
        // Tack on rating information
        Map<String, Object> d = fMap_Ratings.get(pMutableGameItem.mKey);
        if (d != null) {
            // Set only when a rating document exists for this key; otherwise the item keeps
            // whatever rating native gave it.
            pMutableGameItem.mRating = CommonUtils.sSafeCoerce(Number.class, d.get("rating"));
        }

        // Tack on play time
        d = fMap_Plays.get(pMutableGameItem.mKey);
        if (d != null) {
            Double playTimeSeconds = CommonUtils.sSafeCoerce(Double.class, d.get("Duration"));
            if (playTimeSeconds != null) {
                pMutableGameItem.mDurationPlayed = playTimeSeconds;
            }

            Timestamp ts = CommonUtils.sSafeCoerce(Timestamp.class, d.get("Latest"));
            if (ts != null) {
                // Converts the Timestamp to fractional seconds; for example 100 seconds and
                // 500000000 nanoseconds give 100.5.
                pMutableGameItem.mLatestPlay = ts.getSeconds() + ((double) ts.getNanoseconds()) / 1.0e9;
            }
        }
    }

    /**
     * Stores the gamejson hash for the next pUpdate.
     */
    private void pChanged_GameJSON(DocumentSnapshot pDocumentSnapshot) {
        Log.i(TAG, "pChanged_GameJSON, isFromCache: " + pDocumentSnapshot.getMetadata().isFromCache());
        final Map<String, Object> data = pDocumentSnapshot.getData();
        // With no data the previous hash is kept, and if none was ever set pUpdate never sends
        // one.
        if (data == null) {
            Log.e(TAG, "No GameJSON data, this will hang");
        } else {
            synchronized (this) {
                fGameJSONHash = CommonUtils.sSafeCoerce("", data.get("hash"));
                Log.i(TAG, "fGameJSONHash=`" + fGameJSONHash + "`");
            }
        }
        // Triggered even without data so other pending state still reaches native.
        pTriggerUpdate();
    }

    /**
     * Queues the changes rather than applying them, so the maps are changed only in pUpdate
     * together with the matching removal keys.
     */
    private void pChanged_Plays(QuerySnapshot pQuerySnapshot) {
        Log.i(TAG, "pChanged_Plays, isFromCache: " + pQuerySnapshot.getMetadata().isFromCache());
        synchronized (this) {
            fChanges_Plays.addAll(pQuerySnapshot.getDocumentChanges());
            fChangeCountFixup++;
        }
        // Set on the first snapshot, even one served from cache.
        fHasSeenPlays = true;
        pTriggerUpdate();
    }

    private void pChanged_Ratings(QuerySnapshot pQuerySnapshot) {
        Log.i(TAG, "pChanged_Ratings, isFromCache: " + pQuerySnapshot.getMetadata().isFromCache());
        synchronized (this) {
            fChanges_Ratings.addAll(pQuerySnapshot.getDocumentChanges());
            fChangeCountFixup++;
        }
        fHasSeenRatings = true;
        pTriggerUpdate();
    }

    /**
     * Passes null count and UUID when the user document has no data, so CloudSaver is told either
     * way.
     */
    private final void pChanged_User(DocumentSnapshot pDocumentSnapshot) {
        Log.i(TAG, "pChanged_User, isFromCache: " + pDocumentSnapshot.getMetadata().isFromCache());
        final Map<String, Object> value = pDocumentSnapshot.getData();
        Long savesChangeCount = null;
        String savesUUID = null;
        if (value != null) {
            Log.i(TAG, value.toString());
            savesUUID = CommonUtils.sSafeCoerce(String.class, value.get("SavesUUID"));
            savesChangeCount = CommonUtils.sSafeCoerce(Long.class, value.get("SavesChangeCount"));
        }
        // Called on every snapshot, including cache-served ones.
        CloudSaver.sGet().remoteSavesMayHaveChanged(savesChangeCount, savesUUID);
    }

    /**
     * Rebuilds the whole subscription map from each snapshot, ordered by document id, rather than
     * applying individual changes.
     */
    private final void pChanged_UserSubs(QuerySnapshot pQuerySnapshot) {
        Log.i(TAG, "pChanged_UserSubs, isFromCache: " + pQuerySnapshot.getMetadata().isFromCache());
        // Remap the documents to a single map, keyed by document id.
        final Map<String, Object> result = new TreeMap<>();

        for (QueryDocumentSnapshot dc : pQuerySnapshot) {
            result.put(dc.getId(), dc.getData());
        }
        Log.i(TAG, result.toString());
        // postValue lets this run off the main thread; observers, including the constructor's
        // prefs observer, receive it on the main thread.
        fUserSubs_MLD.postValue(result);
        // Subscriptions can change what the list shows, so pollers of the change count must see a
        // new value.
        fChangeCountFixup++;
        fNotifyListeners.trigger();
        pTriggerUpdate();
    }

    /**
     * List listeners get the augmented full list; MiddleBit listeners get a bare callback. Both
     * iterate over copies so a listener may unregister while being notified.
     */
    private void pNotifyListeners() {
        if (!fListenerNews.isEmpty()) {
            // Only built when a list listener exists, since it calls into native and augments
            // every item.
            final List<GameItem> gameItems = getEntries(true, true);
            for (ListenerNew listenerNew : new ArrayList<>(fListenerNews)) {
                listenerNew.onGameListChanged(gameItems);
            }
        }

        // Lifecycle-only registrations carry a null listener and are skipped.
        for (MiddleBit middleBit: new ArrayList<>(fMiddleBits)) {
            if (middleBit.fListener != null) middleBit.fListener.onGameListChanged();
        }
    }

    private void pTriggerUpdate() {
        fUpdate.trigger();
    }

    /**
     * Collects a snapshot of settings and pending rating and play changes into a details map and
     * hands it, with the affected keys, to native. It runs on the GameList thread; the Java-side
     * work that touches shared state happens under the object lock, and npUpdate is called after
     * the lock is released.
     */
    private void pUpdate() { // Cause the scan-thread to do work
        final Map<String, Object> details = new TreeMap<>();
        boolean foregroundOff = false;
        boolean foregroundSlow = false;
        boolean foregroundFast = false;

        // Find out which scan modes are requested by lifecycles in the foreground.
        List<MiddleBit> middleBits = new ArrayList<>(fMiddleBits);
        // Works on the copy taken just above, so lifecycle callbacks may change fMiddleBits
        // meanwhile.
        for (MiddleBit middleBit: middleBits) {
            final Lifecycle lifecycle = middleBit.fLifecycle;
            if ((lifecycle != null) && (Lifecycle.State.RESUMED == lifecycle.getCurrentState())) {
                if (middleBit.fScan == EScan.Fast) {
                    foregroundFast = true;
                } else if (middleBit.fScan == EScan.Slow) {
                    foregroundSlow = true;
                } else if (middleBit.fScan == EScan.Off) {
                    foregroundOff = true;
                }
            }
        }

        // Off outranks Slow, which outranks Fast: Off gives 0.0 and 0.0; Slow gives 0.1 and 0.1;
        // Fast alone gives 1.0 and 1.0; no request or only Normal gives 0.1 and 1.0.
        double scanThrottle = 0.0;
        double scanThrottleFresh = 1.0;
        if (!foregroundOff) {
            if (!foregroundSlow) {
                if (foregroundFast) {
                    scanThrottle = 1.0;
                } else {
                    scanThrottle = 0.1;
                }
            } else {
                // Foreground slow
                scanThrottle = 0.1;
                scanThrottleFresh = 0.1;
            }
        } else {
            // Foreground off
            scanThrottleFresh = 0.0;
        }
        details.put("ScanThrottle", scanThrottle);
        details.put("ScanThrottleFresh", scanThrottleFresh);

        // Each granted tree root is turned into the URI of its root document, the same conversion
        // getScanDescription uses.
        if (Utils.sEnableLocalSideload()) {
            final List<Map<String, Object>> sideloadLocations = new ArrayList<>();
            final FileTreeManager fileTreeManager = FileTreeManager.sGet();
            for (Uri root: fileTreeManager.getRootUris()) {
                Uri uri = DocumentsContract.buildDocumentUriUsingTree(root, DocumentsContract.getTreeDocumentId(root));
                final Map<String, Object> location = new TreeMap<>();
                location.put("URI", uri.toString());
                sideloadLocations.add(location);
            }
            details.put("SideloadLocations", sideloadLocations);
        }
        // Core count is resent each update so native can size its own work.
        details.put("CPUCoreCount", Runtime.getRuntime().availableProcessors());
        details.put("IsAllAgesMode", Utils.sIsAllAgesMode());
        details.put("IsInternalBuild", Utils.sIsInternalBuild());
        details.put("ValidPlatforms", Platforms.sGetAllPlatforms());
        details.put("DisabledPlatforms", Utils_GameStuff.sGetDisabledPlatforms());
        // The flag is a one-shot request: it is passed once, then cleared until triggerScan sets
        // it again. Both happen under the lock that triggerScan takes, so no request is lost.
        synchronized (this) {
            details.put("GoogleDriveNeedsExamining", fGoogleDriveNeedsExamining);
            fGoogleDriveNeedsExamining = false;
        }

        // Created on each update so the directory exists before native uses it.
        final File scanCacheDir = new File(CommonUtils.sCachePath() + "/localscanstate");
        scanCacheDir.mkdirs();
        details.put("ScanCacheDir", scanCacheDir.getPath());

        if (Utils.sIsInternalBuild()) {
            try {
                details.put("LocalGameJSONPath", new File(CommonUtils.sSandboxPath(), "LocalGameJSON").getCanonicalPath());
            } catch (Exception ex) {
                // getCanonicalPath may throw
            }
        }

        // TreeSet keeps each key once even when both ratings and plays changed it, or one document
        // changed twice.
        final Set<String> removals = new TreeSet<>();
        synchronized (this) {
            if (fGameJSONHash != null) {
                details.put("GameJSONHash", fGameJSONHash);
            }

            // Before the first snapshot, or after a sign-in change reset the flag, every known key
            // is reported and the map is emptied; queued changes are then dropped by the clear
            // below.
            if (!fHasSeenRatings) {
                for (String key: fMap_Ratings.keySet()) {
                    removals.add(key);
                }
                fMap_Ratings.clear();
            } else {
                // Added and modified documents overwrite the stored data and removed ones are
                // deleted; every changed key is reported so native can refresh that entry.
                for (DocumentChange change: fChanges_Ratings) {
                    final String key = change.getDocument().getId();
                    if (change.getType() == DocumentChange.Type.REMOVED) {
                        fMap_Ratings.remove(key);
                    } else {
                        fMap_Ratings.put(key, change.getDocument().getData());
                    }
                    removals.add(key);
                }
            }
            // Cleared in both branches so no change is applied twice.
            fChanges_Ratings.clear();

            if (!fHasSeenPlays) {
                for (String key: fMap_Plays.keySet()) {
                    removals.add(key);
                }
                fMap_Plays.clear();
            } else {
                for (DocumentChange change: fChanges_Plays) {
                    final String key = change.getDocument().getId();
                    if (change.getType() == DocumentChange.Type.REMOVED) {
                        fMap_Plays.remove(key);
                    } else {
                        fMap_Plays.put(key, change.getDocument().getData());
                    }
                    removals.add(key);
                }
            }
            fChanges_Plays.clear();
        }

        // The iterator is over a local set, so it stays valid after the lock is released.
        npUpdate(fNativeInstance, details, removals.iterator());
    }

    private native int npCheckAndFetchOriginalFirmware(long pNativeInstance, String pGameKey, boolean pForUI);

    private native void npDestroy(long pNativeInstance);

    private native int npDoPrecursorStatus(long pNativeInstance, String pGameKey, boolean pForUI);

    public native long npGetArgonGameDBPtr(long pNativeInstance);

    private native Map<String, Object> npGetDatabaseExtras(long pNativeInstance);

    private native long npGetEntriesChangeCount(long pNativeInstance);

    private native Map<String, Object> npGetGameDetailMap(long pNativeInstance, String pGameKey);

    private native GameItem npGetGameItem(long pNativeInstance, String pGameKey);

    private native List<GameItem> npGetGameItems(long pNativeInstance, boolean pIncludeHidden, boolean pSort);

    private native int npGetPlayableStatus(long pNativeInstance, String pGameKey);

    private native String npGetScanDescription(long pNativeInstance, String pFileURI, boolean pDedup);

    private native boolean npHasSpecialFiles_Atari5200(long pNativeInstance);

    private native boolean npHasSpecialFiles_Intv(long pNativeInstance);

    private native boolean npIsReady(long pNativeInstance);

    private native long npMakeNativeInstance(String pAPKPath);

    private native void npUpdate(long pNativeInstance, Object details, Iterator removals);

    /**
     * Same mapping as doPrecursorStatus, but through the firmware check in native.
     */
    public EPrecursorStatus checkAndFetchOriginalFirmware(String key, boolean qForUI) {
        return spEPrecursorStatusFromInt(npCheckAndFetchOriginalFirmware(fNativeInstance, key, qForUI));
    }

    /**
     * Note the argument order is flag then key, the reverse of checkAndFetchOriginalFirmware.
     */
    public EPrecursorStatus doPrecursorStatus(boolean qForUI, String key) {
        return spEPrecursorStatusFromInt(npDoPrecursorStatus(fNativeInstance, key, qForUI));
    }

    public long getArgonGameDBPtr() {
        return npGetArgonGameDBPtr(fNativeInstance);
    }

    public Map<String, Object> getDatabaseExtras() {
        return npGetDatabaseExtras(fNativeInstance);
    }

    /**
     * Fetches items from native, then adds rating and play data to each one; the call time is
     * logged.
     */
    public List<GameItem> getEntries(boolean qUseSort, boolean pSort) {
        final long oldTime = SystemClock.elapsedRealtime();
        // The first flag reaches native as its include-hidden argument, the second as its sort
        // argument.
        List<GameItem> result = npGetGameItems(fNativeInstance, qUseSort, pSort);
        for (GameItem item : result) {
            pAugmentGameItem(item);
        }
        final long dur = SystemClock.elapsedRealtime() - oldTime;
        Log.v(TAG, "getEntries: " + dur + "ms");
        return result;
    }

    /**
     * Native count plus the Java-side fixup, so a new snapshot changes the total even when the
     * native entries did not change.
     */
    public long getEntriesChangeCount() {
        return npGetEntriesChangeCount(fNativeInstance) + fChangeCountFixup;
    }

    public Map<String, Object> getGameDetailMap(String pGameKey) {
        return npGetGameDetailMap(fNativeInstance, pGameKey);
    }

    /**
     * Returns null when native has no item for the key; only non-null items are augmented.
     */
    public GameItem getGameItem(String key) {
        final GameItem result = npGetGameItem(fNativeInstance, key);
        if (result != null) {
            pAugmentGameItem(result);
        }
        return result;
    }

    /**
     * Returns false until a subscription snapshot has arrived, or after sign-out cleared it.
     */
    public Boolean getIsPremiumAccount() {
        final Map<String, Object> value = fUserSubs_MLD.getValue();
        if (value == null) {
            return Boolean.FALSE;
        }

        // Evaluated against the current wall-clock time, so the answer can change as subscription
        // dates pass.
        return GoogleSubWithDatesKt.isPremium(System.currentTimeMillis(), value);
    }

    /**
     * Converts a tree URI to its root document URI before asking native to describe it.
     */
    String getScanDescription(String pTreeURI, boolean pDedup) {
        final Uri treeUri = Uri.parse(pTreeURI);
        final Uri childUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));

        return npGetScanDescription(fNativeInstance, childUri.toString(), pDedup);
    }

    public LiveData<Map<String, Object>> getUserSubs_LD() {
        return fUserSubs_MLD;
    }

    public boolean hasSpecialFiles_Atari5200() {
        return npHasSpecialFiles_Atari5200(fNativeInstance);
    }

    public boolean hasSpecialFiles_Intv() {
        return npHasSpecialFiles_Intv(fNativeInstance);
    }

    public boolean isReady() {
        return npIsReady(fNativeInstance);
    }

    /**
     * Ready when native reports ready and, outside wrap builds, both the ratings and the plays
     * collections have delivered a snapshot.
     */
    public boolean isReadyToStart() {
        boolean result = npIsReady(fNativeInstance) && (Utils.sIsWrap() || (fHasSeenRatings && fHasSeenPlays));
        Log.d(TAG, "isReadyToStart: " + result);
        return result;
    }

    /**
     * Unknown is also returned for values outside 1 to 4.
     */
    public EPlayableStatus playableStatus(String key) {
        switch (npGetPlayableStatus(fNativeInstance, key)) {
            case 1:
                return EPlayableStatus.Playable;

            default:
                return EPlayableStatus.Unknown;
            case 2:
                return EPlayableStatus.OnGoogleDrive;
            case 3:
                return EPlayableStatus.CanDownload;
            case 4:
                return EPlayableStatus.Problem;
        }
    }

    /**
     * Registers a scan mode without a listener; notifications skip it.
     */
    public void registerLifecycle(Lifecycle pLifecycle, EScan pScan) {
        CommonUtils.sAssert(pLifecycle != null);
        pLifecycle.addObserver(new MiddleBit(null, pLifecycle, pScan));
    }

    /**
     * Triggers a notification at once so a new listener receives the current list without waiting
     * for a change.
     */
    public void registerListener(ListenerNew listener) {
        Log.v("GameList", "registerListener");
        fListenerNews.add(listener);
        jpTriggerNotifyListeners();
    }

    public void registerListenerAndLifecycle(Listener pListener, Lifecycle pLifecycle) {
        registerListenerAndLifecycle(pListener, pLifecycle, EScan.Normal);
    }

    /**
     * Both arguments must be non-null; the default overload uses Normal scanning.
     */
    public void registerListenerAndLifecycle(Listener pListener, Lifecycle pLifecycle, EScan pScan) {
        CommonUtils.sAssert((pListener != null) && (pLifecycle != null));
        pLifecycle.addObserver(new MiddleBit(pListener, pLifecycle, pScan));
    }

    // Part of SignedInListener
    @Override
    public void signedInMayHaveChanged() {
        // Tears down all Firestore listeners, resets the seen flags and clears subscriptions,
        // then, if a user is signed in, bumps the epoch and registers five new listeners for
        // gamejson, subscriptions, the user document, ratings and plays. Returns early, with
        // nothing changed, when Firebase auth is unavailable. The final update runs even when
        // signed out, so pUpdate empties the rating and play maps.
        if (!FirebaseAuthManager.sIsAvailable()) {
            return;
        }
        final boolean qWrap = Utils.sIsWrap();

        // The gamejson listener is set up only when a user is signed in, like the others.
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        if (fLR_GameJSON != null) {
            fLR_GameJSON.remove();
            fLR_GameJSON = null;
        }
        if (fLR_UserSubs != null) {
            fLR_UserSubs.remove();
            fLR_UserSubs = null;
            // The previous user's subscriptions go with them.
            fUserSubs_MLD.setValue(null);
        }
        if (fLR_Ratings != null) {
            fHasSeenRatings = false;
            fLR_Ratings.remove();
            fLR_Ratings = null;
        }
        if (fLR_Plays != null) {
            fHasSeenPlays = false;
            fLR_Plays.remove();
            fLR_Plays = null;
        }
        if (fLR_User != null) {
            fLR_User.remove();
            fLR_User = null;
        }
        // With no user the method stops after removal, leaving every listener unset.
        final String userID = FirebaseAuthManager.sGetUserId();
        if (userID != null) {
            // Captured below by every listener; events from listeners of an earlier sign-in no
            // longer match and are ignored.
            fEpoch++;
            final int theEpoch = fEpoch;
            // Internal and external builds read different gamejson documents.
            final DocumentReference theDocumentReference = db.collection("gamejson").document(Utils.sIsInternalBuild() ? "internal" : "external2");
            // Errors are logged and the last known hash is kept.
            fLR_GameJSON = theDocumentReference.addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(DocumentSnapshot pDocumentSnapshot, FirebaseFirestoreException pFirebaseFirestoreException) {
                    // Compared on each event, not just the first, because removal may not stop
                    // callbacks already queued.
                    if (theEpoch != fEpoch) {
                        Log.w(TAG, "gamejson epoch mismatch: " + fEpoch + "!=" + theEpoch);
                        return;
                    }
                    if (pFirebaseFirestoreException == null) {
                        pChanged_GameJSON(pDocumentSnapshot);
                    } else {
                        Log.w(TAG, "gamejson error", pFirebaseFirestoreException);
                    }
                }
            });

            // The guts of this query are in pChanged_UserSubs
            final CollectionReference theCollectionReference = db.collection("userSubs").document(userID).collection("subs");
            // The guard and error handling match the gamejson listener; only the handler differs.
            fLR_UserSubs = theCollectionReference.addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(QuerySnapshot pQuerySnapshot, FirebaseFirestoreException pFirebaseFirestoreException) {
                    if (theEpoch != fEpoch) {
                        Log.w(TAG, "userSubs epoch mismatch: " + fEpoch + "!=" + theEpoch);
                        return;
                    }
                    if (pFirebaseFirestoreException == null) {
                        pChanged_UserSubs(pQuerySnapshot);
                    } else {
                        Log.w(TAG, "gamejson error", pFirebaseFirestoreException);
                    }
                }
            });

            final DocumentReference theDocRef = db.collection("users").document(userID);
            // The user document supplies the save metadata handed to CloudSaver.
            fLR_User = theDocRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(DocumentSnapshot pDocumentSnapshot, FirebaseFirestoreException pFirebaseFirestoreException) {
                    if (theEpoch != fEpoch) {
                        Log.w(TAG, "user epoch mismatch: " + fEpoch + "!=" + theEpoch);
                        return;
                    }

                    if (pFirebaseFirestoreException == null) {
                        pChanged_User(pDocumentSnapshot);
                    } else {
                        Log.w(TAG, "theDocRef error", pFirebaseFirestoreException);
                    }
                }
            });

            // Listen to all of the user's ratings, without pagination or cursors.
            final CollectionReference theQuery_Ratings = theDocRef.collection("ratings");
            // Each snapshot's document changes are queued for pUpdate.
            fLR_Ratings = theQuery_Ratings.addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(QuerySnapshot pQuerySnapshot, FirebaseFirestoreException pFirebaseFirestoreException) {
                    if (theEpoch != fEpoch) {
                        Log.w(TAG, "theQuery_Ratings epoch mismatch: " + fEpoch + "!=" + theEpoch);
                        return;
                    }
                    if (pFirebaseFirestoreException == null) {
                        pChanged_Ratings(pQuerySnapshot);
                    } else {
                        Log.w(TAG, "theQuery_Ratings error", pFirebaseFirestoreException);
                    }
                }
            });

            // Listen to all of the user's play times, without pagination or cursors.
            final CollectionReference theQuery_Plays = theDocRef.collection("plays");
            // Same handling as ratings, feeding the plays queue.
            fLR_Plays = theQuery_Plays.addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(QuerySnapshot pQuerySnapshot, FirebaseFirestoreException pFirebaseFirestoreException) {
                    if (theEpoch != fEpoch) {
                        Log.w(TAG, "theQuery_Plays epoch mismatch: " + fEpoch + "!=" + theEpoch);
                        return;
                    }
                    if (pFirebaseFirestoreException == null) {
                        pChanged_Plays(pQuerySnapshot);
                    } else {
                        Log.w(TAG, "theQuery_Plays error", pFirebaseFirestoreException);
                    }
                }
            });
        }

        // On non-wrap builds with Amazon available, getting the instance with true creates the
        // subscription manager if needed.
        if (!qWrap) {
            if (CommonUtils.sIsAmazonAvailable()) {
                // Create the subscription manager singleton.
                SubscriptionManager.Companion.getInstance(true);
            }
        }
        // Always triggers, so sign-out and sign-in are both passed to native.
        pTriggerUpdate();
    }

    /**
     * Sums the Duration fields of all play documents under the lock; with no plays, or none with a
     * Duration, the result is 0.0.
     */
    public synchronized Double totalPlayTime() {
        Double result = 0.0;
        // Only documents with a non-null Duration add to the total.
        for (String key: fMap_Plays.keySet()) {
            Map<String, Object> play = fMap_Plays.get(key);
            Double runtime = (Double) play.get("Duration");
            if (runtime != null) {
                result += runtime;
            }
        }
        return result;
    }

    /**
     * The status call itself starts any needed fetches; its result is dropped.
     */
    public void triggerFetchesIfNecessary(String pGameKey) {
        doPrecursorStatus(true, pGameKey);
    }

    /**
     * Shares the lock with pUpdate's read-and-clear of the flag, so a request made during an
     * update is kept for the next one.
     */
    public synchronized void triggerScan() {
        fGoogleDriveNeedsExamining = true;
        pTriggerUpdate();
    }

    /**
     * Removes only the first matching registration and triggers no notification.
     */
    public void unregisterListener(ListenerNew listener) {
        fListenerNews.remove(listener);
        Log.v("GameList", "unregisterListener");
    }
}
