package app.helpers;

/**
 * Result of an asynchronous call; either method may be given null.
 */
public interface TrialCallback {
    void onSuccess(Object data);

    void onFailure(Object error);
}
