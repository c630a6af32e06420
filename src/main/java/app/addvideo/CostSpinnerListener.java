/*
 * Recomputes a displayed cost whenever one of two spinners changes. The selected position indexes
 * a config string array, and the parsed value goes into the host's duration or view count. The
 * cost label then shows their product divided by a config coin ratio.
 */
package app.addvideo;

import android.view.View;
import android.widget.TextView;

import com.tiper.MaterialSpinner;

import fenrotix.apps.videopromoter.R;
import app.user.utils.UserUtils;

public final class CostSpinnerListener implements MaterialSpinner.OnItemSelectedListener {

    public final AddVideoCallback activity;

    public CostSpinnerListener(AddVideoCallback aActivity) {
	activity = aActivity;
    }

    @Override
    public void onNothingSelected(MaterialSpinner parent) {
    }

    @Override
    public void onItemSelected(MaterialSpinner parent, View view, int position, long id) {
	// Spinners are matched by view id against cached views. A spinner matching neither leaves both
	// stored values unchanged but still refreshes the cost.
	if (parent.getId() == activity.host.findCachedView(R.id.time_spinner).getId()) {
	    // Integer.parseInt throws NumberFormatException if the config entry is not a plain
	    // integer.
	    activity.host.duration = Integer.parseInt(UserUtils.configData.getDuration_array().get(position));
	} else if (parent.getId() == activity.host.findCachedView(R.id.views_spinner).getId()) {
	    activity.host.viewCount = Integer.parseInt(UserUtils.configData.getView_array().get(position));
	}
	TextView cost = (TextView) activity.host.findCachedView(R.id.cost);
	// Both values persist on the host, so changing one spinner reuses the other's last selection
	// in the product.
	cost.setText(String.valueOf((activity.host.duration * activity.host.viewCount) / UserUtils.configData.getCoinRatio()));
    }

}
