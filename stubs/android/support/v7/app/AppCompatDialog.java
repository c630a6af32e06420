// Shim for the old support library, which com.codemybrainsout:ratingdialog 1.0.8 was built against: outside code
// that can't be had here as it is (the real support library clashes with androidx resources), so this delegates to androidx.
package android.support.v7.app;

import android.content.Context;

public class AppCompatDialog extends androidx.appcompat.app.AppCompatDialog {
    public AppCompatDialog(Context context) { super(context); }
}
