/*
 * Opens the weekly assistant screen for a chosen week end and checks what it reports from the logs
 * stored by the base class. It expects a feedback row per topic with its level icon, matching
 * suggestion rows and a link to the full analysis. A week without entries gets an empty message
 * instead.
 */
package com.brarono.pooplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarono.pooplog.activities.AnalysisActivity;
import com.brarono.pooplog.activities.AssistantActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportAssistantTest extends ReportTestBase {

    /**
     * The week shown is chosen by the endOfWeekTs long extra.
     */
    private static AssistantActivity open(long endOfWeek) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssistantActivity.class);
        return Robolectric.buildActivity(AssistantActivity.class, intent.putExtra("endOfWeekTs", endOfWeek)).setup().get();
    }

    @Test
    public void feedbackWithLevelIconsAndSuggestionsOrTheEmptyMessage() throws Exception {
        TestSupport.startProcess();
        logTwoWeeks();
        AssistantActivity assistant = open(endOfWeek(monday()));

        ViewGroup feedback = assistant.findViewById(R.id.in_the_last_week);
        String[] topics = {"constipation", "blood in your stool", "urgent", "black stool"};
        // level 1 (warning) and level 2 (error) icons at the ids that AssistantActivity sets
        int[] icons = {R.drawable.ic_feedback_warning, R.drawable.ic_feedback_error, R.drawable.ic_feedback_warning, R.drawable.ic_feedback_error};
        assertEquals(topics.length, feedback.getChildCount());
        for (int i = 0; i < topics.length; i++) {
            View row = feedback.getChildAt(i);
            assertTrue(text(row, R.id.feedback_text).endsWith(topics[i]));
            ImageView icon = row.findViewById(R.id.feedback_icon);
            // getCreatedFromResId gives the drawable resource the icon was loaded from, so the
            // level is checked by resource and not by pixels.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        ViewGroup suggestions = assistant.findViewById(R.id.suggestions);
        assertEquals(topics.length, suggestions.getChildCount());
        // The fourth suggestion, for black stool, has its icon hidden.
        assertTrue(text(suggestions.getChildAt(3), R.id.feedback_text).startsWith("Black stool"));
        assertEquals(View.GONE, suggestions.getChildAt(3).findViewById(R.id.feedback_icon).getVisibility());
        assistant.findViewById(R.id.full_analysis).performClick();
        assertStarted(shadowOf(assistant).getNextStartedActivity(), AnalysisActivity.class);

        // Two weeks earlier there are no entries, so the content view is hidden and the message
        // view reads No entries.
        AssistantActivity empty = open(endOfWeek(monday().minusWeeks(2)));
        assertEquals(View.GONE, empty.findViewById(R.id.content_view).getVisibility());
        assertEquals("No entries", text(empty.findViewById(R.id.message_view), R.id.message_title));
    }
}
