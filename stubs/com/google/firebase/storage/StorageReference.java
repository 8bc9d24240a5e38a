// Stand-in for Cloud Storage for Firebase (not served here): a path in the in-memory store; see
// README.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Tasks;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    @NonNull
    public StorageReference child(@NonNull String pathString) {
        if (pathString == null) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        StringBuilder childPath = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                if (childPath.length() > 0) {
                    childPath.append('/');
                }
                childPath.append(part);
            }
        }
        return new StorageReference(childPath.toString());
    }

    /** Stores a copy of the bytes under this path; the returned task has already succeeded. */
    @NonNull
    public UploadTask putBytes(@NonNull byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes cannot be null");
        }
        FirebaseStorage.put(path, bytes);
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(bytes.length)));
    }

    @Override
    public String toString() {
        return "gs://stand-in/" + path;
    }
}
