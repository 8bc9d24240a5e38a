package app.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import androidx.appcompat.content.res.AppCompatResources;

public abstract class DrawableResolver {

    /**
     * volatile so that once any thread hits NoClassDefFoundError, all threads skip AppCompat.
     * Nothing sets the flag back to true.
     */
    private static volatile boolean vectorSupported = true;

    public static Drawable getDrawable(final Context context, @DrawableRes int id,
                                @Nullable Resources.Theme theme) {
        return resolveDrawable(context, context, id, theme);
    }

    /**
     * Returns a Drawable for the given resource id, loaded with the resources and theme of
     * the given {@code resourceContext}.
     *
     * @param context         A context
     * @param resourceContext A context to use for determining which resources and theme to use
     *                        to load the given drawable.
     * @param resourceId      The id of the drawable to load.
     */
    public static Drawable getDrawable(final Context context, final Context resourceContext,
                                @DrawableRes int resourceId) {
        return resolveDrawable(context, resourceContext, resourceId, null);
    }

    private static Drawable resolveDrawable(final Context context, final Context resourceContext,
                                            int resourceId, @Nullable Resources.Theme theme) {
        try {
            // While the flag is set, the AppCompat result is returned as is, including null.
            if (vectorSupported) {
                final Drawable vectorDrawable = getAppCompatDrawable(resourceContext, resourceId,
                        theme);
                return vectorDrawable;
            }
        } catch (NoClassDefFoundError e) {
            // The AppCompat classes are missing, so stop trying them.
            vectorSupported = false;
        } catch (IllegalStateException e) {
            // If the resource belongs to another package, load it through resourceContext.
            if (!context.getPackageName().equals(resourceContext.getPackageName())) {
                // Resources from another package are loaded through resourceContext. The theme
                // argument is ignored on this path.
                return ContextCompat
                        .getDrawable(resourceContext, resourceId);
            }
            // Otherwise this is some other failure.
            throw e;
        } catch (Resources.NotFoundException e) {
            // Fall back to the framework drawable below.
        }
        // Reached after NoClassDefFoundError or NotFoundException, or once AppCompat is disabled.
        // A null theme falls back to resourceContext's own theme.
        return getFrameworkDrawable(resourceContext, resourceId,
                theme == null ? resourceContext.getTheme() : theme);
    }

    private static Drawable getFrameworkDrawable(Context targetContext, @DrawableRes int id,
                                                 Resources.Theme theme) {
        return ResourcesCompat
                    .getDrawable(targetContext.getResources(), id, theme);
    }

    private static Drawable getAppCompatDrawable(Context targetContext, @DrawableRes int id,
                                                 @Nullable Resources.Theme theme) {
        // AppCompatResources takes only a context, so a given theme is applied by wrapping
        // targetContext.
        return AppCompatResources
                .getDrawable(theme != null ? new ContextThemeWrapper(targetContext, theme)
                        : targetContext, id);
    }
}
