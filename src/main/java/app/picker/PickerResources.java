/*
 * Static helpers that resolve a ColorStateList or a Drawable from a context and a resource id by
 * delegating to AndroidX support classes, with no caching of their own.
 */
package app.picker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

public abstract class PickerResources {

    public static ColorStateList getColorStateList(Context ctx, int resId) {
        return ContextCompat.getColorStateList(ctx, resId);
    }

    /**
     * Drawables are resolved through ResourceManagerInternal, while color lists use ContextCompat.
     */
    public static Drawable getDrawable(Context ctx, int id) {
        return ResourceManagerInternal.get().getDrawable(ctx, id);
    }
}
