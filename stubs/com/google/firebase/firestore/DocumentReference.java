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

    /** The app writes maps of fields, merged into the document. */
    @NonNull
    public Task<Void> set(@NonNull Map<String, Object> data, @NonNull SetOptions options) {
        FirebaseFirestore.merge(path, data);
        return Tasks.forResult(null);
    }
}
