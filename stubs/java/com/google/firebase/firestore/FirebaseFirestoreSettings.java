// Stand-in for Cloud Firestore's settings (Firebase is not served): the store is in memory, so
// there is no host, SSL or persistence to set.
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {
    public static class Builder {
        public Builder setHost(String host) { return this; }
        public Builder setSslEnabled(boolean enabled) { return this; }
        public Builder setPersistenceEnabled(boolean enabled) { return this; }
        public FirebaseFirestoreSettings build() { return new FirebaseFirestoreSettings(); }
    }
}
