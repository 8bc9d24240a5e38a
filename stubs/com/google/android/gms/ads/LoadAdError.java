// Stand-in for the Google Mobile Ads SDK (not served here): loads always fail, nothing is shown. See README.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
