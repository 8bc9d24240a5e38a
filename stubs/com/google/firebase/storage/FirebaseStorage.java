// Stand-in for Cloud Storage for Firebase (not served here): uploaded bytes are kept in memory, one
// store per process; see README.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    // Object path ("images/x") -> its bytes.
    private static final Map<String, byte[]> objects = new HashMap<>();

    private FirebaseStorage() {
    }

    @NonNull
    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    @NonNull
    public StorageReference getReference() {
        return new StorageReference("");
    }

    static synchronized void put(String path, byte[] bytes) {
        objects.put(path, bytes.clone());
    }
}
