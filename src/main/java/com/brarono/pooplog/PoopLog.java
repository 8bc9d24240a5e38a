/*
 * Application class that sets up process-wide services and shows an app-open ad when the app
 * returns to the foreground. onCreate registers the instance with ProcessLifecycleOwner, installs
 * the Calligraphy font interceptor, cancels all notifications, sets a StrictMode VM policy and
 * creates the AppOpenAdManager. Each ON_START then initializes ads, Joda time, billing, AppUtils,
 * analytics and remote config before it decides on the ad. The public static skipAdOnce flag lets
 * other code suppress one ad, and the foreground handler clears it when it skips.
 */
package com.brarono.pooplog;

import android.app.NotificationManager;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ads.AppOpenAdManager;

import app.helpers.AppConstants;
import app.helpers.AppUtils;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import billing.BillingManager;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import net.danlew.android.joda.JodaTimeAndroid;

import io.github.inflationx.viewpump.ViewPump;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class PoopLog extends MultiDexApplication implements LifecycleObserver {
    private AppOpenAdManager appOpenAdManager;
    /**
     * Read and reset only in onAppForegrounded; true makes the next eligible foreground event skip
     * the ad instead of showing it.
     */
    public static boolean skipAdOnce = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads secondary dex files at the earliest hook, before onCreate touches classes that may
        // live in them.
        MultiDex.install(this);
    }

    /**
     * Reached through the ProcessLifecycleOwner registration in onCreate when the process as a
     * whole moves to the background; it only logs.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        Log.d("LIFECYCLE","APPLICATION_BACKGROUND");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        // App in foreground
        Log.d("LIFECYCLE", "APPLICATION_FOREGROUND");
        // Runs on every ON_START, so all of these initializations repeat each time the app returns
        // to the foreground; the completion callback is empty, so nothing waits for it.
        MobileAds.initialize(this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                }
        );
        MobileAds.setAppVolume(0.0f);

        JodaTimeAndroid.init(this);
        BillingManager.getInstance().setPublicKey(AppConstants.publicKey);
        BillingManager.getInstance().setProducts(Arrays.asList(AppConstants.productId), Arrays.asList(new String[]{"pooptrackeradrm", "pooptrackerpremium"}));
        // Started after the public key and product lists are set, so billing begins with both in
        // place.
        BillingManager.getInstance().start(this);

        AppUtils.init(this);

        FirebaseAnalytics.getInstance(this);

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetches within 3600 seconds of the last one (TimeUnit.HOURS.toSeconds(1)) use cached
        // values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(1))
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The result is not awaited, so reads made during this call still see the defaults or
        // earlier activated values.
        firebaseRemoteConfig.fetchAndActivate();

        // No ad while billing is not ready or the user is ad-free; in that case skipAdOnce stays
        // set and applies to a later foreground event.
        if (BillingManager.getInstance().isReady() && !AppUtils.isAdFree()) {
            // check if we should skip ad display once
            if (skipAdOnce) {
                skipAdOnce = false;
            } else {
                // appOpenAdManager is assigned at the end of onCreate and must be set before the
                // first ON_START reaches this observer.
                appOpenAdManager.showAd(new AppOpenAdManager.OnAdCompleteListener() {
                    @Override
                    public void onComplete() {
                        Log.d("AD", "ad shown");
                    }
                });
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // adding this statement register Application as a LifecycleObserver.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Routes inflated views through Calligraphy so text uses OpenSans-Regular unless a view
        // sets R.attr.fontPath.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("OpenSans-Regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app posted whenever the process is created.
        notificationManager.cancelAll();

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        appOpenAdManager = new AppOpenAdManager(this);
    }
}
