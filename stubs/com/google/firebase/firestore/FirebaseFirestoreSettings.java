// Stand-in for Firestore's settings (replacement: kept only so the app can set them; the local store ignores them).
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
    private final boolean persistenceEnabled;

    private FirebaseFirestoreSettings(boolean persistenceEnabled) { this.persistenceEnabled = persistenceEnabled; }

    public static final class Builder {
        private boolean persistenceEnabled = true;

        public Builder() {}

        public Builder setPersistenceEnabled(boolean enabled) {
            persistenceEnabled = enabled;
            return this;
        }

        public FirebaseFirestoreSettings build() { return new FirebaseFirestoreSettings(persistenceEnabled); }
    }
}
