/*
 * Filters log entries down to those that have a photo file, working off the main thread, and hands
 * the result back to the UI. For each entry, run looks for a file named by its row id plus ".jpg"
 * in the app's pictures directory. Matches are appended to resultList in the original order, so
 * newest-first is kept. When all entries are checked, ShowResultsRunnable is posted through the
 * main-thread handler.
 */
package com.brarono.pooplog.activities;

import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

import app.helpers.FileUtils;
import app.model.BloodRequest;

class ImageLoader implements Runnable {
    final GalleryActivity activity;
    final ArrayList logs;
    final ArrayList resultList;
    final Handler handler;

    // Lifecycle

    ImageLoader(GalleryActivity activity, ArrayList logs, ArrayList resultList, Handler handler) {
        this.activity = activity;
        this.logs = logs;
        this.resultList = resultList;
        this.handler = handler;
    }

    @Override
    public void run() {
        // execute in background thread
        // make filtered list
        String base = FileUtils.getDirectoryPath(activity, Environment.DIRECTORY_PICTURES, null);
        for(Object object: logs) {
            BloodRequest log = (BloodRequest) object;

            // check if image file exists
            String fileName = log.getRowId() + ".jpg";
            File pictureFile = new File(base, fileName);
            if(pictureFile.exists()) {
                // image exists
                resultList.add(log);
            }
        }

        handler.post(new ShowResultsRunnable(this));
    }
}
