/*
 * Builds a color filter that applies a tint list to a drawable in its current state.
 */
package app.tint;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public final class TintUtils {

    public static PorterDuffColorFilter createTintFilter(Drawable drawable, ColorStateList tint, PorterDuff.Mode tintMode) {
        if (tint == null || tintMode == null) {
            return null;
        }
		
        // Falls back to 0, a fully transparent color, when no entry matches the state.
        int color = tint.getColorForState(drawable.getState(), 0);

        return new PorterDuffColorFilter(color, tintMode);
    }
}
