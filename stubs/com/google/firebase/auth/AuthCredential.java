// Stand-in for Firebase Auth's AuthCredential (replacement: holds the Google tokens handed to the local sign-in stand-in).
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;
    final String accessToken;

    AuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
