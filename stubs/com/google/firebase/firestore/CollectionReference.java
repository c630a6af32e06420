// Stand-in for Firestore's CollectionReference (replacement: a collection of the local store).
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(String path) { super(path); }

    public DocumentReference document(String documentPath) {
        if (documentPath == null || documentPath.isEmpty() || documentPath.contains("/"))
            throw new IllegalArgumentException("Invalid document id: '" + documentPath + "'");
        return new DocumentReference(collection, documentPath);
    }
}
