// Stand-in for Cloud Firestore's DocumentReference (Firebase is not served): one document of the
// in-memory store of FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.Objects;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public CollectionReference collection(String name) { return new CollectionReference(db, path + "/" + name); }

    public Task<Void> set(Map<String, Object> data) { return set(data, null); }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        // The task is already complete when it is returned. In Firebase, the write's task finishes
        // only once the server has taken the write.
        db.write(path, data, options != null && options.merge);
        return Tasks.forResult(null);
    }

    /** The listener hears the document (its data null while it doesn't exist), then each change. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.watch(new Runnable() {
            private Map<String, Object> seen;
            private boolean first = true;

            @Override public void run() {
                Map<String, Object> data = db.read(path);
                if (first || !Objects.equals(seen, data)) {
                    DocumentSnapshot snapshot = new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), data);
                    db.post(this, () -> listener.onEvent(snapshot, null));
                }
                seen = data;
                first = false;
            }
        });
    }
}
