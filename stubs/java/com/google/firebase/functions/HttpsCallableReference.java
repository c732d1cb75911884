// Stand-in for a Cloud Function (Firebase is not served): its calls fail, as no server can be had.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) { this.name = name; }

    public Task<HttpsCallableResult> call(Object data) {
        // The call always fails with a plain FirebaseException rather than Firebase's
        // FirebaseFunctionsException with its code.
        return Tasks.forException(new FirebaseException("Cloud Function " + name + " is not available"));
    }
}
