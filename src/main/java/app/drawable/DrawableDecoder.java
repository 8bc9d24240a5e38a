/*
 * Glide decoder that wraps an already built Drawable as a Resource. The Object-typed overrides
 * cast and delegate to the Drawable overloads. handles accepts every source, and decode ignores
 * width, height and options, returning null only for a null drawable.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

public class DrawableDecoder implements ResourceDecoder {
    @Override
    public Resource decode(Object source, int width, int height, Options options) {
        return this.decode((Drawable)source, width, height, options);
    }

    @Override
    public boolean handles(Object source, Options options) {
        return this.handles((Drawable)source, options);
    }

    public Resource decode(Drawable source, int width, int height, Options options) {
        return SimpleDrawableResource.create(source);
    }

    public boolean handles(Drawable source, Options options) {
        return true;
    }
}
