/*
 * Dialog button handler that turns off pending ads on the host, destroys any existing
 * interstitial, has the host set up a fresh one, and then opens AdsActivity.
 */
package app.coins;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.mopub.mobileads.MoPubInterstitial;

import fenrotix.apps.videopromoter.activities.AdsActivity;

public final class AdsExitClickListener implements DialogInterface.OnClickListener {

    public final AdsOffer.Prompt dialogHost;
    public final AlertDialog.Builder builder;

    public AdsExitClickListener(AdsOffer.Prompt aDialogHost, AlertDialog.Builder aBuilder) {
	dialogHost = aDialogHost;
	builder = aBuilder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	dialogHost.parent.host.showAds = false;
	MoPubInterstitial moPubInterstitial = dialogHost.parent.host.interstitialAd;
	// The interstitial may not exist yet, so destroy runs only when one is present;
	// setupInterstitialAd runs either way.
	if (moPubInterstitial != null) {
	    moPubInterstitial.destroy();
	}
	dialogHost.parent.host.setupInterstitialAd();
	// The dialog builder's context starts AdsActivity after the ad state has been reset.
	dialogHost.parent.host.startActivity(new Intent(builder.getContext(), AdsActivity.class));
    }

}
