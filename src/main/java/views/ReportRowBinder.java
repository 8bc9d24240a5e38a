package views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.brarono.pooplog.R;

import app.helpers.AppUtils;
import app.helpers.DateFormatter;

/**
 * Fills one row of the weekly report (R.layout.view_report_row): label, count and the change
 * against the week before with its arrow and colour.
 */
public abstract class ReportRowBinder {

    /**
     * inverse colours a rise green instead of red; a total row has a bold label.
     */
    public static void bindRow(Context context, View row, int count, String delta, String label,
                               boolean inverse, boolean total) {
        TextView labelTv = row.findViewById(R.id.row_label_tv);
        TextView countTv = row.findViewById(R.id.row_count_tv);
        TextView deltaTv = row.findViewById(R.id.row_delta_tv);

        labelTv.setText(DateFormatter.getTypeLabel(context, label));
        labelTv.setTypeface(null, total ? Typeface.BOLD : Typeface.NORMAL);
        countTv.setText(String.valueOf(count));
        String diff = delta != null ? delta : "N/A";
        deltaTv.setText(AppUtils.getTrendArrow(context, diff) + " " + diff);
        deltaTv.setTextColor(AppUtils.getDiffColor(context, diff, inverse));
    }
}
