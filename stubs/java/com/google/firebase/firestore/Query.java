// Stand-in for Cloud Firestore's Query (Firebase is not served): a collection's documents whose
// fields equal the given values, read from the in-memory store of FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseFirestore db;
    final String path;
    private final Map<String, Object> filters;

    Query(FirebaseFirestore db, String path, Map<String, Object> filters) {
        this.db = db;
        this.path = path;
        this.filters = filters;
    }

    /**
     * A null value here also matches documents that lack the field. Firestore matches only
     * documents whose field is set to null.
     */
    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new HashMap<>(filters);
        more.put(field, value);
        return new Query(db, path, more);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> docs = db.query(path, filters);
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot doc : docs) changes.add(new DocumentChange(DocumentChange.Type.ADDED, doc));
        return Tasks.forResult(new QuerySnapshot(docs, changes));
    }

    /** The listener hears the matching documents, all ADDED, then each change to them. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.watch(new Runnable() {
            private final Map<String, QueryDocumentSnapshot> seen = new HashMap<>();
            private boolean first = true;

            @Override public void run() {
                List<QueryDocumentSnapshot> docs = db.query(path, filters);
                List<DocumentChange> changes = new ArrayList<>();
                Map<String, QueryDocumentSnapshot> gone = new HashMap<>(seen);
                seen.clear();
                for (QueryDocumentSnapshot doc : docs) {
                    QueryDocumentSnapshot old = gone.remove(doc.getId());
                    if (old == null) changes.add(new DocumentChange(DocumentChange.Type.ADDED, doc));
                    else if (!old.getData().equals(doc.getData())) changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, doc));
                    seen.put(doc.getId(), doc);
                }
                for (QueryDocumentSnapshot old : gone.values()) changes.add(new DocumentChange(DocumentChange.Type.REMOVED, old));
                if (first || !changes.isEmpty()) {
                    QuerySnapshot snapshot = new QuerySnapshot(docs, changes);
                    db.post(this, () -> listener.onEvent(snapshot, null));
                }
                first = false;
            }
        });
    }
}
