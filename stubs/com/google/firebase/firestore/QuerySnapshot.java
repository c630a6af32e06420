// Stand-in for Firestore's QuerySnapshot (replacement: result list of a local store query).
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) { this.documents = documents; }

    public List<DocumentSnapshot> getDocuments() { return new ArrayList<>(documents); }

    public int size() { return documents.size(); }

    public boolean isEmpty() { return documents.isEmpty(); }
}
