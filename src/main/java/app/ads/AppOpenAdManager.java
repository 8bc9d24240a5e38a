package app.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brarono.pooplog.PoopLog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Loads and shows app open ads.
 */
public class AppOpenAdManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Written from ad callbacks and read in showAd and onActivityStarted; these fields carry no
     * synchronization.
     */
    private final PoopLog application;
    private AppOpenAd appOpenAd = null;
    private boolean isLoading = false;
    private boolean isShowingAd = false;
    private long loadTime = 0;
    private Activity activity;

    public interface OnAdCompleteListener {
        public void onComplete();
    }

    public AppOpenAdManager(PoopLog application) {
        this.application = application;
        // Registers itself so that onActivityStarted keeps the activity field pointing at the most
        // recently started activity.
        this.application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Utility method to check if ad was loaded within the last n hours.
     */
    private boolean isLoadedWithin(long hours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        // 60 * 60 * 1000 = 3,600,000 ms per hour, so isAdAvailable's 4 hours is a window of
        // 14,400,000 ms.
        long millisecondConversionFactor = 60 * 60 * 1000;
        return dateDifference < (millisecondConversionFactor * hours);
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // An ad loaded more than four hours ago counts as unavailable even though the reference is
        // still set, and loadAd will then replace it.
        return appOpenAd != null && isLoadedWithin(4);
    }

    /**
     * Request an ad.
     */
    public void loadAd(Context context) {
        // Do not load ad if there is an unused ad or one is already loading.
        if (isLoading || isAdAvailable()) {
            return;
        }

        // Set before the request so that a second call made before a callback arrives returns
        // early.
        isLoading = true;
        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull final AppOpenAd ad) {
                Log.d("AppOpenManager", "Ad was loaded.");
                appOpenAd = ad;
                isLoading = false;
                // The four-hour window starts when the ad arrives, not when it was requested.
                loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d("AppOpenManager", loadAdError.getMessage());
                // A failure leaves appOpenAd as it was, and no retry happens until the next showAd
                // or loadAd call.
                isLoading = false;
            }
        };
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(
                context, "YOUR_APP_OPEN_AD_UNIT_ID", request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Check if ad exists and can be shown, then show it.
     */
    public void showAd(final OnAdCompleteListener listener) {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd) {
            Log.d("AppOpenManager", "The app open ad is already showing.");
            return;
        }

        // If the app open ad is not available yet, skip it and load for the next time.
        if (!isAdAvailable()) {
            Log.d("AppOpenManager", "The app open ad is not ready yet.");
            // The listener is called at once, so the caller does not wait for an ad that is not
            // there.
            listener.onComplete();
            // The activity field stays null until an activity has started.
            loadAd(activity);
            return;
        }

        // Show the ad.
        Log.d("AppOpenManager", "Will show ad.");
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null;
                        // The flag and reference are cleared before the listener runs, so a showAd
                        // call from inside the listener is not rejected as already showing.
                        isShowingAd = false;
                        Log.d("AppOpenManager", "onAdDismissedFullScreenContent.");
                        listener.onComplete();
                        loadAd(activity);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        appOpenAd = null;
                        isShowingAd = false;
                        Log.d("AppOpenManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                        listener.onComplete();
                        loadAd(activity);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("AppOpenManager", "onAdShowedFullScreenContent.");
                    }
                };

        // Set before show so that a repeat call returns early, and so that an activity started
        // during the ad does not replace the activity field.
        isShowingAd = true;
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(activity);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Only track the started activity while no ad is showing.
        if (!isShowingAd) {
            this.activity = activity;
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {}

    @Override
    public void onActivityStopped(@NonNull Activity activity) {}

    @Override
    public void onActivityPaused(@NonNull Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {}
}
