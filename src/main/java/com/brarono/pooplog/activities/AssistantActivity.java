/*
 * Screen that summarizes the seven days ending at a timestamp passed in the intent. On each resume
 * it asks TrendCalculator to count entries in that window, then either shows a message view when
 * there are none or hands the resulting map to populateFeedback. That method builds warnings from
 * the same map, logs their count to Firebase Analytics, and fills two lists from each item's
 * warning and info texts, or falls back to a no-feedback message. The content and message views
 * share one area: showOnlyView hides both and reveals one.
 */
package com.brarono.pooplog.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.ads.TrendCalculator;

import com.brarono.pooplog.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class AssistantActivity extends AppCompatActivity {

    /**
     * Toggled by showOnlyView; set in onCreate before onResume first uses them.
     */
    private View contentView;
    private View messageView;
    /**
     * End of the analysed week in epoch milliseconds; the start is seven days earlier.
     */
    private long endOfWeekMillis;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping with ViewPump lets the Calligraphy interceptor set up in the Application apply
        // its default font to this screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assistant);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.assistant));

        contentView = findViewById(R.id.content_view);
        messageView = findViewById(R.id.message_view);

        // Without an endOfWeekTs extra the window ends at the moment the activity is created, not
        // when it resumes.
        endOfWeekMillis = getIntent().getLongExtra("endOfWeekTs", System.currentTimeMillis());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow just closes the screen, returning to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Seven days back: for an end of 1,000,000,000 ms the start is 1,000,000,000 - 604,800,000
        // = 395,200,000 ms.
        long startTs = endOfWeekMillis - TimeUnit.DAYS.toMillis(7);
        long endTs = endOfWeekMillis;
        // Recomputed on every resume so entries logged elsewhere show up on return; the same
        // untyped map later feeds buildWarnings.
        HashMap dataMap = TrendCalculator.getInstance().countEntries(this, startTs, endTs, 0);
        // The map must hold an Integer under items; a null value would fail the unboxing cast.
        int entryCount = (int)dataMap.get("items");
        // Zero entries, or a negative count, shows the explanatory message instead of feedback.
        if (entryCount <= 0) {
            showOnlyView(messageView);
            TextView mTitleLbl = messageView.findViewById(R.id.message_title);
            TextView mDetailLbl = messageView.findViewById(R.id.message_detail);
            mTitleLbl.setText("No entries");
            mDetailLbl.setText("To start showing relevant assistant information based on your habits you need to have recorded at least one bowel movement in the last week.\n\nPlease come back to this page after you have done so.");
        } else {
            showOnlyView(contentView);
            populateFeedback(dataMap);
        }
    }

    private void populateFeedback(HashMap dataMap) {
        ArrayList feedbackList = TrendCalculator.getInstance().buildWarnings(dataMap);

        Bundle bundle = new Bundle();
        // The size goes to analytics as a string parameter of the assistant_hit event, logged even
        // when the list is empty.
        bundle.putString("feedback_size", String.valueOf(feedbackList.size()));
        FirebaseAnalytics.getInstance(this).logEvent("assistant_hit", bundle);

        // The message texts are set before the view is revealed, replacing the content view that
        // onResume had already shown.
        if (feedbackList.size() <= 0) {
            TextView mTitleLbl = messageView.findViewById(R.id.message_title);
            TextView mDetailLbl = messageView.findViewById(R.id.message_detail);
            mTitleLbl.setText("No Feedback");
            mDetailLbl.setText("The assistant has not detected any abnormalities or warnings in your recent logging data.\nIf you believe you are experiencing symptoms please consult your healthcare provider.");
            showOnlyView(messageView);
            return;
        } else {
            ViewGroup warningListlayout = findViewById(R.id.in_the_last_week);
            ViewGroup suggestionsListlayout = findViewById(R.id.suggestions);
            TextView mReminderLbl = findViewById(R.id.reminder);
            Button mFullAnalysisBtn = findViewById(R.id.full_analysis);

            // Rows from a previous resume are cleared first so repeated visits don't duplicate
            // them.
            warningListlayout.removeAllViews();

            for (Object o: feedbackList) {
                HashMap feedbackMap = (HashMap) o;
                // level is stored as a string, so parseInt throws on a missing or non-numeric
                // value; 1 gets the warning icon, 2 the error icon, and any other level keeps the
                // cell layout's own icon.
                int level = Integer.parseInt((String) feedbackMap.get("level"));

                // attachToRoot is false so the parent only supplies layout params; the explicit
                // addView below attaches the row.
                View feedbackView = getLayoutInflater().inflate(R.layout.view_feedback_cell, warningListlayout, false);
                ImageView mLevelIcon = feedbackView.findViewById(R.id.feedback_icon);
                TextView mFeedbackText = feedbackView.findViewById(R.id.feedback_text);
                // icon depends on the feedback level
                if (level == 1) {
                    mLevelIcon.setImageResource(R.drawable.ic_feedback_warning);
                } else if (level == 2) {
                    mLevelIcon.setImageResource(R.drawable.ic_feedback_error);
                }
                mFeedbackText.setText(Html.fromHtml((String) feedbackMap.get("warning")));
                warningListlayout.addView(feedbackView);
            }

            suggestionsListlayout.removeAllViews();
            // A second pass over the same list adds one suggestion row per feedback item, from its
            // info text.
            for (Object o: feedbackList) {
                HashMap feedbackMap = (HashMap) o;

                // Inflated with the warning list as parent for layout params, then added to the
                // suggestions list.
                View feedbackView = getLayoutInflater().inflate(R.layout.view_feedback_cell, warningListlayout, false);
                ImageView mLevelIcon = feedbackView.findViewById(R.id.feedback_icon);
                TextView mFeedbackText = feedbackView.findViewById(R.id.feedback_text);
                // Suggestion rows hide the icon, so they show text only.
                mLevelIcon.setVisibility(View.GONE);
                mFeedbackText.setText(Html.fromHtml((String) feedbackMap.get("info")));
                suggestionsListlayout.addView(feedbackView);
            }

            String reminderText = "Keep in mind medication, pre-existing conditions, psychology and environmental factors can play a significant role in your digestive health. Do not use this app to diagnose any conditions.<br/><br/>If you have any questions or concerns about your digestive health we highly recommend you speak to your medical professional when possible";
            mReminderLbl.setText(Html.fromHtml(reminderText));

            // The listener is set again on each populate; it opens AnalysisActivity without
            // extras.
            mFullAnalysisBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(AssistantActivity.this, AnalysisActivity.class));
                }
            });

            // Reveals the content view; on this path onResume has already done so.
            showOnlyView(contentView);
        }
    }

    /**
     * Either view may be passed; null hides both.
     */
    private void showOnlyView(View view) {
        contentView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
