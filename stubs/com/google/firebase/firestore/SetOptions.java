// Stand-in for Firestore's SetOptions (replacement: merge flag for writes to the local store).
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {}

    public static SetOptions merge() { return MERGE; }
}
