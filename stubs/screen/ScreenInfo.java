// Stand-in for the Google Mobile Ads SDK's AdSize (not served here): the size of an anchored adaptive banner. See README.
package screen;

import android.content.Context;

/** What AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, width) gives, in dp. */
public final class ScreenInfo {
    private final int width;
    private final int height;

    private ScreenInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as widthDp; its height is 15% of that, kept within 50..90 dp. */
    public static ScreenInfo of(Context context, int widthDp) {
        return new ScreenInfo(widthDp, Math.min(90, Math.max(50, Math.round(widthDp * 0.15f))));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
