/*
 * Exposes WebView features through a provider factory after checking support. Each feature call
 * asks WebViewFeature whether the installed WebView supports it and throws the exception
 * WebViewFeature builds if not. Otherwise it uses the factory from WebViewFactoryHolder, either
 * its statics or a provider created for the given WebView and wrapped. The current WebView package
 * comes from PackageInfoApi26 on API 26 and above and from a reflective call on older releases.
 */
package webview.compat;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import webviewsupport.PackageInfoApi26;
import webviewsupport.WebViewFeature;
import webviewsupport.WebViewFactoryHolder;
import webviewsupport.WebViewProviderWrapper;
import webviewsupport.WebViewProviderFactory;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public abstract class WebViewCompat {
    private static final Uri WILDCARD_URI = Uri.parse("*");
    private static final Uri EMPTY_URI = Uri.parse("");

    private static WebViewProviderBoundaryInterface createWebViewProvider(WebView webView) {
        return getFactory().createWebView(webView);
    }

    public static PackageInfo getCurrentWebViewPackage() {
        if(Build.VERSION.SDK_INT >= 26) {
            return PackageInfoApi26.getCurrentWebViewPackage();
        } else {
            try {
                return getLoadedPackageInfoReflective();
            } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                // Any reflection failure yields null instead of an exception, so callers must
                // handle a null package.
                return null;
            }
        }
    }

    private static WebViewProviderFactory getFactory() {
        return WebViewFactoryHolder.getFactory();
    }

    private static PackageInfo getLoadedPackageInfoReflective() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Method method = Class.forName("android.webkit.WebViewFactory").getMethod("getLoadedPackageInfo", new Class[0]);
        // The method is static, so it is invoked with a null receiver and no arguments.
        return (PackageInfo) method.invoke(null, new Object[0]);
    }


    private static WebViewProviderWrapper wrapWebView(WebView webView) {
        // A new provider and wrapper are made on every call; nothing is cached per WebView.
        return new WebViewProviderWrapper(createWebViewProvider(webView));
    }

    public static boolean isMultiProcessEnabled2() {
        if(!WebViewFeature.MULTI_PROCESS.isSupportedByWebView()) {
            throw WebViewFeature.unsupportedOperationException();
        } else {
            return getFactory().getStatics().isMultiProcessEnabled();
        }
    }

    public static void setAudioMuted(WebView webView, boolean muted) {
        if(!WebViewFeature.MUTE_AUDIO.isSupportedByWebView()) {
            throw WebViewFeature.unsupportedOperationException();
        } else {
            wrapWebView(webView).setAudioMuted(muted);
        }
    }
}
