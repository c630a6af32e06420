// Stand-in for Cloud Functions' HttpsCallableResult (replacement: the map a local callable returned).
package com.google.firebase.functions;

public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) { this.data = data; }

    public Object getData() { return data; }
}
