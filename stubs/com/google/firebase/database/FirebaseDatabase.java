// Stand-in for Firebase Realtime Database (not served here): an in-memory tree, one per process;
// see README.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    // The tree: a node is a TreeMap<String, Object> of its children, a leaf is the value that was set.
    private static final TreeMap<String, Object> root = new TreeMap<>();

    private FirebaseDatabase() {
    }

    @NonNull
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    @NonNull
    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }

    /** The node at the path, or null when there is none. */
    static synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Writes a value at the path, making the nodes above it; null or an empty map removes it. */
    static synchronized void write(List<String> path, Object value) {
        if (value instanceof ServerValue.Increment) {
            Object current = read(path);
            value = (current instanceof Number ? ((Number) current).intValue() : 0) + (int) ((ServerValue.Increment) value).delta;
        }
        TreeMap<String, Object> parent = root;
        for (String key : path.subList(0, path.size() - 1)) {
            if (!(parent.get(key) instanceof TreeMap)) {
                parent.put(key, new TreeMap<String, Object>());
            }
            parent = castNode(parent.get(key));
        }
        String key = path.get(path.size() - 1);
        Object node = toNode(value);
        if (node == null) {
            parent.remove(key);
        } else {
            parent.put(key, node);
        }
    }

    /** A map is stored as a node of its children; a child without a value is left out. */
    private static Object toNode(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        TreeMap<String, Object> node = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = toNode(entry.getValue());
            if (child != null) {
                node.put((String) entry.getKey(), child);
            }
        }
        return node.isEmpty() ? null : node;
    }

    @SuppressWarnings("unchecked")
    static TreeMap<String, Object> castNode(Object node) {
        return (TreeMap<String, Object>) node;
    }
}
