/*
 * Fragment for the coin menu. It inflates its layout, starts loading a rewarded video, wires five
 * buttons to navigation or rewarded-ad listeners, and registers the rewarded-video listener. A
 * lazily created map from id to view caches lookups and is cleared when the view is destroyed.
 */
package app.coins;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import fenrotix.apps.videopromoter.R;

import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.HashMap;

import unnamed.NavClickListener;

public final class MoneyFragment extends Fragment {

    public int adAction;
    public HashMap<Integer, View> viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	return inflater.inflate(R.layout.money_fragment, container, false);
    }

    /**
     * Returns null without caching when the fragment has no view. Otherwise it stores the lookup
     * result, and a stored null reads as a miss, so a failed lookup is retried on the next call.
     */
    public View findViewCached(int id) {
	if (this.viewCache == null) {
	    this.viewCache = new HashMap<>();
	}
	View view = this.viewCache.get(id);
	if (view == null) {
	    View root = getView();
	    if (root == null) {
		return null;
	    }
	    view = root.findViewById(id);
	    this.viewCache.put(id, view);
	}
	return view;
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();
	if (this.viewCache != null) {
	    // Clearing drops the old view hierarchy, so a recreated view is never served stale views.
	    this.viewCache.clear();
	}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	MoPubRewardedVideos.loadRewardedVideo("YOUR_MOPUB_REWARDED_AD_UNIT_ID");
	// The numbers 0 to 3 passed to NavClickListener tell the four navigation buttons apart.
	findViewCached(R.id.buy_coins).setOnClickListener(new NavClickListener(0, this));
	findViewCached(R.id.ad_config).setOnClickListener(new NavClickListener(1, this));
	findViewCached(R.id.watch_ads).setOnClickListener(new RewardedVideoClickListener(this));
	findViewCached(R.id.rate_us).setOnClickListener(new NavClickListener(2, this));
	findViewCached(R.id.become_vip).setOnClickListener(new NavClickListener(3, this));
	MoPubRewardedVideos.setRewardedVideoListener(new RewardedVideoListener(this));
    }
}
