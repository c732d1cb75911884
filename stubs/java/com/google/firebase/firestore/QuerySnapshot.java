// Stand-in for Cloud Firestore's QuerySnapshot (Firebase is not served): a query's documents and
// what changed since the listener's last snapshot.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents;
    private final List<DocumentChange> changes;

    QuerySnapshot(List<QueryDocumentSnapshot> documents, List<DocumentChange> changes) {
        this.documents = documents;
        this.changes = changes;
    }

    public List<DocumentSnapshot> getDocuments() { return new ArrayList<>(documents); }

    public List<DocumentChange> getDocumentChanges() { return changes; }

    public SnapshotMetadata getMetadata() { return new SnapshotMetadata(); }

    @Override public Iterator<QueryDocumentSnapshot> iterator() { return documents.iterator(); }
}
