/*
 * Lists the clinical trials the user is eligible for, fetched through the TrialManager singleton
 * each time the activity resumes. While the fetch runs only the progress bar shows; afterwards
 * either the list or a message replaces it, and showSingleView keeps just one of them visible.
 * Every trial returned counts as viewed on each successful fetch. The nested ClinicalTrialAdapter
 * binds one Event per row, and a tap counts a click before opening the trial's link.
 */
package com.brarono.pooplog.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.pooplog.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.ads.TrialManager;
import app.helpers.AppUtils;
import app.helpers.TrialCallback;
import app.model.Event;

import java.util.ArrayList;
import java.util.List;

public class TrialListingActivity extends AppCompatActivity {
    private ListView listView;
    private TextView errorMessage;
    private ProgressBar progressBar;

    /**
     * Hides the list, progress bar and message, then shows the passed view, which must be one of
     * these and not null.
     */
    private void showSingleView(View view) {
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorMessage.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial_listings);

        // configure the action bar
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Clinical Trials");

        // views
        listView = findViewById(R.id.list_view);
        progressBar = findViewById(R.id.progress);
        errorMessage = findViewById(R.id.error_message);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list on every return to this screen,
        // and each reload counts views again.
        showSingleView(progressBar);
        TrialManager.getInstance().fetchEligibleTrials(this, new TrialCallback() {
            @Override
            public void onSuccess(Object result) {
                // The callback result is cast to a list of Event, and a new adapter is built from
                // it on every fetch.
                ArrayList<Event> trials = (ArrayList<Event>) result;
                if (trials.size() > 0) {
                    // increment the view count
                    for (Event trial : trials) {
                        // The null callback means the outcome of the count update is ignored.
                        TrialManager.getInstance().incrementViewCount(trial, null);
                    }
                    // bind to the list view
                    listView.setAdapter(new ClinicalTrialAdapter(TrialListingActivity.this, R.layout.list_item_clinical_trial, trials));
                    // show the list
                    showSingleView(listView);
                } else {
                    // An empty result is not treated as an error; the message tells the user no
                    // trial currently matches.
                    errorMessage.setText("You're not currently eligible for any of our partnered trials. " +
                            "Make sure you have your profile filled out to increase your likelyhood of a match.");
                    showSingleView(errorMessage);
                }
            }

            @Override
            public void onFailure(Object error) {
                errorMessage.setText("Failed to load Trials. Please try again");
                showSingleView(errorMessage);
            }
        });
    }

    /**
     * Raw ArrayAdapter whose items are Event objects; getView casts each item back.
     */
    public class ClinicalTrialAdapter extends ArrayAdapter {
        ClinicalTrialAdapter(Context context, int resource, List objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // A recycled row is reused when one is given, so every check below sets the view state
            // in both branches to clear values left from an earlier trial.
            if (convertView == null) {
                v = getLayoutInflater().inflate(R.layout.list_item_clinical_trial, parent, false);
            } else {
                v = convertView;
            }

            // Get the data item for this position and its views
            final Event event = (Event) getItem(position);
            TextView title = v.findViewById(R.id.title);
            TextView provider = v.findViewById(R.id.provider);
            TextView condition = v.findViewById(R.id.condition);
            TextView ageRestriction = v.findViewById(R.id.age_restriction);
            TextView completion = v.findViewById(R.id.completion);
            TextView descTextView = v.findViewById(R.id.description);
            ImageView icon = v.findViewById(R.id.icon);

            // set the values
            title.setText(event.getTitle());
            condition.setText(event.getCode());
            ageRestriction.setText(event.getAgeRange());
            // getDate() must not be null; its millisecond time is formatted as a long date.
            completion.setText(AppUtils.formatDateLong(event.getDate().getTime()));

            if (event.getIconUrl() == null) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                // Glide loads the icon asynchronously and crops it to a circle.
                Glide.with(TrialListingActivity.this).load(event.getIconUrl()).apply(new RequestOptions().circleCrop()).into(icon);
            }

            View descSeparatorLine = v.findViewById(R.id.desc_separator_line);
            if (event.getDescription() != null) {
                descSeparatorLine.setVisibility(View.VISIBLE);
                descTextView.setVisibility(View.VISIBLE);
                // The description is parsed as HTML so its markup renders as styled text.
                descTextView.setText(Html.fromHtml(event.getDescription()));
            } else {
                descSeparatorLine.setVisibility(View.GONE);
                descTextView.setVisibility(View.GONE);
            }

            if (event.getSponsor() != null) {
                provider.setVisibility(View.VISIBLE);
                provider.setText(event.getSponsor());
            } else {
                provider.setVisibility(View.GONE);
            }

            // Each tap records a click with no callback, then opens the trial link with an
            // ACTION_VIEW intent.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // increment the click count
                    TrialManager.getInstance().incrementClickCount(event, null);

                    // open the browser
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.getLink()));
                    startActivity(browserIntent);
                }
            });

            return v;
        }
    }
}
