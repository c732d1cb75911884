// Stand-in for Cloud Firestore's CollectionReference (Firebase is not served).
package com.google.firebase.firestore;

import java.util.HashMap;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String path) { super(db, path, new HashMap<>()); }

    public DocumentReference document(String id) { return new DocumentReference(db, path + "/" + id); }
}
