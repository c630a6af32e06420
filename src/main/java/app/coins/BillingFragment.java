/*
 * Base fragment that owns a Play Billing client and turns fragment lifecycle and billing callbacks
 * into abstract hooks for subclasses. startBillingConnection needs a Context, so it must run while
 * the fragment is attached. It builds the client with this fragment as purchase listener and
 * starts connecting. A nested adapter binds SKU details into product rows, checking each SKU
 * against configured in-app purchase data to decide whether to show a discount badge.
 */
package app.coins;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fenrotix.apps.videopromoter.R;
import app.user.utils.UserUtils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import kotlin.text.Regex;

import java.util.ArrayList;
import java.util.Objects;

import fenrotix.apps.videopromoter.data.InAppPurchaseData;

public abstract class BillingFragment extends Fragment implements PurchasesUpdatedListener {

    /**
     * Null until startBillingConnection runs; getBillingClient returns it as is.
     */
    public BillingClient billingClient;

    public final void startBillingConnection() {
	Context c = getContext();
	// Calling while detached throws before any client is built.
	if (c == null) {
	    throw new NullPointerException();
	}
	// Purchase updates arrive through this fragment's own PurchasesUpdatedListener implementation.
	billingClient = BillingClient.newBuilder(c).setListener(this).enablePendingPurchases().build();

	BillingClientStateListener stateListener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Forwarded unchanged; any reconnect handling is up to the subclass.
                BillingFragment.this.onBillingServiceDisconnected();
            }

            @Override
            public final void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK result reaches the subclass hook. Any other result is dropped
                // here, so subclasses never see setup failures.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    BillingFragment.this.onBillingSetupFinished();
                }
            }
        };

	billingClient.startConnection(stateListener);
    }

    public abstract void onBillingServiceDisconnected();
    public abstract void onBillingSetupFinished();
    public abstract void onFragmentReady();
    public abstract void onViewDestroyed();

    /**
     * onFragmentReady runs after the superclass step, so the fragment's view already exists when
     * subclasses use it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	onFragmentReady();
    }

    /**
     * The hook runs after the superclass has torn down the view.
     */
    @Override
    public void onDestroyView() {
	super.onDestroyView();
	onViewDestroyed();

    }

    public final BillingClient getBillingClient() {
	return billingClient;
    }

    /**
     * Row holder that looks up the four text views of one product item once per inflated row.
     */
    public static final class ProductViewHolder extends RecyclerView.ViewHolder {

	public final TextView price;
	public final TextView title;
	public final TextView desc;
	public final TextView discount;

	public ProductViewHolder(View view) {
	    super(view);
	    title = view.findViewById(R.id.iap_title);
	    desc = view.findViewById(R.id.iap_desc);
	    discount = view.findViewById(R.id.iap_discount);
	    price = view.findViewById(R.id.iap_price);
	}
    }

    /**
     * Binds one row per SKU. The constructor keeps the given list reference, so later changes to
     * that list need notify calls to show up.
     */
    public static final class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public BillingFragment fragment;
        public ArrayList<SkuDetails> items;
        public final Regex titlePattern;

        public ProductAdapter(BillingFragment fragment, ArrayList<SkuDetails> items) {
            this.fragment = fragment;
            this.items = items;
            // strips a trailing " (...)" suffix from product titles
            this.titlePattern = new Regex("(?> \\(.+?\\))$");
        }

	@Override
	public int getItemCount() {
	    return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    View view = LayoutInflater.from(parent.getContext())
		    .inflate(R.layout.iap_view_layout, parent, false);
	    return new ProductViewHolder(view);
	}

	@Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ProductViewHolder holder = (ProductViewHolder) viewHolder;
            // For example, a title "100 Coins (App)" is shown as "100 Coins".
            holder.title.setText(titlePattern.replace(items.get(position).getTitle(), ""));
            holder.desc.setText(items.get(position).getDescription());
            holder.price.setText(items.get(position).getPrice());

            // Non-matching entries hide the badge. The first entry for this SKU whose discount is
            // not "0" shows it and ends the loop, so a discount of "0" counts as none.
            for (InAppPurchaseData inAppPurchaseData : UserUtils.configData.getIn_app_purchase()) {
                if (Objects.equals(inAppPurchaseData.getProduct_id(), items.get(position).getSku())
                        && !Objects.equals(inAppPurchaseData.getProduct_discount(), "0")) {
                    holder.discount.setVisibility(View.VISIBLE);
                    holder.discount.setText(inAppPurchaseData.getProduct_discount());
                    break;
                } else {
                    holder.discount.setVisibility(View.GONE);
                }
            }

            // Each bind creates a new listener carrying the adapter and the bound position.
            holder.itemView.setOnClickListener(new ProductClickListener(this, position));
	}
    }

}
