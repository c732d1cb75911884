// Stand-in for a Cloud Function's result (Firebase is not served); no call returns one here.
package com.google.firebase.functions;

public class HttpsCallableResult {
    private HttpsCallableResult() {}

    public Object getData() { return null; }
}
