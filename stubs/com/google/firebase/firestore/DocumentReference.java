// Stand-in for Cloud Firestore (not served here): a document of the in-memory store; writes are
// done at once. See README.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {

    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    /** Only maps of fields are kept here (the app writes no other objects). */
    @NonNull
    public Task<Void> set(@NonNull Object data, @NonNull SetOptions options) {
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("The stand-in keeps only maps of fields, not "
                    + (data == null ? "null" : data.getClass().getName()));
        }
        FirebaseFirestore.merge(path, (Map<?, ?>) data);
        return Tasks.forResult(null);
    }
}
