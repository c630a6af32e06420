// Stand-in for Firebase Auth (replacement: signs in locally from a JWT-shaped Google ID token, user kept in memory).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * Signs in with no server call and holds the user only in memory, so unlike Firebase Auth the
 * session ends with the process.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static FirebaseUser currentUser;

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public FirebaseUser getCurrentUser() {
        synchronized (FirebaseAuth.class) { return currentUser; }
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String[] parts = credential == null || credential.idToken == null ? new String[0] : credential.idToken.split("\\.");
            if (parts.length < 2) throw new IllegalArgumentException("Invalid Google ID token");
            JsonObject payload = JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            String sub = text(payload, "sub");
            if (sub == null || sub.isEmpty()) throw new IllegalArgumentException("Invalid Google ID token: no subject");
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(("google:" + sub).getBytes(StandardCharsets.UTF_8));
            StringBuilder uid = new StringBuilder();
            // The uid is 28 hex digits from SHA-256 of "google:" plus sub, not one assigned by
            // Firebase.
            for (int i = 0; i < 14; i++) uid.append(String.format("%02x", hash[i]));
            FirebaseUser user = new FirebaseUser(uid.toString(), text(payload, "name"), text(payload, "email"), text(payload, "picture"));
            synchronized (FirebaseAuth.class) { currentUser = user; }
            return Tasks.forResult(new AuthResult(user));
        } catch (Exception e) {
            return Tasks.forException(e instanceof IllegalArgumentException ? e
                    : new IllegalArgumentException("Invalid Google ID token", e));
        }
    }

    public void signOut() {
        synchronized (FirebaseAuth.class) { currentUser = null; }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
