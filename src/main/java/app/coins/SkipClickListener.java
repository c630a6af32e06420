/*
 * Dialog button handler that simulates a tap on the host's skip_this view, reusing that view's own
 * click handling.
 */
package app.coins;

import android.content.DialogInterface;

import fenrotix.apps.videopromoter.R;

public final class SkipClickListener implements DialogInterface.OnClickListener {

    public final SkipNotice.Prompt holder;

    public SkipClickListener(SkipNotice.Prompt aHolder) {
	holder = aHolder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	holder.parent.host.getCachedView(R.id.skip_this).performClick();
    }
}
