// Stand-in for Cloud Firestore's DocumentSnapshot (Firebase is not served): a document's id and
// fields as they were; the fields are null for a document that doesn't exist.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() { return id; }

    public Map<String, Object> getData() { return data == null ? null : new HashMap<>(data); }

    /**
     * The field name is taken as one key here. Firestore would read a dotted name as a path into
     * nested maps.
     */
    public Object get(String field) { return data == null ? null : data.get(field); }

    public SnapshotMetadata getMetadata() { return new SnapshotMetadata(); }
}
