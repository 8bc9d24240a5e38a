// Stand-in for Firebase Realtime Database (not served here): a location in the in-memory tree;
// writes and reads happen at once and callbacks run on the calling thread. See README.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DatabaseReference {

    private static long pushCount;

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    public interface CompletionListener {
        void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref);
    }

    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(childPath);
    }

    /** A child under a new key that sorts after every key pushed before it. */
    @NonNull
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            return child(String.format(Locale.ROOT, "%020d", pushCount++));
        }
    }

    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        FirebaseDatabase.write(path, value);
        return Tasks.forResult(null);
    }

    public void setValue(@Nullable Object value, @Nullable CompletionListener listener) {
        FirebaseDatabase.write(path, value);
        listener.onComplete(null, this);
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(path.get(path.size() - 1), FirebaseDatabase.read(path)));
    }
}
