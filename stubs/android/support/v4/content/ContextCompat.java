// Shim for the old support library, which com.codemybrainsout:ratingdialog 1.0.8 was built against: outside code
// that can't be had here as it is (the real support library clashes with androidx resources), so this delegates to androidx.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) { return androidx.core.content.ContextCompat.getColor(context, id); }
}
