// Stand-in for Firebase Authentication (not served here): anonymous sign-in always succeeds and
// keeps the user for the rest of the process; see README.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseAuth {

    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final SecureRandom random = new SecureRandom();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Succeeds at once; a user already signed in stays the current user. */
    @NonNull
    public Task<AuthResult> signInAnonymously() {
        final FirebaseUser user;
        synchronized (this) {
            if (currentUser == null) {
                StringBuilder uid = new StringBuilder(28);
                for (int i = 0; i < 28; i++) {
                    uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
                }
                currentUser = new FirebaseUser(uid.toString());
            }
            user = currentUser;
        }
        return Tasks.forResult(new AuthResult() {
            @Override
            public String toString() {
                return "AuthResult { uid = " + user.getUid() + " }";
            }
        });
    }
}
