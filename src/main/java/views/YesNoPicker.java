/*
 * Wraps an inflated layout that has a title and two radio buttons behind a small API: setters for
 * the three texts, setChecked to pick a button, and one click listener shared by both buttons. The
 * constructor looks up the views once, so the layout must contain picker_title, yes and no.
 */
package views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brarono.pooplog.R;

/**
 * A titled yes/no choice. Index 0 is yes and 1 is no; the change listener gets the tapped button,
 * whose id is R.id.yes or R.id.no.
 */
public class YesNoPicker extends LinearLayout {
    private final TextView title;
    private final RadioButton yes;
    private final RadioButton no;

    public YesNoPicker(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_yes_no_picker, this, true);
        title = findViewById(R.id.picker_title);
        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);
    }

    /**
     * Any index other than 0 selects no, so both 1 and 7 check the no button.
     */
    public void setChecked(int index) {
        (index == 0 ? yes : no).setChecked(true);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setYesText(String text) {
        yes.setText(text);
    }

    public void setNoText(String text) {
        no.setText(text);
    }

    public void setOnChangeListener(View.OnClickListener listener) {
        yes.setOnClickListener(listener);
        no.setOnClickListener(listener);
    }
}
