// Stand-in for Firebase Realtime Database (not served here): an in-memory tree, one per process;
// see README.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Children are ordered as the real database orders keys: 32-bit integers first, then strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asIntKey(a);
            Integer ib = asIntKey(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static final Pattern INT_KEY = Pattern.compile("^-?(0|[1-9][0-9]{0,9})$");

    // The tree: a map node is a TreeMap<String, Object> ordered by KEY_ORDER, a leaf is a String,
    // Boolean, Long or Double. An empty node does not exist; null is an empty database.
    private static Object root;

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

    static Integer asIntKey(String key) {
        if (!INT_KEY.matcher(key).matches() || key.equals("-0")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    /** A deep copy of the node at the path, or null when there is none. */
    static synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    /** Writes a value at the path; null (or a value that converts to nothing) removes the node. */
    static synchronized void write(List<String> path, Object value) {
        Object node = toNode(value);
        if (path.isEmpty()) {
            root = node;
            return;
        }
        if (node == null) {
            if (root instanceof TreeMap) {
                remove(castNode(root), path, 0);
                if (castNode(root).isEmpty()) {
                    root = null;
                }
            }
            return;
        }
        if (!(root instanceof TreeMap)) {
            root = new TreeMap<String, Object>(KEY_ORDER);
        }
        TreeMap<String, Object> parent = castNode(root);
        for (int i = 0; i < path.size() - 1; i++) {
            Object child = parent.get(path.get(i));
            if (!(child instanceof TreeMap)) {
                child = new TreeMap<String, Object>(KEY_ORDER);
                parent.put(path.get(i), child);
            }
            parent = castNode(child);
        }
        parent.put(path.get(path.size() - 1), node);
    }

    private static void remove(TreeMap<String, Object> parent, List<String> path, int index) {
        String key = path.get(index);
        if (index == path.size() - 1) {
            parent.remove(key);
            return;
        }
        Object child = parent.get(key);
        if (child instanceof TreeMap) {
            TreeMap<String, Object> childNode = castNode(child);
            remove(childNode, path, index + 1);
            if (childNode.isEmpty()) {
                parent.remove(key);
            }
        }
    }

    /** Converts a value given to setValue into a tree node, as the real client serialises it. */
    private static Object toNode(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Character || value.getClass().isArray()) {
            throw new IllegalArgumentException("Serializing " + value.getClass().getSimpleName()
                    + " is not supported, please use Strings and Lists instead");
        }
        TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                putChild(node, (String) entry.getKey(), entry.getValue());
            }
        } else if (value instanceof List) {
            int index = 0;
            for (Object item : (List<?>) value) {
                putChild(node, String.valueOf(index++), item);
            }
        } else if (value instanceof Collection) {
            throw new IllegalArgumentException("Serializing Collections is not supported, please use Lists instead");
        } else {
            beanToNode(value, node);
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(TreeMap<String, Object> node, String key, Object value) {
        DatabaseReference.validateKey(key);
        Object child = toNode(value);
        if (child != null) {
            node.put(key, child);
        }
    }

    /** A plain object is stored as a map of its bean properties (public getters and fields). */
    private static void beanToNode(Object bean, TreeMap<String, Object> node) {
        try {
            for (Method method : bean.getClass().getMethods()) {
                String name = method.getName();
                if (Modifier.isStatic(method.getModifiers()) || method.isBridge() || method.getParameterCount() != 0
                        || method.getReturnType() == void.class || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                String property;
                if (name.startsWith("get") && name.length() > 3) {
                    property = propertyName(name.substring(3));
                } else if (name.startsWith("is") && name.length() > 2
                        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                    property = propertyName(name.substring(2));
                } else {
                    continue;
                }
                putChild(node, property, method.invoke(bean));
            }
            for (Field field : bean.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())
                        && !node.containsKey(field.getName())) {
                    putChild(node, field.getName(), field.get(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not serialize " + bean.getClass().getName(), e);
        }
    }

    private static String propertyName(String suffix) {
        // As the real mapper does: the leading run of capitals is lower-cased ("URL" -> "url").
        char[] chars = suffix.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static Object copy(Object node) {
        if (!(node instanceof TreeMap)) {
            return node;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> entry : castNode(node).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    static TreeMap<String, Object> castNode(Object node) {
        return (TreeMap<String, Object>) node;
    }
}
