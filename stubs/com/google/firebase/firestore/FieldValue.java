// Stand-in for Firestore's FieldValue (replacement: server-timestamp sentinel for the local store).
package com.google.firebase.firestore;

public final class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {}

    public static FieldValue serverTimestamp() { return SERVER_TIMESTAMP; }
}
