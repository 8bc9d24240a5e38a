// Stand-in for Cloud Firestore (not served here): the write option of set(); only merge is used;
// see README.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    @NonNull
    public static SetOptions merge() {
        return MERGE;
    }
}
