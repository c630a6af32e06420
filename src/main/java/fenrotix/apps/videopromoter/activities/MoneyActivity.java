/*
 * Shows a toolbar with the user's coin balance and, depending on the intent extras, places one or
 * both of two fragments into the content area. onCreate sets the layout, refreshes the coin views
 * from the static state in UserUtils, and then checks the BUY_COINS extra before the BECOME_VIP
 * extra. With both extras present, both fragments go into the same container in that order. Views
 * are fetched through a per-activity id cache that is built on first use.
 */
package fenrotix.apps.videopromoter.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.addvideo.BaseActivity;
import app.coins.CoinsFragment;
import app.coins.CoinsFragment2;
import app.user.utils.UserUtils;

import java.util.HashMap;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fenrotix.apps.videopromoter.R;

public final class MoneyActivity extends BaseActivity {
    /**
     * Fetched once at construction and reused for every transaction this activity commits.
     */
    public final FragmentManager fragmentManager;

    public final Fragment buyCoinsFragment;
    public final Fragment becomeVipFragment;
    /**
     * Created on the first lookup and keyed by view id.
     */
    public HashMap<Integer, View> viewCache;

    // Looks up views by id and caches them.
    public View findCachedViewById(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        // A stored null counts as a miss, so an id with no view is searched again on every call.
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
        super.onCreate(savedInstanceState);
        // The layout must be in place before the toolbar views are looked up below.
        this.setContentView(R.layout.money_activity);
        this.updateCoinsVisibility();
        if(this.getIntent().hasExtra("BUY_COINS")) {
            this.showFragment(R.string.buy_coins, this.buyCoinsFragment, "BUY_COINS");
        }

        if(this.getIntent().hasExtra("BECOME_VIP")) {
            this.showFragment(R.string.become_vip, this.becomeVipFragment, "BECOME_VIP");
        }

    }

    /**
     * Titles the toolbar and shows the fragment under its tag.
     */
    private void showFragment(int titleId, Fragment fragment, String tag) {
        View toolbar = this.findCachedViewById(R.id.toolbar);
        ((TextView)toolbar.findViewById(R.id.title)).setText(this.getString(titleId));
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        // A fragment restored from an earlier instance gives way to this instance's own.
        Fragment restored = this.fragmentManager.findFragmentByTag(tag);
        if (restored != null) {
            transaction.remove(restored);
        }
        // Adding the fragment under its tag lets a recreated activity find and remove it later.
        transaction.add(R.id.content, fragment, tag);
        transaction.commit();
    }

    public final void updateCoinsVisibility() {
        // When signed in, both coin views are shown and the count is written as text, so a balance
        // of 250 becomes "250".
        if(UserUtils.signedIn) {
            View toolbar = this.findCachedViewById(R.id.toolbar);
            TextView coins = toolbar.findViewById(R.id.coins);
            coins.setVisibility(View.VISIBLE);
            toolbar = this.findCachedViewById(R.id.toolbar);
            View coinImage = toolbar.findViewById(R.id.coin_img);
            coinImage.setVisibility(View.VISIBLE);
            toolbar = this.findCachedViewById(R.id.toolbar);
            TextView coinsText = toolbar.findViewById(R.id.coins);
            coinsText.setText(String.valueOf(UserUtils.userData.getCoins()));
        } else {
            View toolbar = this.findCachedViewById(R.id.toolbar);
            TextView coins = toolbar.findViewById(R.id.coins);
            coins.setVisibility(View.GONE);
            toolbar = this.findCachedViewById(R.id.toolbar);
            View coinImage = toolbar.findViewById(R.id.coin_img);
            coinImage.setVisibility(View.GONE);
        }

    }

    public MoneyActivity() {
        this.fragmentManager = this.getSupportFragmentManager();
        this.buyCoinsFragment = new CoinsFragment();
        this.becomeVipFragment = new CoinsFragment2();
    }
}
