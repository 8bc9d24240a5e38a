/*
 * Writes the current device's profile fields, request logs, images and photo records to Firebase.
 * Every Realtime Database write first goes through ensureSignedIn, which signs in anonymously only
 * when no user exists, and the write itself runs inside that success callback. Profile values sit
 * under the users table name, then the device's Android id, then "profile" and a short child key.
 * The setters pass both outcomes on to an optional TrialCallback, always with null data. Image
 * uploads and photo records go to Firebase Storage and Firestore without a sign-in step.
 */
package app.ads;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import app.helpers.AppUtils;
import app.helpers.TrialCallback;
import app.model.BloodRequest;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *      This repository handles signed in user data processing
 * </pre>
 */
public class DonorRepository {

    /**
     * Built eagerly during class initialisation, so there is no lazy creation and no locking. It
     * is the one instance the private constructor lets exist.
     */
    private static final DonorRepository INSTANCE = new DonorRepository();

    private DonorRepository() {
        // INSTANCE is still null while the static initialiser runs this constructor, so the first
        // construction passes. Any later construction, which the private modifier limits to this
        // class or reflection, throws.
        if (INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    /**
     * <pre>
     *     Returns the instance of this repository
     * </pre>
     *
     * @return DonorRepository object
     */

    public static DonorRepository getInstance() {
        return INSTANCE;
    }

    /**
     * <pre>
     *      Signs the user in on firebase when there is no current user
     * </pre>
     */

    public void ensureSignedIn(Activity context, TrialCallback callback) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // A task from auth.signInAnonymously() is started only when auth.getCurrentUser() yields null. Otherwise the callback
        // succeeds at once on the calling thread, before this method returns.
        if (auth.getCurrentUser() == null) {
            // Because the listener is registered with the Activity, the Tasks API removes it when
            // that activity stops. If sign-in finishes after that, the callback never fires.
            auth.signInAnonymously().addOnCompleteListener(context, new OnCompleteListener() {
                @Override
                public void onComplete(@NonNull Task task) {
                    // Only success or failure is passed on. The task's user and exception are
                    // dropped and null is sent instead.
                    if (task.isSuccessful()) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure(null);
                    }
                }
            });
        } else {
            callback.onSuccess(null);
        }
    }

    /**
     * <pre>
     *     Updates birth date on firebase database
     * </pre>
     *
     * @param context   current activity context
     * @param birthDate selected birthDate
     */

    public void setBirthDate(Activity context, String birthDate, TrialCallback callback) {
        // birthDate is stored as given, with no format check, under profile/bd. The write starts
        // only after sign-in succeeds, and callback may be null, which is checked before each use.
        ensureSignedIn(context, new TrialCallback() {
            @Override
            public void onSuccess(Object data) {
                FirebaseDatabase
                        .getInstance()
                        .getReference().child(AppUtils.getUsersTableName())
                        .child(AppUtils.getAndroidId(context))
                        .child("profile")
                        .child("bd")
                        .setValue(birthDate, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                // A null databaseError means the server acknowledged the write.
                                // Either way the callback gets null, so it learns only which
                                // branch was taken.
                                if (databaseError != null) {
                                    if (callback != null)
                                        callback.onFailure(null);
                                } else {
                                    if (callback != null)
                                        callback.onSuccess(null);
                                }
                            }
                        });
            }

            // A sign-in failure reaches the same onFailure as a failed write, so callers cannot
            // tell the two apart.
            @Override
            public void onFailure(Object error) {
                if (callback != null)
                    callback.onFailure(null);
            }
        });
    }

    /**
     * <pre>
     *     Updates medical conditions on firebase database
     * </pre>
     *
     * @param context current activity context
     */

    public void setConditions(Activity context, TrialCallback callback) {
        // setValue replaces the whole cnd node with the current map. Any conditions missing from
        // the map are removed rather than merged.
        ensureSignedIn(context, new TrialCallback() {
            @Override
            public void onSuccess(Object data) {
                // The value comes from AppUtils.getConditionMap at the time of the call, not from a
                // parameter, so the conditions must be stored locally beforehand.
                FirebaseDatabase
                        .getInstance()
                        .getReference().child(AppUtils.getUsersTableName())
                        .child(AppUtils.getAndroidId(context))
                        .child("profile")
                        .child("cnd")
                        .setValue(AppUtils.getConditionMap(context), new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                if (databaseError != null) {
                                    if (callback != null)
                                        callback.onFailure(null);
                                } else {
                                    if (callback != null)
                                        callback.onSuccess(null);
                                }
                            }
                        });
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null)
                    callback.onFailure(null);
            }
        });
    }

    /**
     * <pre>
     *     Stores users first open app timestamp on firebase if none is stored yet
     * </pre>
     *
     * @param context current activity context
     */

    public void markFirstOpen(Activity context) {
        // There is no callback here. A sign-in failure and a cancelled read are both ignored by
        // empty handlers, so the caller never learns whether fo was written.
        ensureSignedIn(context, new TrialCallback() {
            @Override
            public void onSuccess(Object data) {
                FirebaseDatabase
                        .getInstance()
                        .getReference().child(AppUtils.getUsersTableName())
                        .child(AppUtils.getAndroidId(context))
                        .child("profile")
                        .child("fo")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            // A cancelled read leaves fo untouched and reports nothing.
                            @Override
                            public void onCancelled(@Nullable DatabaseError databaseError) {

                            }

                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // The timestamp is set only when dataSnapshot.exists() is false. The
                                // read and the later call are separate round trips.
                                if ((!dataSnapshot.exists())) {
                                    // No completion listener is attached, so the outcome of this
                                    // write is not observed. The value is epoch milliseconds from
                                    // the device clock.
                                    FirebaseDatabase
                                            .getInstance()
                                            .getReference().child(AppUtils.getUsersTableName())
                                            .child(AppUtils.getAndroidId(context))
                                            .child("profile")
                                            .child("fo")
                                            .setValue(System.currentTimeMillis());
                                }
                            }
                        });
            }

            @Override
            public void onFailure(Object error) {

            }
        });

    }

    /**
     * <pre>
     *     Updates the user's gender on firebase
     * </pre>
     *
     * @param context current activity context
     * @param gender  selected gender
     */

    public void setGender(Activity context, String gender, TrialCallback callback) {
        // Same pattern as setBirthDate, writing gender unchanged to profile/gnd.
        ensureSignedIn(context, new TrialCallback() {
            @Override
            public void onSuccess(Object data) {
                FirebaseDatabase
                        .getInstance()
                        .getReference().child(AppUtils.getUsersTableName())
                        .child(AppUtils.getAndroidId(context))
                        .child("profile")
                        .child("gnd")
                        .setValue(gender, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                if (databaseError != null) {
                                    if (callback != null)
                                        callback.onFailure(null);
                                } else {
                                    if (callback != null)
                                        callback.onSuccess(null);
                                }
                            }
                        });
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null)
                    callback.onFailure(null);
            }
        });

    }

    /**
     * <pre>
     *      Updates the timestamp of when the user was last online.
     * </pre>
     *
     * @param context current activity context
     */

    public void setLastOnline(Activity context, TrialCallback callback) {
        // The timestamp is read inside onSuccess, so it records when sign-in completed, not when
        // this method was called. It is device time in epoch milliseconds, not server time.
        ensureSignedIn(context, new TrialCallback() {
            @Override
            public void onSuccess(Object data) {
                FirebaseDatabase
                        .getInstance()
                        .getReference().child(AppUtils.getUsersTableName())
                        .child(AppUtils.getAndroidId(context))
                        .child("profile")
                        .child("lo")
                        .setValue(System.currentTimeMillis(), new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                if (databaseError != null) {
                                    if (callback != null)
                                        callback.onFailure(null);
                                } else {
                                    if (callback != null)
                                        callback.onSuccess(null);
                                }
                            }
                        });
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null)
                    callback.onFailure(null);
            }
        });
    }

    /**
     * <pre>
     *     Updates the user's locale
     * </pre>
     *
     * @param context current activity context
     */

    public void setLocation(Activity context, TrialCallback callback) {
        // Writes to profile/loc and reports through callback exactly like the other setters.
        ensureSignedIn(context, new TrialCallback() {
            @Override
            public void onSuccess(Object data) {
                // The value comes from AppUtils.getCountryCode when this runs, not from a parameter.
                FirebaseDatabase
                        .getInstance()
                        .getReference().child(AppUtils.getUsersTableName())
                        .child(AppUtils.getAndroidId(context))
                        .child("profile")
                        .child("loc")
                        .setValue(AppUtils.getCountryCode(context), new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                if (databaseError != null) {
                                    if (callback != null)
                                        callback.onFailure(null);
                                } else {
                                    if (callback != null)
                                        callback.onSuccess(null);
                                }
                            }
                        });
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null)
                    callback.onFailure(null);
            }
        });
    }

    /**
     * <pre>
     *     Flags a medical condition of the user
     * </pre>
     *
     * @param context   current activity context
     * @param condition condition to flag
     */

    public void setMedicalFlag(Activity context, String condition, TrialCallback callback) {
        // Each flagged condition becomes its own child under profile/med with the value "yes". The
        // key is AppUtils.toKey(condition) lowercased, so names that differ only in case share one
        // child, and repeating a call just rewrites it. This node is separate from the cnd map
        // written by setConditions.
        ensureSignedIn(context, new TrialCallback() {
            @Override
            public void onSuccess(Object data) {
                FirebaseDatabase
                        .getInstance()
                        .getReference().child(AppUtils.getUsersTableName())
                        .child(AppUtils.getAndroidId(context))
                        .child("profile")
                        .child("med")
                        .child(AppUtils.toKey(condition).toLowerCase())
                        .setValue("yes", new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                if (databaseError != null) {
                                    if (callback != null)
                                        callback.onFailure(null);
                                } else {
                                    if (callback != null)
                                        callback.onSuccess(null);
                                }
                            }
                        });
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null)
                    callback.onFailure(null);
            }
        });

    }

    /**
     * <pre>
     *     Scales a bitmap down to a quarter and uploads it to firebase storage
     * </pre>
     *
     * @param bitmap image to upload
     * @param id     name of the stored image
     */

    public void uploadImage(Bitmap bitmap, String id) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Each side is divided by 4 and rounded. For example, 1000x750 becomes 250x188, because
        // 187.5 rounds up. A side of 1 pixel rounds to 0, which createScaledBitmap rejects, so
        // both sides need at least 2 pixels.
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width / 4.0F), Math.round(height / 4.0F), true);

        // Quality 60 on JPEG's 0 to 100 scale. JPEG has no alpha channel, so any transparency is
        // lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        uploadBytes(baos.toByteArray(), id);
    }

    /**
     * Stores data at images/<id> in Firebase Storage, replacing any object already at that path.
     * Null data is skipped. The method returns before the upload finishes and passes no result
     * back to its caller.
     */
    public void uploadBytes(byte[] data, String id) {
        if (data != null) {
            FirebaseStorage.getInstance().getReference()
                    .child("images")
                    .child(id)
                    .putBytes(data)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {

                        }
                    }).addOnSuccessListener(new OnSuccessListener() {
                @Override
                public void onSuccess(Object o) {
                    UploadTask.TaskSnapshot taskSnapshot = (UploadTask.TaskSnapshot) o;

                }
            });
        }
    }

    /**
     * <pre>
     *     Saves the details that a photo has been uploaded
     * </pre>
     *
     * @param request request the photo belongs to
     */


    public void savePhoto(BloodRequest request) {

        // Only id, date and type are kept. The document key is also request.getRowId(), so saving the
        // same request again addresses the same document.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("id", request.getRowId());
        data.put("up", request.getDate());
        data.put("type", request.getType());

        // SetOptions.merge overwrites only id, up and type. Any other fields already in the
        // document are kept.
        com.google.firebase.firestore.FirebaseFirestore
                .getInstance()
                .collection("photos").document(request.getRowId()).set(data, SetOptions.merge());
    }

    /**
     * <pre>
     *      Pushes the request to firebase database
     * </pre>
     *
     * @param context current activity context
     * @param request request to send
     */

    public void postRequest(Activity context, BloodRequest request) {

        // Nothing is reported back. If sign-in fails, the request is dropped without any signal.
        ensureSignedIn(context, new TrialCallback() {
            @Override
            public void onSuccess(Object data) {
                HashMap<String, Object> children = new HashMap<>();
                children.put("uid", AppUtils.getAndroidId(context));
                children.put("date", request.getDate());
                // request.getType() must be non-null. colour and size are optional and left out
                // when null rather than stored as null.
                children.put("type", request.getType().toLowerCase());
                String colour = request.getColor();
                if (colour != null) {
                    children.put("colour", colour.toLowerCase());
                }
                String size = request.getQuantity();
                if (size != null) {
                    children.put("size", size.toLowerCase());
                }
                // blood, urgent and pain are stored exactly as returned, with no null check or
                // lowercasing, unlike type, colour and size.
                children.put("blood", request.getBlood());
                children.put("urgent", request.getUrgency());
                children.put("pain", request.getPain());
                children.put("locale", AppUtils.getCountryCode(context));
                // Takes a snapshot of the locally stored conditions at send time, so later changes
                // do not reach this log entry.
                children.put("conditions", AppUtils.getConditionMap(context));

                String gender = AppUtils.getGender(context);
                // getGender must not return null, since isEmpty is called on it. An empty value
                // leaves the gender key out.
                if (!gender.isEmpty()) {
                    children.put("gender", gender);
                }
                long age = AppUtils.getAge(context);
                // Any negative age leaves the key out. Zero is still stored.
                if (age > -1) {
                    children.put("age", age);
                }
                // push() creates a child with a generated key, so each call adds a new log entry,
                // even for the same request. There is no completion listener, so failures go
                // unseen.
                FirebaseDatabase.getInstance()
                        .getReference().child(AppUtils.getLogsTableName())
                        .push()
                        .setValue(children);
            }

            @Override
            public void onFailure(Object error) {

            }
        });

    }
}
