// Stand-in for the Google Mobile Ads SDK (not served here): loads always fail, nothing is shown. See README.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import screen.ScreenInfo;

/** A banner that keeps its ad unit id and size and stays empty: every load fails. */
public abstract class BaseAdView extends ViewGroup {
    private String adUnitId;
    private ScreenInfo adSize;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** The size of an anchored adaptive banner; {@link ScreenInfo} stands for the SDK's AdSize. */
    public void setAdSize(ScreenInfo adSize) {
        this.adSize = adSize;
    }

    public ScreenInfo getAdSize() {
        return adSize;
    }

    /** Fails at once: no ad is served, so the view stays empty. */
    public void loadAd(AdRequest adRequest) {
        Log.d("Ads", "Banner " + adUnitId + " not loaded: no ads here (stand-in SDK)");
    }

    /** As the SDK measures a banner without an ad: the size set, else nothing. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize == null ? 0 : Math.round(adSize.getWidth() * density);
        int height = adSize == null ? 0 : Math.round(adSize.getHeight() * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
