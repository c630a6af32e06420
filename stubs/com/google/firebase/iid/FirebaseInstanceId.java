// Stand-in for Firebase Instance ID (replacement: one random messaging token per process).
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    /**
     * The token is random for each process run, unlike Firebase's, which persists.
     */
    private static final String TOKEN = "local-fcm-" + UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    public Task<InstanceIdResult> getInstanceId() { return Tasks.forResult(new InstanceIdResult(TOKEN)); }
}
