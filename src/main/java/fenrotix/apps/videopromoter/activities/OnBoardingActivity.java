/*
 * Runs a full-screen intro for users who are not signed in: slides are paged with a dot indicator,
 * and a skip action goes straight to MainActivity. A signed-in user is forwarded to MainActivity
 * and this activity finishes, so the slides never show. Skipping logs the current slide to
 * Firebase Analytics before leaving. Views come from a per-activity id cache that is filled on
 * first lookup.
 */
package fenrotix.apps.videopromoter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import app.addvideo.BaseActivity;
import app.onboarding.OnBoardingPagerAdapter;
import app.user.utils.UserUtils;

import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.util.HashMap;

import fenrotix.apps.videopromoter.R;

public final class OnBoardingActivity extends BaseActivity {
    public HashMap<Integer, View> viewCache;

    public final void onSkipClicked(View view) {
        Bundle bundle = new Bundle();
        ViewPager viewPager = (ViewPager)this.findCachedViewById(R.id.view_pager);
        // getCurrentItem is zero-based, so skipping on the third slide logs 2.
        bundle.putInt("Current_slide", viewPager.getCurrentItem());
        this.getFirebaseAnalytics().logEvent("Skip_Clicked", bundle);
        Intent intent = new Intent(this.getBaseContext(), MainActivity.class);
        this.startActivity(intent);
        // Finishing keeps this screen out of the back stack, so Back from MainActivity does not
        // return here.
        this.finish();
    }

    // Looks up views by id and caches them.
    public View findCachedViewById(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View cached = this.viewCache.get(id);
        View view;
        if(cached == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        } else {
            view = cached;
        }

        return view;
    }

    @Override
    public void onNetworkAvailable() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.on_boarding_activity);
        if(UserUtils.signedIn) {
            Intent intent = new Intent(this.getBaseContext(), MainActivity.class);
            this.startActivity(intent);
            this.finish();
        } else {
            // Only users who will see the slides go through the version check and pager setup.
            this.checkForVersion();
            ViewPager viewPager = (ViewPager)this.findCachedViewById(R.id.view_pager);
            viewPager.setAdapter(new OnBoardingPagerAdapter(this.getSupportFragmentManager()));
            WormDotsIndicator dotsIndicator = (WormDotsIndicator)this.findCachedViewById(R.id.dots_indicator);
            dotsIndicator.setViewPager(viewPager);
        }
    }
}
