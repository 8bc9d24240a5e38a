/*
 * Shows a two-column grid of the log entries that have a photo, newest first; each tile shows the
 * entry's date and its image. Tapping a tile opens CreateLogFullPageActivity for that entry. The
 * grid is a RecyclerView placed inside an ErrorListViewFragment. loadImages reads every log from
 * the database and gives them to ImageLoader on a background thread, which keeps only entries
 * whose picture file exists. ShowResultsRunnable then puts that list in the adapter on the main
 * thread and hides the progress view. A load starts from onCreate and again on every onResume.
 */
package com.brarono.pooplog.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarono.pooplog.R;
import com.brarono.pooplog.fragments.ErrorListViewFragment;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import data.db.AppDatabase;
import app.helpers.AppUtils;
import holders.ImageViewHolder;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import app.model.BloodRequest;

public class GalleryActivity extends AppCompatActivity {

    // fragments
    private ErrorListViewFragment listFragment;

    // views
    RecyclerView recyclerView;
    /**
     * Package-visible together with recyclerView and progressView so ShowResultsRunnable can reach
     * them; the adapter stays null until the first load finishes.
     */
    ImageAdapter adapter;
    View progressView;

    // adapters
    public class ImageAdapter extends RecyclerView.Adapter {
        // data
        ArrayList items;

        /**
         * Keeps the given list itself; ShowResultsRunnable later replaces items with a new list
         * and notifies the adapter.
         */
        ImageAdapter(ArrayList logItems) {
            items = logItems;
        }

        BloodRequest getItem(int position) {
            // The list is untyped and cast here, so it must hold only BloodRequest objects.
            return (BloodRequest) items.get(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImage((ImageViewHolder) holder, position);
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_image, parent, false);
            return new ImageViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // There is only one view type, so every tile is inflated from list_item_image.
            return 0;
        }

        public void bindImage(ImageViewHolder holder, final int position) {
            // Holders are reused, so the selected flag, listeners and image are reset on every
            // bind. Picasso loads the photo from the file named by the row id, decodes it as
            // RGB_565 (2 bytes per pixel), fits and center-crops it to the view, and keeps it out
            // of its memory cache, so each bind reads the file again.
            final BloodRequest log = getItem(position);

            // clear the selected state
            holder.selected = false;

            // set the date label
            String date = AppUtils.formatDateLong(log.getDate());
            holder.dateLabel.setText(date);

            // if we are touching, set alpha to lower to simulate touch state
            holder.container.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Dims the tile to 0.7 while pressed and restores full alpha on release or
                    // cancel. Returning false leaves the event unconsumed, so the click listener
                    // below still fires.
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            // set alpha to lower to simulate touch state
                            holder.container.setAlpha(0.7f);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // set alpha to normal state
                            holder.container.setAlpha(1f);
                            break;
                    }

                    return false;
                }
            });
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open CreateLogFullPageActivity to view the log associated with this photo
                    Intent intent = new Intent(GalleryActivity.this, CreateLogFullPageActivity.class);
                    // Only the row id is passed; the opened activity uses it to find the entry.
                    intent.putExtra("id", log.getRowId());
                    startActivity(intent);
                }
            });

            // show the picture
            Picasso.get()
                    .load(AppUtils.getPhotoFile(GalleryActivity.this, log.getRowId()))
                    .config(Bitmap.Config.RGB_565)
                    .fit()
                    .centerCrop()
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(holder.image);
        }
    }

    /**
     * Spaces the grid tiles so columns keep equal width. With includeEdge, the outer edges get the
     * full spacing and the gap between two columns also adds up to one spacing: for 2 columns and
     * spacing 10, column 0 gets left 10 and right 5, and column 1 gets left 5 and right 10.
     */
    public static class GalleryGridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GalleryGridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer division keeps the gap whole: with spacing 9 and 2 columns, column 0
                // gets right 4 and column 1 gets left 9 - 4 = 5, so the inner gap is still 9.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing while every item gets bottom spacing, so
                // rows are one spacing apart, not two.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, column 0 gets left 0 and the last column gets right 0. Between
                // rows, only items from the second row on get top spacing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    private void loadImages() {
        // get all items
        AppDatabase db = AppDatabase.getInstance(this);
        // filteredItems starts empty and is filled by ImageLoader off the main thread; it reaches
        // the adapter only through ShowResultsRunnable.
        ArrayList items = db.getLogsNewestFirst();
        ArrayList filteredItems = new ArrayList<BloodRequest>();

        // show progress view and hide recyclerview
        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // filter items with an existing picture in the background, then show them
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // A new single-thread executor is made for each call; shutdown still lets the queued task
        // run to the end.
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new ImageLoader(this, items, filteredItems, handler));
        // the thread ends once the task is done
        executor.shutdown();
    }

    // Lifecycle methods ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // show home button and title
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.gallery));

        progressView = findViewById(R.id.progress);
        listFragment = (ErrorListViewFragment) getSupportFragmentManager().findFragmentById(R.id.error_list_view_fragment);

        // create recyclerview
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The spacing is twice the divider dimension and includes the edges; the span count
        // matches the two columns of the layout manager.
        recyclerView.addItemDecoration(new GalleryGridSpacingItemDecoration(2, getResources().getDimensionPixelSize(R.dimen.divider) * 2, true));
        listFragment.setMainContent(recyclerView);

        // refresh view on pull to refresh
        listFragment.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(false);
            }
        });
        // Pull to refresh is turned off. Its listener would call refresh(false), which changes
        // nothing, since only a full refresh reloads.
        listFragment.swipeLayout.setEnabled(false);

        // Shows the main content and starts a load; onResume, which runs after onCreate, starts
        // another.
        refresh(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks for the options menu to be rebuilt.
        invalidateOptionsMenu();

        // load images
        loadImages();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Refresh

    public void refresh(boolean full) {

        // A full refresh switches the fragment to its main content and reloads the images.
        if(full) {
            listFragment.showMainContent();
            loadImages();
        }
    }
}
