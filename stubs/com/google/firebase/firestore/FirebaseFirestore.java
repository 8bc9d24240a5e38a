// Stand-in for Cloud Firestore (not served here): documents are kept in memory, one store per
// process; see README.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.HashMap;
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
        return new CollectionReference(collectionPath);
    }

    /** Merges the fields into the document at the path: each given field replaces the stored one. */
    static synchronized void merge(String documentPath, Map<String, Object> fields) {
        Map<String, Object> document = documents.get(documentPath);
        if (document == null) {
            document = new HashMap<>();
            documents.put(documentPath, document);
        }
        document.putAll(fields);
    }
}
