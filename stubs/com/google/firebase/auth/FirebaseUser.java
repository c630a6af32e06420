// Stand-in for Firebase Auth's FirebaseUser (replacement: the signed-in user decoded from a Google ID token).
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;
    private final String photoUrl;

    FirebaseUser(String uid, String displayName, String email, String photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getUid() { return uid; }

    public String getDisplayName() { return displayName; }

    public String getEmail() { return email; }

    public Uri getPhotoUrl() { return photoUrl == null ? null : Uri.parse(photoUrl); }
}
