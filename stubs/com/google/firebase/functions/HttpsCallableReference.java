// Stand-in for Cloud Functions' HttpsCallableReference (replacement: runs the named local callable synchronously).
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) { this.name = name; }

    public Task<HttpsCallableResult> call(Object data) {
        try {
            Map<?, ?> args = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
            Object result;
            synchronized (FirebaseFirestore.getInstance()) { // one callable at a time, like a transaction
                result = FirebaseFunctions.run(name, args);
            }
            return Tasks.forResult(new HttpsCallableResult(result));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
