// Stand-in for Firebase Realtime Database (not served here): an immutable copy of a node of the
// in-memory tree; see README.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final String key;
    // A TreeMap node or a String, Boolean, Long or Double leaf, owned by this snapshot; null when absent.
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    @NonNull
    public DataSnapshot child(@NonNull String path) {
        Object current = node;
        String childKey = key;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            DatabaseReference.validateKey(part);
            childKey = part;
            current = current instanceof TreeMap ? FirebaseDatabase.castNode(current).get(part) : null;
        }
        return new DataSnapshot(childKey, current);
    }

    public boolean exists() {
        return node != null;
    }

    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof TreeMap) {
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

    /**
     * The value as the real client gives it: String, Boolean, Long, Double, Map<String, Object> or,
     * for a node whose keys are mostly consecutive integers, a List; null when absent.
     */
    @Nullable
    public Object getValue() {
        return toPlain(node);
    }

    /**
     * The value converted to the class: numbers to Integer, Long, Double or Float (whole part
     * for a fraction), leaves to String; Map, List and Object give getValue() when it fits.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getValue(@NonNull Class<T> valueType) {
        if (node == null) {
            return null;
        }
        Object value = getValue();
        Object converted;
        if (valueType == Integer.class || valueType == int.class) {
            double number = number(value, valueType);
            if (number < Integer.MIN_VALUE || number > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Numeric value out of 32-bit integer range: " + number
                        + ". Did you mean to use a long or double instead of an int?");
            }
            converted = ((Number) value).intValue();
        } else if (valueType == Long.class || valueType == long.class) {
            double number = number(value, valueType);
            if (number < Long.MIN_VALUE || number > Long.MAX_VALUE) {
                throw new IllegalArgumentException("Numeric value out of 64-bit long range: " + number
                        + ". Did you mean to use a double instead of a long?");
            }
            converted = ((Number) value).longValue();
        } else if (valueType == Double.class || valueType == double.class) {
            converted = number(value, valueType);
        } else if (valueType == Float.class || valueType == float.class) {
            converted = (float) number(value, valueType);
        } else if (valueType == Boolean.class || valueType == boolean.class) {
            if (!(value instanceof Boolean)) {
                throw cannotConvert(value, valueType);
            }
            converted = value;
        } else if (valueType == String.class) {
            if (value instanceof Map || value instanceof List) {
                throw cannotConvert(value, valueType);
            }
            converted = String.valueOf(value);
        } else if (valueType.isInstance(value)) {
            converted = value;
        } else {
            throw cannotConvert(value, valueType);
        }
        return (T) converted;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }

    private static double number(Object value, Class<?> valueType) {
        if (!(value instanceof Long || value instanceof Double)) {
            throw cannotConvert(value, valueType);
        }
        return ((Number) value).doubleValue();
    }

    private static IllegalArgumentException cannotConvert(Object value, Class<?> valueType) {
        return new IllegalArgumentException("Failed to convert value of type " + value.getClass().getName()
                + " to " + valueType.getName());
    }

    private static Object toPlain(Object node) {
        if (!(node instanceof TreeMap)) {
            return node;
        }
        TreeMap<String, Object> map = FirebaseDatabase.castNode(node);
        // As the real client does: integer keys whose largest is below twice their count read as a List.
        int max = -1;
        boolean allIndices = true;
        for (String childKey : map.keySet()) {
            Integer index = FirebaseDatabase.asIntKey(childKey);
            if (index == null || index < 0) {
                allIndices = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (allIndices && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toPlain(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> plain = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            plain.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return plain;
    }
}
