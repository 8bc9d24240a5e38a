/*
 * Passes a feature name straight to androidx WebViewFeature.isFeatureSupported and returns its
 * answer.
 */
package webview.compat;

import androidx.webkit.WebViewFeature;

public abstract class WebViewFeatureCheck {
    public static boolean isFeatureSupported(String feature) {
        return WebViewFeature.isFeatureSupported(feature);
    }
}
