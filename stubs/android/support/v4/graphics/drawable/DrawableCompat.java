// Shim for the old support library, which com.codemybrainsout:ratingdialog 1.0.8 was built against: outside code
// that can't be had here as it is (the real support library clashes with androidx resources), so this delegates to androidx.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public final class DrawableCompat {
    public static void setTint(Drawable drawable, int tint) { androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, tint); }
}
