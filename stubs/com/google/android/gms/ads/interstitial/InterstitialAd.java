// Stand-in for the Google Mobile Ads SDK (not served here): loads always fail, nothing is shown. See README.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** No instance is ever made: every load fails. */
public abstract class InterstitialAd {
    /** Fails at once through the callback's onAdFailedToLoad; the context may be null. */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
            InterstitialAdLoadCallback loadCallback) {
        loadCallback.onAdFailedToLoad(new LoadAdError(
                "No ads here: the Google Mobile Ads SDK is a stand-in and serves none"));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
