// Stand-in for Cloud Storage for Firebase (not served here): a path in the in-memory store; see
// README.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    @NonNull
    public StorageReference child(@NonNull String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Stores a copy of the bytes under this path; the returned task has already succeeded. */
    @NonNull
    public UploadTask putBytes(@NonNull byte[] bytes) {
        FirebaseStorage.put(path, bytes);
        return new UploadTask();
    }
}
