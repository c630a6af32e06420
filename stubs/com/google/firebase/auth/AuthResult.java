// Stand-in for Firebase Auth's AuthResult (replacement: result of the local sign-in stand-in).
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) { this.user = user; }

    public FirebaseUser getUser() { return user; }
}
