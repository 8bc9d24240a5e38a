/*
 * Starts the app as a device would: it sets up the manifest's content providers and then takes
 * MainActivity through its full lifecycle. The test then checks that one session was counted,
 * prints each visible text, and draws the window into target/screen.png. Last, it clicks the four
 * main buttons. Native graphics mode is what lets the draw produce real pixels.
 */
package com.brarono.pooplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarono.pooplog.activities.HistoryCalendarActivity;
import com.brarono.pooplog.activities.MainActivity;
import com.brarono.pooplog.activities.SettingsActivity;
import com.brarono.pooplog.activities.WeeklyReportActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.helpers.AppUtils;

/**
 * The start as a device does it: the manifest's providers, PoopLog, then the launcher. Also the
 * README's start command: it prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    /**
     * The providers come first because setup() runs the activity's lifecycle, and the session
     * count checked later depends on the process lifecycle they start.
     */
    static MainActivity start() throws Exception {
        TestSupport.startProcess();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Walks the views depth first: a shown TextView, buttons included, is printed, any other
     * ViewGroup is walked child by child, and a hidden TextView is skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void startsAndOpensEachScreen() throws Exception {
        MainActivity activity = start();
        // ON_START of the process reached PoopLog's observer: the session is counted.
        assertEquals(1, AppUtils.getSessionCount(activity));

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Sized from the decor view, which setup() has already laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // getNextStartedActivity takes the intent off the queue, so each assert sees only the
        // activity that the click just before it started.
        activity.findViewById(R.id.main_calendar_button).performClick();
        assertEquals(HistoryCalendarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.main_report_button).performClick();
        assertEquals(WeeklyReportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.main_settings_button).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.main_log_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.alert_poop) != null);
    }
}
