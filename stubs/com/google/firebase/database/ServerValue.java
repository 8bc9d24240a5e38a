// Stand-in for Firebase Realtime Database (not served here): values that the tree works out when
// it writes them; see README.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class ServerValue {

    /** Adds delta to the number stored where it is written, or to 0 where none is. */
    @NonNull
    public static Object increment(long delta) {
        return new Increment(delta);
    }

    static final class Increment {
        final long delta;

        Increment(long delta) {
            this.delta = delta;
        }
    }
}
