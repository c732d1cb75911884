// Stand-in for Cloud Firestore's SetOptions (Firebase is not served).
package com.google.firebase.firestore;

public class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) { this.merge = merge; }

    /** The set keeps the document's other fields. */
    public static SetOptions merge() { return new SetOptions(true); }
}
