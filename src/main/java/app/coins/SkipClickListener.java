package app.coins;

import android.content.DialogInterface;

import app.ViewIds;

public final class SkipClickListener implements DialogInterface.OnClickListener {

    public final SkipNotice.Prompt holder;

    public SkipClickListener(SkipNotice.Prompt aHolder) {
	holder = aHolder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	// Simulates a tap on skip_this, so confirming the dialog runs that view's own click handler.
	holder.parent.host.getCachedView(ViewIds.skip_this).performClick();
    }
}
