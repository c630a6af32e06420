// Stand-in for Firestore's DocumentReference (replacement: reads and writes one document of the local store).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(id, FirebaseFirestore.getInstance().read(collection, id)));
    }

    public Task<Void> set(Object data) { return write(data, false); }

    public Task<Void> set(Object data, SetOptions options) { return write(data, options != null); }

    private Task<Void> write(Object data, boolean merge) {
        try {
            Map<String, Object> fields = FirebaseFirestore.asMap(data);
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            synchronized (db) {
                Map<String, Object> old = merge ? db.read(collection, id) : null;
                if (old != null) {
                    // Merges only top-level fields, so a nested map in data replaces the stored
                    // one whole; Firestore merges nested maps field by field.
                    old.putAll(fields);
                    fields = old;
                }
                db.write(collection, id, fields);
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        try {
            if (moreFieldsAndValues.length % 2 != 0) throw new IllegalArgumentException("Field and value arguments must come in pairs");
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            synchronized (db) {
                Map<String, Object> doc = db.read(collection, id);
                if (doc == null) throw new IllegalStateException("NOT_FOUND: No document to update: " + collection + "/" + id);
                // A dotted field name stays one literal key here, while Firestore's update reads
                // dots as a path into nested maps.
                doc.put(field, FirebaseFirestore.plain(value));
                for (int i = 0; i < moreFieldsAndValues.length; i += 2)
                    doc.put((String) moreFieldsAndValues[i], FirebaseFirestore.plain(moreFieldsAndValues[i + 1]));
                db.write(collection, id, doc);
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> delete() {
        FirebaseFirestore.getInstance().remove(collection, id);
        return Tasks.forResult(null);
    }
}
