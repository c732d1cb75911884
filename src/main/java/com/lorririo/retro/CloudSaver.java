/*
 * Keeps save files in step between this device and the signed-in user's cloud storage folder, and
 * finds the newest local save for a game. saveGame writes a file named from the game id, a UTC
 * timestamp and this installation's saves UUID, then pTriggerSync compares the local folders with
 * the last remote listing and queues pulls, pushes and deletes, which pStartSomeOperations runs a
 * few at a time. Remote saves holding our UUID are "ours" and mirror the local folder; the rest
 * are copied into a cache folder. Completed pushes or remote deletes bump a Firestore change
 * count, which remoteSavesMayHaveChanged reads to decide whether to list the remote folder again.
 */
package com.lorririo.retro;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.lorririo.common.CommonUtils;
import com.lorririo.common.FirebaseAuthManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * One instance is created and handed out by sGet, so every caller shares the same sync state and
 * queues.
 */
public class CloudSaver
{
    private static final String TAG = "CloudSaver";
    /**
     * True from the start of a sync until pStartSomeOperations finds no operation in flight; while
     * set, pTriggerSync only records fSyncNeeded.
     */
    private boolean fSyncing;
    /**
     * Set when a sync is asked for during a running one, so a sync runs again once the current one
     * ends.
     */
    private boolean fSyncNeeded;

    /**
     * Last SavesChangeCount passed to remoteSavesMayHaveChanged. Starting at -2 means a first
     * count of 0 gives 0 - 1 = -1, which does not match, so the first call lists unless the count
     * is -1.
     */
    private long fLastChangeCount = -2;
    /**
     * Set when remote saves may differ from the stored listing; cleared only when a listing
     * actually starts, so a request made while signed out or during a listing is kept for later.
     */
    private boolean fRemoteListingNeeded;

    /**
     * True while a listAll task is in flight, so only one listing runs at a time.
     */
    private boolean fRemoteListing;
    /**
     * Last remote listing split by owner and keyed by file name, where ours are names holding this
     * installation's saves UUID. pUpdateRemoteList replaces both maps, and a successful push adds
     * its file to fRemoteOurs.
     */
    Map<String,StorageReference> fRemoteOurs = new TreeMap<>();
    Map<String,StorageReference> fRemoteOthers = new TreeMap<>();

    /**
     * Work queues built by pDoSync and taken from the front by pStartSomeOperations.
     */
    List<StorageReference> fPullRemoteOthers = new ArrayList<>();
    List<File> fPushLocalOurs = new ArrayList<>();
    List<StorageReference> fDeleteRemoteOurs = new ArrayList<>();
    List<File> fDeleteLocalOthers = new ArrayList<>();

    /**
     * Operations started but not yet completed; each entry is added when taken from a queue and
     * removed in its completion callback.
     */
    Set<StorageReference> fPullRemote_Active = new HashSet<>();
    Set<File> fPushLocal_Active = new HashSet<>();
    Set<StorageReference> fDeleteRemote_Active = new HashSet<>();

    /**
     * Pulls, pushes and remote deletes in flight; pStartSomeOperations starts no new one while
     * this is at fMaxOperations. Local deletes are not counted.
     */
    int fCountOperations = 0;
    int fMaxOperations = 5;
    /** Set when a push or remote delete of the running sync ends, cleared when the count is bumped. */
    private boolean fRemoteChanged;

    static final private String kPartSeparator = " ";
    static final private int kLengthPartSeparator = kPartSeparator.length();
    /**
     * Save names are game id, space, 23-character timestamp, space, 36-character UUID, ".save"; 36
     * is the length of UUID.toString().
     */
    static final private int kLengthSavesUUID = 36;
    static final private int kLengthTimeStamp = 23;
    static final private String kFileExtension = ".save";
    static final private int kLengthFileExtension = kFileExtension.length();

    /**
     * 1 + 23 + 1 + 36 + 5 = 66 characters follow the game id in every save name, so a name minus
     * its last 66 characters is its game id; a 5-character game id gives a 71-character name.
     */
    static final private int kLengthWithoutGameId = kLengthPartSeparator + kLengthTimeStamp + kLengthPartSeparator + kLengthSavesUUID + kLengthFileExtension;

    private static CloudSaver spInstance = new CloudSaver();

    CloudSaver() {}


    //------------------------------------

    private void pDoSync()
    {
        // Only called from pTriggerSync, with fSyncing set

        Map<String,StorageReference> remoteOurs;
        Map<String,StorageReference> remoteOthers;
        // Reads both map references under the lock, since pUpdateRemoteList may swap them from its
        // callback.
        synchronized(this) {
            remoteOurs = fRemoteOurs;
            remoteOthers = fRemoteOthers;
        }
        File dirOurs = spOursDir();
        File dirOthers = spOthersDir();

        // spOursDir never returns null, so this only ends the sync when no user is signed in;
        // fSyncing is cleared here because pStartSomeOperations, which normally clears it, is not
        // reached.
        if ((dirOurs==null) || (dirOthers==null)) {
            fSyncing = false;
            return;
        }

        // Local copies of other installations' saves, keyed by file name; names not ending in
        // .save, such as unfinished .pulling downloads, are skipped.
        Map<String,File> localOthers = new TreeMap<>();
        {
            File[] lfs = dirOthers.listFiles();
            for (File lf : lfs) {
                String shortName = spNameIfIsSaveData(lf.getName());
                if (shortName != null) {
                    localOthers.put(shortName, lf);
                }
            }
        }

        // This installation's saves; .saving files still being written do not end in .save and are
        // skipped.
        Map<String,File> localOurs = new TreeMap<>();
        {
            File[] lfs = dirOurs.listFiles();
            for (File lf : lfs) {
                String shortName = spNameIfIsSaveData(lf.getName());
                if (shortName != null) {
                    localOurs.put(shortName, lf);
                }
            }
        }

        // Four differences by file name: local others gone remotely are deleted, remote others
        // missing locally are pulled, remote ours no longer local are deleted remotely, and local
        // ours not yet listed are pushed. After saveGame replaces save A with save B, A becomes a
        // remote delete and B a push.
        List<File> xDeleteLocalOthers = new ArrayList<>();
        for (Map.Entry<String,File> me : localOthers.entrySet()) {
            if (! remoteOthers.containsKey(me.getKey()) ) {
                xDeleteLocalOthers.add(me.getValue());
            }
        }

        List<StorageReference> xPullRemoteOthers = new ArrayList<>();
        for (Map.Entry<String,StorageReference> me : remoteOthers.entrySet()) {
            if (! localOthers.containsKey(me.getKey()) ) {
                xPullRemoteOthers.add(me.getValue());
            }
        }

        List<StorageReference> xDeleteRemoteOurs = new ArrayList<>();
        for (Map.Entry<String,StorageReference> me : remoteOurs.entrySet()) {
            if (! localOurs.containsKey(me.getKey()) ) {
                xDeleteRemoteOurs.add(me.getValue());
            }
        }

        List<File> xPushLocalOurs = new ArrayList<>();
        for (Map.Entry<String,File> me : localOurs.entrySet()) {
            if (! remoteOurs.containsKey(me.getKey()) ) {
                xPushLocalOurs.add(me.getValue());
            }
        }

        // Replaces the queues under the lock, dropping anything still queued from before, then
        // starts the work.
        synchronized(this) {
            fPullRemoteOthers = xPullRemoteOthers;
            fPushLocalOurs = xPushLocalOurs;
            fDeleteRemoteOurs = xDeleteRemoteOurs;
            fDeleteLocalOthers = xDeleteLocalOthers;
        }
        pStartSomeOperations();
    }

    /**
     * Called under the lock from every completion callback, pulls included, so the bump happens on
     * whichever completion leaves no operation running and no push or remote delete queued. A sync
     * with only pulls never bumps, since fRemoteChanged stays false.
     */
    private void pFinishedRemoteChange()
    {
        // An operation just ended. Once no remote changes are pending, and a push or delete
        // changed the remote listing, bump the shared change count.

        Log.v(TAG, "pFinishedRemoteChange");

        if (fCountOperations != 0) return;
        if (! fPushLocalOurs.isEmpty()) return;
        if (! fDeleteRemoteOurs.isEmpty()) return;
        if (! fRemoteChanged) return;
        // Cleared before the write so later completions in the same sync don't bump a second time.
        fRemoteChanged = false;

        Log.v(TAG, "Update SavesChangeCount");

        Map<String,Object> updates = new HashMap<>();
        // Writing our UUID with the count lets remoteSavesMayHaveChanged recognise this bump as
        // its own; merge keeps the document's other fields, and the increment is applied by the
        // server, so bumps from several devices each add one.
        String savesUUID = spArgonSavesUUID();
        updates.put("SavesUUID", savesUUID);
        updates.put("SavesChangeCount", FieldValue.increment(1L));

        FirebaseFirestore.getInstance().collection("users")
            .document(FirebaseAuthManager.sGetUserId())
            .set(updates, SetOptions.merge())
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Log.v(TAG, task.isSuccessful() ? "`SavesChangeCount` updated" : "`SavesChangeCount` update failed");
                }
            });
    }

    /**
     * Turns queued work into running tasks. Each completion callback frees its slot and calls back
     * here, so the queues keep draining without a loop of their own; this is also where a sync is
     * seen to end.
     */
    private void pStartSomeOperations()
    {
        StorageReference remoteRef =  spRemoteReference();
        File dirOthers = spOthersDir();

        synchronized(this) {

            // Start at most one operation of each kind per round, until nothing more can start
            while (true) {
                boolean started = false;

                // With 7 pulls and 2 pushes queued: round 1 starts a pull and a push, round 2 the
                // same, round 3 one pull (count reaches 5), round 4 starts nothing and the loop
                // ends; each later completion frees one slot.
                if ((fPullRemoteOthers.size() > 0) && (fCountOperations < fMaxOperations)) {
                    started = true;
                    StorageReference ref = fPullRemoteOthers.get(0);
                    fPullRemoteOthers.remove(0);
                    fPullRemote_Active.add(ref);
                    fCountOperations++;

                    // Downloads to a .pulling name and renames on success, so a partial file never
                    // carries the .save ending that pDoSync and getPathForLatestSave look for.
                    File localRef = new File(dirOthers, ref.getName());
                    File pullingRef = new File(dirOthers, ref.getName() + ".pulling");

                    Log.v(TAG, "PullRemoteOthers: " + CommonUtils.sQuoted(ref.getPath()));

                    ref.getFile(pullingRef).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                            try {
                                if (task.isSuccessful()) {
                                    Log.v(TAG, "PullRemoteOthers succeeded: " + CommonUtils.sQuoted(localRef));
                                    pullingRef.renameTo(localRef);
                                } else {
                                    Log.v(TAG, "PullRemoteOthers failed: " + CommonUtils.sQuoted(localRef));
                                    pullingRef.delete();
                                }
                            } finally {
                                // Done in finally so the slot and active entry are released
                                // whatever happened above; the call after it starts the next
                                // queued operation or ends the sync.
                                synchronized (CloudSaver.this) {
                                    fPullRemote_Active.remove(ref);
                                    fCountOperations--;
                                    pFinishedRemoteChange();
                                }
                                pStartSomeOperations();
                            }
                        }
                    });
                }

                if ((fPushLocalOurs.size() > 0) && (fCountOperations < fMaxOperations)) {
                    started = true;
                    File ref = fPushLocalOurs.get(0);
                    fPushLocalOurs.remove(0);
                    fPushLocal_Active.add(ref);
                    fCountOperations++;

                    // Pushed under the same file name into the user's remote folder, so the next
                    // listing files it as ours by its UUID.
                    StorageReference remoteRefOurs = remoteRef.child(ref.getName());

                    Log.v(TAG, "PushRemoteOurs: " + CommonUtils.sQuoted(remoteRefOurs.getPath()));

                    remoteRefOurs.putFile(Uri.fromFile(ref)).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                            try {
                                if (task.isSuccessful()) {
                                    Log.v(TAG, "PushRemoteOurs succeeded: " + CommonUtils.sQuoted(remoteRefOurs.getPath()));
                                    synchronized(CloudSaver.this) {
                                        // Recorded at once so a sync started before the next
                                        // listing does not push this file again.
                                        fRemoteOurs.put(ref.getName(), remoteRefOurs);
                                    }
                                } else {
                                    Log.v(TAG, "PushRemoteOurs failed: " + CommonUtils.sQuoted(remoteRefOurs.getPath()));
                                }
                            } finally {
                                synchronized(CloudSaver.this) {
                                    fPushLocal_Active.remove(ref);
                                    fCountOperations--;
                                    // Set on failure too, so any completed attempt leads to a
                                    // change-count bump.
                                    fRemoteChanged = true;
                                    pFinishedRemoteChange();
                                }
                                pStartSomeOperations();
                            }
                        }
                    });
                }

                if ((fDeleteRemoteOurs.size() > 0) && (fCountOperations < fMaxOperations)) {
                    started = true;
                    StorageReference ref = fDeleteRemoteOurs.get(0);
                    fDeleteRemoteOurs.remove(0);
                    fDeleteRemote_Active.add(ref);
                    fCountOperations++;

                    Log.v(TAG, "DeleteRemoteOurs: " + CommonUtils.sQuoted(ref.getPath()));

                    ref.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            try {
                                Log.v(TAG, task.isSuccessful() ? "DeleteRemoteOurs succeeded: " + CommonUtils.sQuoted(ref.getPath()) : "DeleteRemoteOurs failed: " + CommonUtils.sQuoted(ref.getPath()));
                            } finally {
                                synchronized(CloudSaver.this) {
                                    fDeleteRemote_Active.remove(ref);
                                    fCountOperations--;
                                    fRemoteChanged = true;
                                    pFinishedRemoteChange();
                                }
                                pStartSomeOperations();
                            }
                        }
                    });
                }

                // Other installations' local copies are deleted inline, all at once, and take no
                // operation slot.
                if (fDeleteLocalOthers.size() > 0) {
                    started = true;
                    for (File ref : fDeleteLocalOthers) {
                        Log.v(TAG, "DeleteLocalOthers: " + CommonUtils.sQuoted(ref.getPath()));
                        ref.delete();
                    }
                    fDeleteLocalOthers.clear();
                }

                // The loop ends only after a round in which nothing could start, because the
                // queues are empty or the slots are full.
                if (!started) break;
            }
        }

        // With nothing in flight the sync is over. A sync or listing requested during the sync
        // runs now.
        if ((fCountOperations == 0) && (fSyncing)) {
            fSyncing = false;
            Log.v(TAG, "syncing finished");
            // The rerun sync starts from the listing already held; a listing that finishes later
            // triggers another sync through pUpdateRemoteList.
            if (fSyncNeeded) {
                fSyncNeeded = false;
                pTriggerSync();
            }
            pTriggerRemoteListingIfNeeded();
        }
    }

    /**
     * Starts a listAll of the user's remote folder when one was requested, none is running and a
     * user is signed in; a successful result goes to pUpdateRemoteList, which then triggers a
     * sync.
     */
    private void pTriggerRemoteListingIfNeeded()
    {
        if (! fRemoteListingNeeded) {
            // Nothing
            return;
        }

        StorageReference remoteRef = spRemoteReference();

        if (remoteRef == null) {
            // Not signed in
            return;
        }

        if (fRemoteListing) {
            // Already running
            return;
        }

        // Cleared before starting, so a request arriving during this listing sets it again and is
        // handled after the sync that follows.
        fRemoteListingNeeded = false;
        fRemoteListing = true;

        Log.v(TAG, "pTriggerRemoteListingIfNeeded, starting RemoteList");

        remoteRef.listAll().addOnCompleteListener(new OnCompleteListener<ListResult>() {
            @Override
            public void onComplete(@NonNull Task<ListResult> task) {
                try {
                    if (task.isSuccessful()) {
                        ListResult listResult = task.getResult();
                        pUpdateRemoteList(listResult.getItems());  // Will set fSyncing
                    } else {
                        Log.v(TAG, "RemoteList failed " + CommonUtils.sQuoted(remoteRef.getPath()));
                    }
                } finally {
                    // Cleared whether or not the listing succeeded; a failed listing keeps the old
                    // maps and starts no sync.
                    fRemoteListing = false;
                }
            }
        });
    }

    /**
     * Starts a sync at once if none is running, using the maps from the latest listing; otherwise
     * only marks one as needed.
     */
    private void pTriggerSync()
    {
        // Returns without scanning, so a save made during a sync is not picked up by that sync;
        // the sync runs again once it ends.
        if (fSyncing) {
            Log.v(TAG, "pTriggerSync, already syncing");
            fSyncNeeded = true;
            return;
        }

        Log.v(TAG, "pTriggerSync, starting sync");

        fSyncing = true;
        pDoSync();
    }

    /**
     * Splits a listing into ours and others: a .save name containing this installation's saves
     * UUID is ours, and other names are logged and dropped. With U as our UUID, "g T U.save" goes
     * to ours and "g T V.save" to others.
     */
    private void pUpdateRemoteList(List<StorageReference> items)
    {
        // Only called from the listing started by pTriggerRemoteListingIfNeeded

        String savesUUID = spArgonSavesUUID();
        Map<String,StorageReference> xOurs = new TreeMap<>();
        Map<String,StorageReference> xOthers = new TreeMap<>();

        for (StorageReference item : items) {
            String shortName = spNameIfIsSaveData(item.getName());
            if (shortName == null) {
                Log.v(TAG, "Ignoring remote " + CommonUtils.sQuoted(item.getName()));
                continue;
            }

            if (shortName.contains(savesUUID)) {
                xOurs.put(shortName, item);
            } else {
                xOthers.put(shortName, item);
            }
        }

        synchronized(this) {
            fRemoteOurs = xOurs;
            fRemoteOthers = xOthers;
        }
        pTriggerSync();
    }

    public static CloudSaver sGet()
    {
        return spInstance;
    }

    /**
     * Returns this installation's saves UUID from shared preferences, generating and storing a
     * random one on first use; it is built into every save name and sent with each change-count
     * bump, so it has to stay the same once stored.
     */
    private static String spArgonSavesUUID()
    {
        SharedPreferences prefs = App.sGetPrefs();
        String prefsName = "ArgonSavesUUID";
        String xValue = CommonUtils.sSafeGetString(prefs, prefsName, null);
        if (xValue == null) {
            xValue = UUID.randomUUID().toString();
            prefs.edit().putString(prefsName, xValue).apply();
            Log.v(TAG, "Generated " + prefsName + ": " + xValue);
        }
        return xValue;
    }

    private static String spNameIfIsSaveData(String shortName)
    {
        // Only names ending in ".save" count as save data
        if (! shortName.endsWith(kFileExtension)) return null;
        return shortName;
    }


    /**
     * Cache folder for the signed-in user's copies of other installations' saves.
     */
    private static File spOthersDir()
    {
        // Will return null if not signed in
        String uid = FirebaseAuthManager.sGetUserId();
        if (uid == null) return null;

        File dir = new File(CommonUtils.sCachePath() + "/saves_remote/" + uid);
        dir.mkdirs();
        return dir;
    }

    /**
     * Never null: without a signed-in user, saves go to a NoFirebase folder, which no sync reads
     * because pDoSync stops when spOthersDir is null.
     */
    private static File spOursDir()
    {
        String uid = FirebaseAuthManager.sGetUserId();
        if (uid == null) uid = "NoFirebase";

        File dir = new File(CommonUtils.sSandboxPath() + "/saves_local/" + uid);
        dir.mkdirs();
        return dir;
    }

    /**
     * Folder RetroSaves/<uid> in the default storage bucket; ours and others share it, told apart
     * only by the UUID in each name.
     */
    private static StorageReference spRemoteReference()
    {
        // Will return null if not signed in
        String uid = FirebaseAuthManager.sGetUserId();
        if (uid == null) return null;

        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        if (firebaseStorage==null) return null;

        String retroSavesFolderName = "RetroSaves"; // In firebase

        return firebaseStorage.getReference().child(retroSavesFolderName + "/" + uid);
    }

    public String getPathForLatestSave(String gameID)
    {
        // Doesn't hit firebase

        // Collects a sorted list of local .save files (paid accounts also see saves pulled from the cloud),
        // then picks the newest one whose game id is exactly gameID.

        TreeMap<String,File> saves = new TreeMap<>();
        {
            File dirOurs = spOursDir();
            // Only an unusable own folder returns null here; a missing others folder just leaves
            // its saves out.
            if ((dirOurs==null) || !dirOurs.isDirectory()) return null;
            File[] files=dirOurs.listFiles();
            for (File f : files) {
                String shortName = spNameIfIsSaveData(f.getName());
                if (shortName==null) continue;
                saves.put(shortName, f);
            }
        }

        if (Utils.sIsPaidAccount()) {
            File dirOthers = spOthersDir();
            if (dirOthers != null) {
                File[] files = dirOthers.listFiles();
                for (File f : files) {
                    String shortName = spNameIfIsSaveData(f.getName());
                    if (shortName == null) continue;
                    saves.put(shortName, f);
                }
            }
        }

        // Takes the greatest key not above gameID + " 9". For gameID "pac", a key "pacman …" sorts
        // above "pac 9" because a space is below "m", so it is never picked; if "pac" has no
        // saves, a key such as "pab …" may be.
        Map.Entry<String, File> mostRecent = saves.floorEntry(gameID + kPartSeparator + "9");

        if (mostRecent == null) return null;

        // Rejects a floor entry from another game, such as the "pab …" case above, by comparing
        // the name's game-id part exactly.
        if (! gameID.equals(CommonUtils.sSafeSubstring(mostRecent.getKey(), 0, -kLengthWithoutGameId))) {
            return null;
        }

        return mostRecent.getValue().getPath();
    }

    /**
     * A UUID other than ours means another installation changed the folder; with our UUID, only a
     * count exactly one above the last one seen is taken as our own bump. With 4 last seen: 5 with
     * our UUID is ignored, while 7 with our UUID or 5 with another UUID starts a listing. A null
     * count counts as 0.
     */
    public void remoteSavesMayHaveChanged(Long changeCount, String lastSavesUUID)
    {
        long xCount = (changeCount!=null)?changeCount:0;

        if (! spArgonSavesUUID().equals(lastSavesUUID)) {
            Log.v(TAG, "remoteSavesMayHaveChanged, remote changes");
            fRemoteListingNeeded = true;
        } else if (fLastChangeCount != xCount - 1) {
            Log.v(TAG, "remoteSavesMayHaveChanged, mismatched changeCount");
            fRemoteListingNeeded = true;
        } else {
            Log.v(TAG, "remoteSavesMayHaveChanged, actually local, ignoring");
        }

        // Stored in every case so the next call compares against this count.
        fLastChangeCount = xCount;
        pTriggerRemoteListingIfNeeded();
    }

    public void saveGame(String gameID, byte[] data)
    {
        // Null data writes nothing and starts no sync.
        if (data == null) return;

        // Save locally, to .saving.
        // Rename to .save (in saves_local)
        // Delete earlier, in saves_local (for the same gameID)
        // Trigger a sync

        File saves_local = spOursDir();

        // Parts in the order game id, timestamp, UUID, so names of one game from this installation
        // sort by timestamp, which the deletion below and getPathForLatestSave rely on.
        String theSaveBare = gameID + kPartSeparator + Utils_GameStuff.sCurrentUTCString() + kPartSeparator + spArgonSavesUUID();

        File theSaving = new File(saves_local, theSaveBare + ".saving");
        // A failed write or rename keeps the earlier saves.
        if (! CommonUtils.sBytesToFile(data, theSaving)) return;

        File theSave = new File(saves_local, theSaveBare + kFileExtension);
        if (! theSaving.renameTo(theSave)) return;
        // Deletes every earlier save of this game in the own folder, keeping the new file, which
        // compares equal to itself; the next sync then deletes their remote copies and pushes the
        // new one.
        File[] files = saves_local.listFiles();
        for (File f : files) {
            String shortName = spNameIfIsSaveData(f.getName());
            if (shortName==null) continue;
            if (! gameID.equals(CommonUtils.sSafeSubstring(shortName, 0, -kLengthWithoutGameId))) continue;
            if (shortName.compareTo(theSave.getName()) < 0) {
                Log.v(TAG, "DeleteLocalOurs " + CommonUtils.sQuoted(f.getName()));
                f.delete();
            }
        }

        pTriggerSync();
    }
}
