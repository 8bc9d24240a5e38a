/*
 * Common setup for the Settings tests. It starts the test process and maps the zip, csv and txt
 * extensions in Robolectric's MimeTypeMap so picked files resolve to a MIME type. open builds an
 * activity through setup and then drains the main looper.
 */
package com.brarono.pooplog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device of the Settings tests: the MIME types of the files they pick.
 */
final class SettingsDevice {

    private SettingsDevice() {
    }

    static void start() throws Exception {
        TestSupport.startProcess();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("zip", "application/zip");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("csv", "text/csv");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Draining the work posted during creation lets the screen settle before the test clicks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
