/*
 * Builds a checklist in a container. The checked names live in a set private to the constructor,
 * and the whole set is reported after each toggle.
 */
package helpers;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.HashSet;
import java.util.Set;

/**
 * Fills a container with one check box per condition, checked when it is in the chosen set, and
 * reports the whole chosen set after each change.
 */
public class ConditionSelector {

    public interface OnConditionsChangedListener {
        void onConditionsChanged(Set conditions);
    }

    public ConditionSelector(Activity activity, ViewGroup container, String[] conditions, Set chosen,
                             final OnConditionsChangedListener listener) {
        // A copy, so the boxes never change the caller's set.
        final Set<String> selected = new HashSet<>(chosen);
        // Clears earlier boxes so that building again into the same container does not duplicate
        // rows.
        container.removeAllViews();
        for (final String condition : conditions) {
            CheckBox box = new CheckBox(activity);
            box.setText(condition);
            // Checked before the listener is attached, so setting the starting state reports
            // nothing.
            box.setChecked(selected.contains(condition));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (checked) {
                        selected.add(condition);
                    } else {
                        selected.remove(condition);
                    }
                    // Each call gets a new copy, so later toggles do not alter a set the listener
                    // kept.
                    listener.onConditionsChanged(new HashSet<>(selected));
                }
            });
            container.addView(box);
        }
    }
}
