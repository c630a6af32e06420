package fenrotix.apps.videopromoter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.addvideo.BaseActivity;
import app.onboarding.OnBoardingPagerAdapter;
import app.user.utils.UserUtils;

import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.util.HashMap;

import androidx.fragment.app.FragmentManager;

import fenrotix.apps.videopromoter.R;

import kotlin.jvm.internal.Intrinsics;

public final class OnBoardingActivity extends BaseActivity {
    public HashMap _$_findViewCache;

    /**
     * Records the zero-based slide the user left from, so skipping on the third slide logs 2.
     */
    public final void onSkipClicked(View view) {
        if(view == null) {
            Intrinsics.checkNotNullParameter(view, "view");
            throw null;
        } else {
            Bundle bundle = new Bundle();
            ViewPager viewPager = (ViewPager)this._$_findCachedViewById(R.id.view_pager);
            Intrinsics.checkNotNullExpressionValue(viewPager, "view_pager");
            bundle.putInt("Current_slide", viewPager.getCurrentItem());
            this.getFirebaseAnalytics().logEvent("Skip_Clicked", bundle);
            Context baseContext = this.getBaseContext();
            Intent intent = new Intent(baseContext, MainActivity.class);
            this.startActivity(intent);
            // Finishing keeps the back button from returning to onboarding.
            this.finish();
        }
    }

    // Looks up views by id and caches them.
    public View _$_findCachedViewById(int id) {
        if(this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View cached = (View)this._$_findViewCache.get(id);
        View view;
        if(cached == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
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
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }

        this.getWindow().setFlags(1024, 1024);
        this.setContentView(R.layout.on_boarding_activity);
        UserUtils userUtils = UserUtils.INSTANCE;
        // Signed-in users go straight to MainActivity, and the version check and pager setup below
        // never run.
        if(UserUtils.signedIn) {
            Context baseContext = this.getBaseContext();
            Intent intent = new Intent(baseContext, MainActivity.class);
            this.startActivity(intent);
            this.finish();
        } else {
            this.checkForVersion();
            ViewPager viewPager = (ViewPager)this._$_findCachedViewById(R.id.view_pager);
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
            viewPager.setAdapter(new OnBoardingPagerAdapter(fragmentManager));
            WormDotsIndicator dotsIndicator = (WormDotsIndicator)this._$_findCachedViewById(R.id.dots_indicator);
            Intrinsics.checkNotNullExpressionValue(viewPager, "this");
            dotsIndicator.setViewPager(viewPager);
        }
    }
}
