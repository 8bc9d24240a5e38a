// Stand-in for the rating prompt library's listener (not served here): hears the answer to the rating dialog. See README.
package ratinglisteners;

public interface RatingListener {
    /** "Rate now". */
    void onPositive();

    /** "No, thanks". */
    void onNegative();

    /** "Later", or the dialog was cancelled. */
    void onDismiss();
}
