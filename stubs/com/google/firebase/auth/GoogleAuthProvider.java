// Stand-in for Firebase Auth's GoogleAuthProvider (replacement: wraps a Google ID token for the local sign-in stand-in).
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {}

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken, accessToken);
    }
}
