/*
 * Shows and edits the user's profile: gender, birthday and a set of conditions. On creation it
 * reads the stored gender and birthday through AppUtils, pushes both to the DonorRepository
 * singleton, and moves any single stored condition into the condition list before building the
 * views. Each edit is written to AppUtils storage first, then shown on screen, then sent to
 * DonorRepository. The birthday is stored as year/month/day with a 1-based month and no zero
 * padding, and the date picker reads that same format back.
 */
package com.brarono.pooplog.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ads.DonorRepository;
import app.helpers.AppConstants;
import app.helpers.AppUtils;
import helpers.ConditionSelector;
import com.brarono.pooplog.R;
import com.google.android.flexbox.FlexboxLayout;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Calendar;
import java.util.Set;

public class ProfileActivity extends AppCompatActivity {

    /**
     * contentView and progressBar are assigned only in onCreate, so showView must not run before
     * it; onResume always follows onCreate, which keeps that order.
     */
    private View contentView;
    private ProgressBar progressBar;

    /**
     * Hides both the content and the progress bar before showing the given view, so that when the
     * view passed is one of those two, only it ends up visible.
     */
    private void showView(View view){
        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that views inflated by this activity pass
        // through ViewPump's inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // back button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // set title
        setTitle(R.string.profile);

        // sync stored profile values, then migrate
        String gender = AppUtils.getGender(this);
        String birthday = AppUtils.getBirthday(this);
        // Both values are sent to the repository every time the screen is created, even when they
        // have not changed.
        DonorRepository.getInstance().setGender(this, gender, null);
        DonorRepository.getInstance().setBirthDate(this, birthday, null);
        // A condition stored under the single-value key is added to the list and the single value
        // is cleared, so later creations skip this branch. This runs before the ConditionSelector
        // is built, so the migrated condition is already among the selected ones it receives.
        if(AppUtils.getCondition(this) != null){
            // move the single condition string into the condition list
            AppUtils.addCondition(this, AppUtils.getCondition(this));
            AppUtils.setCondition(this, null);
        }

        // assign views
        contentView = findViewById(R.id.content_view);
        progressBar = findViewById(R.id.progress);
        FlexboxLayout conditionContainer = findViewById(R.id.condition_container);
        TextView genderText = findViewById(R.id.my_gender);
        TextView birthdayText = findViewById(R.id.my_birthday);
        ImageButton editGenderButton = findViewById(R.id.edit_gender_btn);
        ImageButton editBirthdayButton = findViewById(R.id.edit_bday_btn);

        // setup values
        genderText.setText(AppUtils.getGender(this));
        birthdayText.setText(AppUtils.getBirthday(this));

        // setup conditions helper
        new ConditionSelector(
                this,
                conditionContainer,
                AppConstants.ALL_CONDITIONS,
                AppUtils.getConditionList(this),
                new ConditionSelector.OnConditionsChangedListener() {
                    @Override
                    public void onConditionsChanged(Set conditions) {
                        // The selector gets every available condition plus the stored list as the
                        // current selection, and no reference to it is kept. On a change the new
                        // set is stored before the repository call, which receives only the
                        // context and null.
                        AppUtils.setConditionList(ProfileActivity.this, conditions);
                        DonorRepository.getInstance().setConditions(ProfileActivity.this, null);
                    }
                });

        // setup edit buttons
        editGenderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item callback's which is the tapped row's index into this array, so tapping
                // the second row stores female.
                final String[] genders = {"male", "female"};

                // show gender selection dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                builder.setItems(genders, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String gender = genders[which];
                        AppUtils.setGender(ProfileActivity.this, gender);
                        genderText.setText(gender);
                        DonorRepository.getInstance().setGender(ProfileActivity.this, gender, null);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        editBirthdayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int year;
                int month;
                int day;

                // use the current setting if available
                String savedBirthday = AppUtils.getBirthday(ProfileActivity.this);
                // A stored value such as 1990/3/7 splits into year 1990, month 3 turned into the
                // picker's 0-based index 2, and day 7. An empty value falls back to today's date.
                if(!savedBirthday.isEmpty()) {
                    String[] bday = savedBirthday.split("/");
                    year = Integer.parseInt(bday[0]);
                    month = Integer.parseInt(bday[1]) - 1;
                    day = Integer.parseInt(bday[2]);
                } else {
                    // used as fallback if user hasn't set a value yet
                    Calendar calendar = Calendar.getInstance();
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }

                // start date picker
                DatePickerDialog dialog = new DatePickerDialog(ProfileActivity.this,
                        android.R.style.Theme_Holo_Dialog,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // Adds 1 back to the picker's 0-based month and writes no zero
                                // padding, so choosing 7 March 1990 gives 1990/3/7, the same shape
                                // parsed above when the dialog next opens.
                                String date = year + "/" + (month + 1) + "/" + day;
                                AppUtils.setBirthday(ProfileActivity.this, date);
                                birthdayText.setText(date);
                                DonorRepository.getInstance().setBirthDate(ProfileActivity.this, date, null);
                            }
                        }, year, month, day);

                dialog.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home id belongs to the up arrow enabled in onCreate and closes this activity; every
        // other item is left to the superclass.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();

        // when we return from another activity ensure that we show the activity view
        showView(contentView);
    }
}
