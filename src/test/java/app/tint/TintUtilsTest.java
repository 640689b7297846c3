/*
 * Tests TintUtils.createTintFilter: it gives null when either the tint list or the mode is
 * missing, and otherwise a PorterDuff filter whose color is the tint list's color for the
 * drawable's current state.
 */
package app.tint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TintUtilsTest {

    @Test
    public void filterFollowsTintModeAndDrawableState() {
        Drawable drawable = new ColorDrawable();
        ColorStateList pressedOnly = new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}}, new int[]{Color.RED});
        assertNull(TintUtils.createTintFilter(drawable, null, PorterDuff.Mode.SRC_IN));
        assertNull(TintUtils.createTintFilter(drawable, pressedOnly, null));

        // In the default state no entry of the pressed-only list matches, so the filter color is
        // 0; once the drawable is pressed, the red entry is chosen.
        assertEquals(new PorterDuffColorFilter(0, PorterDuff.Mode.SRC_IN),
                TintUtils.createTintFilter(drawable, pressedOnly, PorterDuff.Mode.SRC_IN));
        drawable.setState(new int[]{android.R.attr.state_pressed});
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN),
                TintUtils.createTintFilter(drawable, pressedOnly, PorterDuff.Mode.SRC_IN));
    }
}
