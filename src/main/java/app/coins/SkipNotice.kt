/*
 * Prompt asks to confirm the skip; yes hands the Prompt to SkipClickListener, which reaches the
 * fragment through parent.host.
 */
package app.coins

import androidx.appcompat.app.AlertDialog
import fenrotix.apps.videopromoter.R

/**
 * Shown on the first skip: a skipped video earns no coins.
 */
class SkipNotice(@JvmField val host: ViewFragment) {

    class Prompt(@JvmField val parent: SkipNotice) : (AlertDialog.Builder) -> Unit {
        override fun invoke(builder: AlertDialog.Builder) {
            builder.setMessage(parent.host.getString(R.string.skip_notice_msg))
            builder.setPositiveButton(parent.host.getString(R.string.yes), SkipClickListener(this))
            // A null listener means no just closes the dialog, skipping nothing.
            builder.setNegativeButton(parent.host.getString(R.string.no), null)
        }
    }
}
