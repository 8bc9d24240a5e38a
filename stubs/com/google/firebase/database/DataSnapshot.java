// Stand-in for Firebase Realtime Database (not served here): a node of the in-memory tree; see
// README.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    // A TreeMap node or a leaf value; null when absent.
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    @NonNull
    public DataSnapshot child(@NonNull String key) {
        return new DataSnapshot(key, node instanceof Map ? ((Map<?, ?>) node).get(key) : null);
    }

    public boolean exists() {
        return node != null;
    }

    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> entry : FirebaseDatabase.castNode(node).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    @Nullable
    public String getKey() {
        return key;
    }

    /** The leaf's value or the node's map of children; null when absent. */
    @Nullable
    public Object getValue() {
        return node;
    }

    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        return valueType.cast(node);
    }
}
