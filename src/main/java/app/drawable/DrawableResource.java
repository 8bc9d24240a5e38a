/*
 * Base Glide resource around a non-null Drawable, checked in the constructor. get hands out a copy
 * built from the drawable's constant state when there is one, so callers do not share mutable
 * state such as bounds. initialize prepares bitmap-backed content for drawing ahead of time.
 */
package app.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Preconditions;

public abstract class DrawableResource implements Resource, Initializable {
    protected final Drawable drawable;

    public DrawableResource(Drawable drawable) {
        this.drawable = (Drawable)Preconditions.checkNotNull(drawable);
    }

    public final Drawable get() {
        Drawable.ConstantState constantState = this.drawable.getConstantState();
        // Without a constant state the drawable cannot be copied, so every caller receives this
        // same instance.
        return constantState == null ? this.drawable : constantState.newDrawable();
    }

    public void initialize() {
        Object current = this.drawable;
        if (current instanceof BitmapDrawable) {
            ((BitmapDrawable)this.drawable).getBitmap().prepareToDraw();
        } else if (current instanceof GifDrawable) {
            ((GifDrawable)current).getFirstFrame().prepareToDraw();
        }

    }
}
