/*
 * Checks three helpers on their own under Robolectric. DrawableResolver looks up a drawable by id,
 * DrawableDecoder wraps a drawable as a Glide Resource holding a separate BitmapDrawable, and
 * WebViewFeatureCheck answers for a WebView feature name. Each test starts a fresh process and
 * uses the application context.
 */
package com.brarono.pooplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.webkit.WebViewFeature;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.drawable.DrawableDecoder;
import app.drawable.DrawableResolver;
import webview.compat.WebViewFeatureCheck;

/** The helpers that nothing in the app calls yet but that stay in the build (DESIGN.md). */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.startProcess();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void resolverReturnsTheDrawableOfAnId() {
        Drawable drawable = DrawableResolver.getDrawable(context, R.drawable.ic_info, null);
        assertTrue(drawable instanceof BitmapDrawable);
        // Intrinsic width is compared with the context's own lookup of the same id, so the
        // resolver must return that image and not just some bitmap.
        assertEquals(context.getDrawable(R.drawable.ic_info).getIntrinsicWidth(), drawable.getIntrinsicWidth());
    }

    @Test
    public void decoderWrapsADrawableAsAGlideResource() {
        Drawable drawable = context.getDrawable(R.drawable.ic_info);
        DrawableDecoder decoder = new DrawableDecoder();
        assertTrue(decoder.handles((Object) drawable, new Options()));
        // The requested 10 by 10 size does not limit the result, as the size check below expects
        // the drawable's intrinsic dimensions.
        Resource resource = decoder.decode((Object) drawable, 10, 10, new Options());
        // a copy for each caller, of the drawable's own size at 4 bytes a pixel
        assertNotSame(drawable, resource.get());
        assertEquals(BitmapDrawable.class, resource.getResourceClass());
        // For example, a 48 by 48 drawable would give 48 * 48 * 4 = 9216 bytes, whatever width and
        // height were passed to decode.
        assertEquals(drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4, resource.getSize());
    }

    @Test
    public void featureCheckAnswersForAFeatureName() {
        // on SDK 35 the framework itself has visual state callbacks
        assertTrue(WebViewFeatureCheck.isFeatureSupported(WebViewFeature.VISUAL_STATE_CALLBACK));
    }
}
