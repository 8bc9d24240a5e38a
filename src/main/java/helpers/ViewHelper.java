package helpers;

import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Touch feedback for plain views.
 */
public abstract class ViewHelper {

    /**
     * Draws the theme's ripple over the view when it is pressed; its own background stays.
     */
    public static void applyRipple(View view) {
        TypedValue value = new TypedValue();
        view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        view.setForeground(ContextCompat.getDrawable(view.getContext(), value.resourceId));
        view.setClickable(true);
    }
}
