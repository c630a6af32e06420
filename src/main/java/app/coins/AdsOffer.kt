/*
 * Prompt fills an alert builder; each listener it installs receives the Prompt and reaches the
 * fragment through parent.host, as Prompt itself does for its strings.
 */
package app.coins

import androidx.appcompat.app.AlertDialog
import fenrotix.apps.videopromoter.R

/**
 * Offered after an interstitial: configure ads, or carry on watching.
 */
class AdsOffer(@JvmField val host: ViewFragment) {

    class Prompt(@JvmField val parent: AdsOffer) : (AlertDialog.Builder) -> Unit {
        override fun invoke(builder: AlertDialog.Builder) {
            builder.setTitle(parent.host.getString(R.string.ads_offer_title))
            builder.setMessage(parent.host.getString(R.string.ads_offer_msg))
            builder.setPositiveButton(parent.host.getString(R.string.configure_ads), AdsExitClickListener(this, builder))
            builder.setNegativeButton(parent.host.getString(R.string.no), DialogCancelClickListener(this))
            // Dismissal fires however the dialog closes, so this runs after either button too.
            builder.setOnDismissListener(DialogDismissListener(this))
        }
    }
}
