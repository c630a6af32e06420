/*
 * Dialog button handler that resumes the host's YouTube player if one exists. It then clears the
 * host's showAds flag, destroys any current interstitial and asks the host to set up a new one.
 */
package app.coins;

import android.content.DialogInterface;

import com.mopub.mobileads.MoPubInterstitial;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

public final class DialogCancelClickListener implements DialogInterface.OnClickListener {

    public final AdsOffer.Prompt fragmentHolder;

    public DialogCancelClickListener(AdsOffer.Prompt prompt) {
        fragmentHolder = prompt;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With no player, the resume step is skipped but the ad reset still runs.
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
