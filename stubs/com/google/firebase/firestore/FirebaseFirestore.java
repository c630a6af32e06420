// Stand-in for Firebase Firestore (replacement: in-memory document store for the app under Robolectric, seeded from /firebase-seed.json).
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    // collection -> document id -> fields; values are plain types (see plain())
    private static final Map<String, Map<String, Map<String, Object>>> STORE = new HashMap<>();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    static {
        try (InputStream in = FirebaseFirestore.class.getResourceAsStream("/firebase-seed.json")) {
            if (in == null) throw new IllegalStateException("firebase-seed.json not on the class path");
            Map<?, ?> seed = (Map<?, ?>) fromJson(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
            for (Map.Entry<?, ?> col : seed.entrySet())
                for (Map.Entry<?, ?> doc : ((Map<?, ?>) col.getValue()).entrySet())
                    INSTANCE.write((String) col.getKey(), (String) doc.getKey(), asMap(doc.getValue()));
        } catch (Exception e) {
            System.err.println("Firestore stand-in: could not load seed: " + e);
        }
    }

    private FirebaseFirestore() {}

    public static FirebaseFirestore getInstance() { return INSTANCE; }

    public synchronized FirebaseFirestoreSettings getFirestoreSettings() { return settings; }

    /**
     * Settings are accepted at any time here, while Firestore throws IllegalStateException once
     * the instance has been used.
     */
    public synchronized void setFirestoreSettings(FirebaseFirestoreSettings settings) { this.settings = settings; }

    public CollectionReference collection(String collectionPath) {
        // Any non-empty string, slashes included, names one collection here, while Firestore
        // rejects paths with an even number of segments.
        if (collectionPath == null || collectionPath.isEmpty()) throw new IllegalArgumentException("Invalid collection path");
        return new CollectionReference(collectionPath);
    }

    // ---- store access; every call copies so callers never alias stored data ----

    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> read(String collection, String id) {
        Map<String, Map<String, Object>> docs = STORE.get(collection);
        Map<String, Object> doc = docs == null ? null : docs.get(id);
        return doc == null ? null : (Map<String, Object>) copy(doc);
    }

    @SuppressWarnings("unchecked")
    synchronized Map<String, Map<String, Object>> readAll(String collection) {
        Map<String, Map<String, Object>> docs = STORE.get(collection);
        return docs == null ? new HashMap<>() : (Map<String, Map<String, Object>>) copy(docs);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String collection, String id, Map<String, Object> fields) {
        STORE.computeIfAbsent(collection, k -> new HashMap<>()).put(id, (Map<String, Object>) copy(fields));
    }

    synchronized void remove(String collection, String id) {
        Map<String, Map<String, Object>> docs = STORE.get(collection);
        if (docs != null) docs.remove(id);
    }

    // ---- value conversion ----

    static Object copy(Object v) {
        if (v instanceof Map) {
            HashMap<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
            return m;
        }
        if (v instanceof List) {
            ArrayList<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) l.add(copy(o));
            return l;
        }
        return v; // String, Integer, Long, Double, Boolean, Timestamp: immutable
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object data) {
        Object m = plain(data);
        if (!(m instanceof Map)) throw new IllegalArgumentException("Document data must be a map or an object, got " + data);
        return (Map<String, Object>) m;
    }

    /** Turns any written value into the stored plain types (fresh containers, so also a deep copy). */
    static Object plain(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Timestamp) return v;
        // Uses the client clock at write time, while Firestore sets the server's time and a local
        // snapshot reads such a pending field as null by default.
        if (v instanceof FieldValue) return Timestamp.now();
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).intValue();
        // Longs that fit in 32 bits are stored as Integer here, so get() may return an Integer,
        // while Firestore returns every integer as Long.
        if (v instanceof Long) {
            long l = (Long) v;
            return l == (int) l ? (Object) (int) l : v;
        }
        if (v instanceof Float) return Double.valueOf(v.toString());
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Character) return v.toString();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Date) {
            long ms = ((Date) v).getTime();
            return new Timestamp(Math.floorDiv(ms, 1000L), (int) Math.floorMod(ms, 1000L) * 1_000_000);
        }
        if (v instanceof Map) {
            HashMap<String, Object> m = new HashMap<>();
            // Non-string keys are turned into strings here, while Firestore rejects maps with
            // non-string keys.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), plain(e.getValue()));
            return m;
        }
        if (v instanceof Collection) {
            ArrayList<Object> l = new ArrayList<>();
            for (Object o : (Collection<?>) v) l.add(plain(o));
            return l;
        }
        if (v.getClass().isArray()) {
            ArrayList<Object> l = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) l.add(plain(Array.get(v, i)));
            return l;
        }
        // Reads every declared instance field, private ones too, and ignores @Exclude and
        // @PropertyName, while Firestore maps public fields and getters.
        HashMap<String, Object> m = new HashMap<>(); // a POJO: its declared instance fields by name
        try {
            for (Class<?> c = v.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || m.containsKey(f.getName())) continue;
                    f.setAccessible(true);
                    Object value = f.get(v);
                    m.put(f.getName(), value == null && isServerTimestamp(f) ? Timestamp.now() : plain(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot read " + v.getClass().getName(), e);
        }
        return m;
    }

    private static boolean isServerTimestamp(Field f) {
        if (f.isAnnotationPresent(ServerTimestamp.class)) return true;
        String name = f.getName();
        try {
            return f.getDeclaringClass().getDeclaredMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1))
                    .isAnnotationPresent(ServerTimestamp.class);
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            // Sets matching declared fields directly and bypasses setters, while Firestore uses
            // public setters or public fields.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || !data.containsKey(f.getName())) continue;
                    Object value = convert(copy(data.get(f.getName())), f.getType(), f.getName());
                    if (value == null && f.getType().isPrimitive()) continue;
                    f.setAccessible(true);
                    f.set(object, value);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + type.getName(), e);
        }
    }

    private static Object convert(Object v, Class<?> t, String field) {
        if (v == null) return null;
        if (v instanceof Number) {
            Number n = (Number) v;
            // intValue() silently wraps a value outside the 32-bit range, while Firestore throws
            // when a number does not fit an int field.
            if (t == int.class || t == Integer.class) return n.intValue();
            if (t == long.class || t == Long.class) return n.longValue();
            if (t == double.class || t == Double.class) return n.doubleValue();
            if (t == float.class || t == Float.class) return n.floatValue();
            if (t == short.class || t == Short.class) return n.shortValue();
            if (t == byte.class || t == Byte.class) return n.byteValue();
        }
        if (v instanceof Boolean && t == boolean.class) return v;
        if (v instanceof Timestamp && t == Date.class) return ((Timestamp) v).toDate();
        if (t.isInstance(v)) return v; // String, Boolean, Timestamp, ArrayList (for List/ArrayList/Collection), HashMap
        throw new RuntimeException("Failed to convert value of type " + v.getClass().getName() + " to " + t.getName() + " (field '" + field + "')");
    }

    static Object fromJson(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            HashMap<String, Object> m = new HashMap<>();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) m.put(en.getKey(), fromJson(en.getValue()));
            return m;
        }
        if (e.isJsonArray()) {
            ArrayList<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) l.add(fromJson(x));
            return l;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        String s = p.getAsString();
        return s.contains(".") || s.contains("e") || s.contains("E") ? (Object) p.getAsDouble() : plain(p.getAsLong());
    }

    // ---- comparison as Firestore orders values: null < booleans < numbers < timestamps < strings < others ----

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) {
            boolean whole = !(a instanceof Double) && !(b instanceof Double);
            return whole ? Long.compare(((Number) a).longValue(), ((Number) b).longValue())
                    : Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Timestamp) return ((Timestamp) a).compareTo((Timestamp) b);
        if (a instanceof String) return ((String) a).compareTo((String) b);
        // All remaining types compare equal here, while Firestore orders bytes, references,
        // geopoints, arrays and maps in turn.
        return 0;
    }

    static boolean sameValue(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return compareValues(a, b) == 0;
        return a == null ? b == null : a.equals(b);
    }
}
