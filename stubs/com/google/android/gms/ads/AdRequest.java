// Stand-in for the Google Mobile Ads SDK (not served here): loads always fail, nothing is shown. See README.
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest(Builder builder) {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
