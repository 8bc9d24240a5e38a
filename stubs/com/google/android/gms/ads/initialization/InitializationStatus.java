// Stand-in for the Google Mobile Ads SDK (not served here): loads always fail, nothing is shown. See README.
package com.google.android.gms.ads.initialization;

/** The status handed to OnInitializationCompleteListener; the app reads nothing from it. */
public interface InitializationStatus {
}
