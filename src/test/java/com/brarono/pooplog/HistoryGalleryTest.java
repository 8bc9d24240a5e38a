/*
 * Checks the photo gallery screen. With seeded entries but no photo files the grid is empty. After
 * JPEG photos are written for two entries, it shows them newest first in two columns with their
 * long dates, loads both images, and opens the tapped entry in the full-page editor. The first
 * activity is destroyed and a new one is built once the photos exist. Waits poll the main looper
 * with real sleeps, so work posted from other threads, such as image loading, can arrive.
 */
package com.brarono.pooplog;

import static com.brarono.pooplog.HistorySteps.seedHistory;
import static com.brarono.pooplog.HistorySteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarono.pooplog.activities.CreateLogFullPageActivity;
import com.brarono.pooplog.activities.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.helpers.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class HistoryGalleryTest {

    private ActivityController<GalleryActivity> controller;

    /**
     * Waits until the progress view is GONE, then takes the first child of swipe_content as the
     * grid. waitUntil stops after 200 rounds without failing, so a load that never ends shows up
     * as a later assertion failure.
     */
    private RecyclerView openGallery() throws Exception {
        controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        GalleryActivity activity = controller.get();
        waitUntil(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.swipe_content)).getChildAt(0);
    }

    /** What Picasso put in the cell's image view, once it has delivered. */
    private static Object loadedImage(RecyclerView grid, int cell) throws Exception {
        // getChildAt counts views on screen, so the index is a layout position and not an adapter
        // position.
        ImageView image = grid.getChildAt(cell).findViewById(R.id.image_iv);
        waitUntil(() -> image.getDrawable() != null);
        return image.getDrawable();
    }

    @Test
    public void showsTheEntriesWithAPhotoAndOpensThem() throws Exception {
        TestSupport.startProcess();
        seedHistory();
        RecyclerView grid = openGallery();
        // Entries without a photo file are left out, so seeded logs alone give no cells.
        assertEquals(0, grid.getAdapter().getItemCount());
        // The first activity is torn down before the photos are written, so the next open starts a
        // new load.
        controller.pause().stop().destroy();

        HistorySteps.photo("a1");
        HistorySteps.photo("b2");
        grid = openGallery();
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Newest first: b2 from the 5th at 12 comes before a1 from the 3rd at 9.
        assertEquals(2, grid.getChildCount());
        assertEquals(AppUtils.formatDateLong(HistorySteps.day(5, 12)),
                ((TextView) grid.getChildAt(0).findViewById(R.id.image_date_tv)).getText());
        assertEquals(AppUtils.formatDateLong(HistorySteps.day(3, 9)),
                ((TextView) grid.getChildAt(1).findViewById(R.id.image_date_tv)).getText());
        assertNotNull(loadedImage(grid, 0));
        assertNotNull(loadedImage(grid, 1));

        // The second cell is a1, so its id reaches the full-page editor.
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CreateLogFullPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("a1", intent.getStringExtra("id"));
    }
}
