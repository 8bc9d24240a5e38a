/*
 * Concrete Drawable resource that is created only through create, which returns null for a null
 * drawable. Recycling is a no-op.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;

final class SimpleDrawableResource extends DrawableResource {
    private SimpleDrawableResource(Drawable drawable) {
        super(drawable);
    }

    static Resource create(Drawable drawable) {
        return drawable != null ? new SimpleDrawableResource(drawable) : null;
    }

    @Override
    public int getSize() {
        // Estimates 4 bytes per intrinsic pixel, so 100x50 gives 20000. A zero or single -1
        // dimension makes the product zero or negative, and max lifts it to 1.
        return Math.max(1, this.drawable.getIntrinsicWidth() * this.drawable.getIntrinsicHeight() * 4);
    }

    @Override
    public Class getResourceClass() {
        return this.drawable.getClass();
    }

    @Override
    public void recycle() {
    }
}
