/*
 * Banner ad listener whose only effect is counting failed loads in the host fragment's
 * bannerRetries field; load, click, collapse and expand events are ignored.
 */
package app.coins;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public final class BannerFailureListener implements MoPubView.BannerAdListener {

    public final ViewFragment host;

    public BannerFailureListener(ViewFragment aHost) {
	host = aHost;
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
	// Nothing here resets the counter, so it grows with every failure reported to this listener.
	host.bannerRetries++;
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
    }

    @Override
    public void onBannerClicked(MoPubView banner) {

    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {

    }

    @Override
    public void onBannerExpanded(MoPubView banner) {

    }
}
