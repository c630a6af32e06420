/*
 * Dismiss handler that runs the same steps as the cancel button handler: resume playback if a
 * player exists, clear showAds, destroy any interstitial, and rebuild it through the host.
 */
package app.coins;

import android.content.DialogInterface;

import com.mopub.mobileads.MoPubInterstitial;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final AdsOffer.Prompt fragmentHolder;

    public DialogDismissListener(AdsOffer.Prompt prompt) {
        fragmentHolder = prompt;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal of the dialog, however it was closed.
        YouTubePlayer player = fragmentHolder.parent.host.youTubePlayer;
        if (player != null) {
            player.play();
        }
        fragmentHolder.parent.host.showAds = false;
        MoPubInterstitial moPubInterstitial = fragmentHolder.parent.host.interstitialAd;
        if (moPubInterstitial != null) {
            moPubInterstitial.destroy();
        }
        fragmentHolder.parent.host.setupInterstitialAd();

    }

}
