// Stand-in for Firestore's DocumentSnapshot (replacement: a private copy of one document of the local store).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    final Map<String, Object> data; // null when the document does not exist

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() { return data != null; }

    public String getId() { return id; }

    public Object get(String field) { return data == null ? null : FirebaseFirestore.copy(data.get(field)); }

    public String getString(String field) { return (String) get(field); }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : FirebaseFirestore.toObject(data, valueType);
    }
}
