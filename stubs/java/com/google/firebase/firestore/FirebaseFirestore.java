// Stand-in for Cloud Firestore (Firebase is not served): documents kept in memory by path, with
// snapshot listeners that hear the current state, then each change, on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {
    private static FirebaseFirestore sInstance;

    private final FirebaseApp app;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    /** Each document's fields, by its path ("users/<uid>/ratings/<id>"). */
    private final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Runnable> watches = new CopyOnWriteArrayList<>();

    private FirebaseFirestore(FirebaseApp app) { this.app = app; }

    /** Throws while Firebase is not initialised. */
    public static synchronized FirebaseFirestore getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (sInstance == null || sInstance.app != app) sInstance = new FirebaseFirestore(app);
        return sInstance;
    }

    public CollectionReference collection(String path) { return new CollectionReference(this, path); }

    /** The documents are in memory here: no host, persistence or SSL to set. */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {}

    // ---- the store, used by the references ----

    synchronized Map<String, Object> read(String path) {
        Map<String, Object> data = documents.get(path);
        return data == null ? null : new HashMap<>(data);
    }

    /** Writes the fields (merged into the document's, or replacing them), then lets each listener look. */
    synchronized void write(String path, Map<String, Object> fields, boolean merge) {
        Map<String, Object> old = documents.get(path);
        Map<String, Object> data = (merge && old != null) ? new HashMap<>(old) : new HashMap<>();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object v = e.getValue();
            if (v instanceof FieldValue) v = ((FieldValue) v).applyTo(data.get(e.getKey()));
            else if (v instanceof Integer || v instanceof Short || v instanceof Byte) v = ((Number) v).longValue();
            else if (v instanceof Float) v = ((Float) v).doubleValue();
            data.put(e.getKey(), v);
        }
        documents.put(path, data);
        for (Runnable watch : watches) watch.run();
    }

    /** The documents directly in the collection at this path whose fields equal the filters' values. */
    synchronized List<QueryDocumentSnapshot> query(String collection, Map<String, Object> filters) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : documents.entrySet()) {
            String path = e.getKey();
            int slash = path.lastIndexOf('/');
            if (slash < 0 || !path.substring(0, slash).equals(collection)) continue;
            boolean match = true;
            for (Map.Entry<String, Object> f : filters.entrySet())
                match &= Objects.equals(e.getValue().get(f.getKey()), f.getValue());
            if (match) result.add(new QueryDocumentSnapshot(path.substring(slash + 1), new HashMap<>(e.getValue())));
        }
        return result;
    }

    /** Runs the check now and after every write, until the registration is removed. */
    synchronized ListenerRegistration watch(Runnable check) {
        watches.add(check);
        check.run();
        return () -> watches.remove(check);
    }

    /** Delivers a check's event on the main thread, unless its registration is removed by then. */
    void post(Runnable check, Runnable event) {
        mainThread.post(() -> { if (watches.contains(check)) event.run(); });
    }
}
