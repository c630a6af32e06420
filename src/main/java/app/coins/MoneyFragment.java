package app.coins;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import fenrotix.apps.videopromoter.R;

import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.HashMap;

import unnamed.NavClickListener;

public final class MoneyFragment extends Fragment {

    public int selectedIndex;
    public HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	return inflater.inflate(R.layout.money_fragment, container, false);
    }

    /**
     * Caches lookups by id. It returns null while the fragment has no view. A null lookup result
     * is searched again on the next call.
     */
    public View findViewCached(int i) {
	if (this.viewCache == null) {
	    this.viewCache = new HashMap();
	}
	View view = (View) this.viewCache.get(Integer.valueOf(i));
	if (view == null) {
	    View view2 = getView();
	    if (view2 == null) {
		return null;
	    }
	    view = view2.findViewById(i);
	    this.viewCache.put(Integer.valueOf(i), view);
	}
	return view;
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();
	HashMap hashMap = this.viewCache;
	if (hashMap != null) {
	    // Clearing the cache on view teardown keeps a recreated view from getting stale
	    // references.
	    hashMap.clear();
	}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// The rewarded video starts loading before the listener is attached at the end of this method.
	MoPubRewardedVideos.loadRewardedVideo("YOUR_MOPUB_REWARDED_AD_UNIT_ID");
	((CardView) findViewCached(R.id.buy_coins)).setOnClickListener(new NavClickListener(0, this));
	((CardView) findViewCached(R.id.ad_config)).setOnClickListener(new NavClickListener(1, this));
	((CardView) findViewCached(R.id.watch_ads)).setOnClickListener(new RewardedVideoClickListener(this));
	((CardView) findViewCached(R.id.rate_us)).setOnClickListener(new NavClickListener(2, this));
	((CardView) findViewCached(R.id.become_vip)).setOnClickListener(new NavClickListener(3, this));
	MoPubRewardedVideos.setRewardedVideoListener(new RewardedVideoListener(this));
    }
}
