/*
 * A dialog row built from the view_option_cell layout: a label, an optional divider and a strip of
 * action buttons added one by one. Each action number picks its icon and spoken name from two
 * parallel arrays.
 */
package views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarono.pooplog.R;

/**
 * A row of the option dialogs: a text and its action buttons. Actions are 0 open, 1 edit, 2 copy,
 * 3 delete and 4 locked (premium only); the first action is also run by tapping the row.
 */
public class OptionCell extends LinearLayout {
    /**
     * ICONS and NAMES share indexes 0 to 4; a new action needs an entry in both at the same
     * position.
     */
    private static final int[] ICONS = {R.drawable.ic_action_open, R.drawable.ic_action_edit,
            R.drawable.ic_action_copy, R.drawable.ic_action_delete, R.drawable.ic_lock};
    private static final int[] NAMES = {R.string.action_open, R.string.action_edit,
            R.string.action_copy, R.string.action_delete, R.string.action_locked};

    private final TextView text;
    private final LinearLayout actions;
    private final View divider;

    public OptionCell(Context context) {
        super(context);
        // Inflated straight into this layout, so the lookups below search its children.
        LayoutInflater.from(context).inflate(R.layout.view_option_cell, this, true);
        text = findViewById(R.id.option_text);
        actions = findViewById(R.id.option_actions);
        divider = findViewById(R.id.option_divider);
    }

    public void setText(String value) {
        text.setText(value);
    }

    public void setDividerVisible(boolean visible) {
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * action must be 0 to 4, or the array lookup throws.
     */
    public void addAction(int action, View.OnClickListener listener) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(ICONS[action]);
        button.setContentDescription(getContext().getString(NAMES[action]));
        button.setOnClickListener(listener);
        // The first action added also becomes the row's own click.
        if (actions.getChildCount() == 0) {
            setOnClickListener(listener);
        }
        actions.addView(button);
    }
}
