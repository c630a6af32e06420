// Stand-in for Firestore's Query (replacement: equality filters, ordering, paging and limits over the local store).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final String collection;
    private final List<String> whereFields = new ArrayList<>();
    private final List<Object> whereValues = new ArrayList<>();
    private final List<String> orderFields = new ArrayList<>();
    private final List<Direction> orderDirections = new ArrayList<>();
    private DocumentSnapshot startAfter;
    private long limit = -1;

    Query(String collection) { this.collection = collection; }

    private Query copy() {
        Query q = new Query(collection);
        q.whereFields.addAll(whereFields);
        q.whereValues.addAll(whereValues);
        q.orderFields.addAll(orderFields);
        q.orderDirections.addAll(orderDirections);
        q.startAfter = startAfter;
        q.limit = limit;
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        q.whereFields.add(field);
        q.whereValues.add(FirebaseFirestore.plain(value));
        return q;
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orderFields.add(field);
        q.orderDirections.add(direction == null ? Direction.ASCENDING : direction);
        return q;
    }

    public Query limit(long limit) {
        Query q = copy();
        // A negative limit means no limit here and zero returns nothing, while Firestore rejects
        // any limit that is not positive.
        q.limit = limit;
        return q;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query q = copy();
        q.startAfter = snapshot;
        return q;
    }

    public Task<QuerySnapshot> get() {
        List<Map.Entry<String, Map<String, Object>>> docs = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : FirebaseFirestore.getInstance().readAll(collection).entrySet()) {
            if (matches(e.getValue())) docs.add(e);
        }
        docs.sort((a, b) -> {
            int c = compare(a.getValue()::get, b.getValue()::get);
            // Ties break by ascending document id, while Firestore breaks them by id in the
            // direction of the last orderBy.
            return c != 0 ? c : a.getKey().compareTo(b.getKey());
        });
        List<DocumentSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : docs) {
            if (startAfter != null) {
                int c = orderFields.isEmpty() ? e.getKey().compareTo(startAfter.getId())
                        : compare(e.getValue()::get, startAfter::get);
                // With order fields, the cursor compares only those fields, so every document tied
                // with it is skipped, while Firestore also compares document ids.
                if (c <= 0) continue;
            }
            if (limit >= 0 && out.size() >= limit) break;
            out.add(new DocumentSnapshot(e.getKey(), e.getValue()));
        }
        return Tasks.forResult(new QuerySnapshot(out));
    }

    private boolean matches(Map<String, Object> doc) {
        for (int i = 0; i < whereFields.size(); i++) {
            String f = whereFields.get(i);
            if (!doc.containsKey(f) || !FirebaseFirestore.sameValue(doc.get(f), whereValues.get(i))) return false;
        }
        for (String f : orderFields) if (!doc.containsKey(f)) return false;
        return true;
    }

    private int compare(java.util.function.Function<String, Object> a, java.util.function.Function<String, Object> b) {
        for (int i = 0; i < orderFields.size(); i++) {
            int c = FirebaseFirestore.compareValues(a.apply(orderFields.get(i)), b.apply(orderFields.get(i)));
            if (c != 0) return orderDirections.get(i) == Direction.DESCENDING ? -c : c;
        }
        return 0;
    }
}
