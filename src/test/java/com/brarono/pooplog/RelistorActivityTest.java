/*
 * Checks that the activity's two outward links open as ACTION_VIEW intents with fixed web
 * addresses: the disclaimer's single linked span, triggered through its URLSpan, and the
 * learn-more button.
 */
package com.brarono.pooplog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;


import com.brarono.pooplog.activities.RelistorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RelistorActivityTest {

    @Test
    public void disclaimerLinkAndLearnMoreOpenTheirPages() throws Exception {
        // Process setup comes before the activity is built, as in the other tests.
        TestSupport.startProcess();
        RelistorActivity activity = Robolectric.buildActivity(RelistorActivity.class).setup().get();

        // a tap on "click here": LinkMovementMethod hands it to the link's span
        TextView disclaimer = activity.findViewById(R.id.relistor_html_string);
        Spanned text = (Spanned) disclaimer.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        // Exactly one link span in the whole text, and it must cover the words click here.
        assertEquals(1, links.length);
        assertEquals("click here", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // URLSpan.onClick starts a view intent for its address from the widget's context, which
        // the shadow records as the next started activity.
        links[0].onClick(disclaimer);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://shared.pharma-partner.example/globalassets/pi/product-pi.pdf?id=811664a", intent.getDataString());

        // getNextStartedActivity consumes each start it returns, so this read sees only the
        // button's.
        activity.findViewById(R.id.learn_more_relistor_button).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://product-site.example?utm_campaign=campaign2022&utm_medium=article&utm_source=sample_app&utm_content=learnmore",
                intent.getDataString());
    }
}
