// Stand-in for Cloud Firestore (not served here): documents are kept in memory, one store per
// process; see README.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    // Document path ("collection/document") -> its fields.
    private static final Map<String, Map<String, Object>> documents = new HashMap<>();

    private FirebaseFirestore() {
    }

    @NonNull
    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        if (collectionPath == null) {
            throw new NullPointerException("Provided collection path must not be null.");
        }
        return new CollectionReference(collectionPath);
    }

    /** Merges the fields into the document at the path: nested maps merge, other values replace. */
    static synchronized void merge(String documentPath, Map<?, ?> fields) {
        Map<String, Object> document = documents.get(documentPath);
        if (document == null) {
            document = new LinkedHashMap<>();
            documents.put(documentPath, document);
        }
        mergeInto(document, fields);
    }

    @SuppressWarnings("unchecked")
    private static void mergeInto(Map<String, Object> target, Map<?, ?> fields) {
        for (Map.Entry<?, ?> entry : fields.entrySet()) {
            if (!(entry.getKey() instanceof String)) {
                throw new IllegalArgumentException("Maps with non-string keys are not supported");
            }
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Map) {
                Object existing = target.get(key);
                Map<String, Object> nested = existing instanceof Map
                        ? (Map<String, Object>) existing : new LinkedHashMap<String, Object>();
                mergeInto(nested, (Map<?, ?>) value);
                target.put(key, nested);
            } else {
                target.put(key, value);
            }
        }
    }
}
