/*
 * Lists the seven stool types of the Bristol scale, one inflated row each, in the order of
 * AppConstants.BRISTOL_TYPE_NAMES. Icons come from AppUtils and the title and description from
 * DateFormatter, so the page reads no stored entries.
 */
package com.brarono.pooplog.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarono.pooplog.R;

import app.helpers.AppConstants;
import app.helpers.AppUtils;
import app.helpers.DateFormatter;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The Bristol stool scale: each of the seven types with its icon, label and description.
 */
public class BristolInfoPage extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapped before resources are read, so the labels below use the wrapped context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bristol_info);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.bristol_info));

        LinearLayout list = findViewById(R.id.bristol_list);
        for (String type : AppConstants.BRISTOL_TYPE_NAMES) {
            // Inflated against the list for its layout params but not attached, so addView below
            // is what places each row.
            View cell = getLayoutInflater().inflate(R.layout.view_poop_type_cell, list, false);
            ((ImageView) cell.findViewById(R.id.picker_poop_iv)).setImageDrawable(AppUtils.getBristolIcon(this, type));
            ((TextView) cell.findViewById(R.id.picker_poop_type_tv)).setText(DateFormatter.getTypeLabel(this, type));
            ((TextView) cell.findViewById(R.id.picker_poop_desc_tv)).setText(DateFormatter.getTypeDescription(this, type));
            list.addView(cell);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen, returning to the screen that opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
