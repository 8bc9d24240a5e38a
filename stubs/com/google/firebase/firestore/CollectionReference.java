// Stand-in for Cloud Firestore (not served here): a collection of the in-memory store; see README.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public class CollectionReference {

    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    @NonNull
    public DocumentReference document(@NonNull String documentPath) {
        return new DocumentReference(path + "/" + documentPath);
    }
}
