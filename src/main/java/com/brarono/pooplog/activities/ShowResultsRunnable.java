/*
 * Runs on the main thread after ImageLoader finishes and shows its filtered list in the gallery.
 * It hides the progress view and shows the grid, then either creates the adapter on first use or
 * swaps in the new list and redraws.
 */
package com.brarono.pooplog.activities;

import android.view.View;

class ShowResultsRunnable implements Runnable {

    final ImageLoader imageLoader;

    ShowResultsRunnable(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void run() {
        imageLoader.activity.progressView.setVisibility(View.GONE);
        imageLoader.activity.recyclerView.setVisibility(View.VISIBLE);

        // update ui
        if (imageLoader.activity.adapter == null) {
            imageLoader.activity.adapter = imageLoader.activity.new ImageAdapter(imageLoader.resultList);
            // Turning off motion event splitting stops two tiles from taking touches at the same
            // time.
            imageLoader.activity.recyclerView.setMotionEventSplittingEnabled(false);
            imageLoader.activity.recyclerView.setAdapter(imageLoader.activity.adapter);
        } else {
            // update existing feed items with new items
            imageLoader.activity.adapter.items = imageLoader.resultList;
            imageLoader.activity.adapter.notifyDataSetChanged();
        }
    }

}
