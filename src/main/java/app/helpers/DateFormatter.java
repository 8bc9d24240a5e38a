/*
 * Turns the values stored in log entries into localized display text. Each public getter passes
 * its value, the matching AppConstants array and a parallel array of string resources to label,
 * which finds the value's index by a case-insensitive match and returns the resource at that
 * index. The two type getters first catch "No Bowel Movement", which the type array does not hold.
 */
package app.helpers;

import android.content.Context;

import com.brarono.pooplog.R;

/**
 * Display labels for the stored log values. A value without a label is shown as it is.
 */
public abstract class DateFormatter {

    /**
     * Index i holds the title for BRISTOL_TYPE_NAMES[i]; label relies on each pair of parallel
     * arrays keeping the same order and length.
     */
    private static final int[] TYPE_TITLES = {R.string.bristol_title_type_1, R.string.bristol_title_type_2,
            R.string.bristol_title_type_3, R.string.bristol_title_type_4, R.string.bristol_title_type_5,
            R.string.bristol_title_type_6, R.string.bristol_title_type_7};

    private static final int[] TYPE_DESCRIPTIONS = {R.string.bristol_desc_type_1, R.string.bristol_desc_type_2,
            R.string.bristol_desc_type_3, R.string.bristol_desc_type_4, R.string.bristol_desc_type_5,
            R.string.bristol_desc_type_6, R.string.bristol_desc_type_7};

    /**
     * Twelve labels, one for each entry of COLOUR_NAMES in the same order.
     */
    private static final int[] COLOUR_LABELS = {R.string.colour_very_light_brown, R.string.colour_light_brown,
            R.string.colour_medium_brown, R.string.colour_brown, R.string.colour_dark_brown, R.string.colour_green,
            R.string.colour_yellow, R.string.colour_orange, R.string.colour_red, R.string.colour_maroon,
            R.string.colour_gray, R.string.colour_black};

    private static final int[] SIZE_LABELS = {R.string.size_small, R.string.size_medium, R.string.size_large};

    /**
     * Shared by urgency, blood and pain, whose option arrays all hold yes at index 0 and no at
     * index 1.
     */
    private static final int[] YES_NO_LABELS = {R.string.yes, R.string.no};

    private static String label(Context context, String value, String[] values, int[] labels) {
        // A null value skips the loop and comes back as null. Example: "type 3" matches "Type 3"
        // at index 2, so the third resource is returned.
        for (int i = 0; value != null && i < values.length; i++) {
            if (values[i].equalsIgnoreCase(value)) {
                return context.getString(labels[i]);
            }
        }
        // A value that matches no entry is returned unchanged rather than failing.
        return value;
    }

    public static String getTypeLabel(Context context, String type) {
        // Checked before label because this value has its own title and description resources
        // outside the seven types.
        if ("No Bowel Movement".equalsIgnoreCase(type)) {
            return context.getString(R.string.no_bm_title);
        }
        return label(context, type, AppConstants.BRISTOL_TYPE_NAMES, TYPE_TITLES);
    }

    public static String getTypeDescription(Context context, String type) {
        if ("No Bowel Movement".equalsIgnoreCase(type)) {
            return context.getString(R.string.no_bm_desc);
        }
        return label(context, type, AppConstants.BRISTOL_TYPE_NAMES, TYPE_DESCRIPTIONS);
    }

    public static String getColourLabel(Context context, String colour) {
        return label(context, colour, AppConstants.COLOUR_NAMES, COLOUR_LABELS);
    }

    public static String getSizeLabel(Context context, String size) {
        return label(context, size, AppConstants.QUANTITY_LABELS, SIZE_LABELS);
    }

    public static String getUrgencyLabel(Context context, String urgency) {
        return label(context, urgency, AppConstants.URGENCY_OPTIONS, YES_NO_LABELS);
    }

    public static String getBloodLabel(Context context, String blood) {
        return label(context, blood, AppConstants.BLOOD_OPTIONS, YES_NO_LABELS);
    }

    public static String getPainLabel(Context context, String pain) {
        return label(context, pain, AppConstants.PAIN_OPTIONS, YES_NO_LABELS);
    }
}
