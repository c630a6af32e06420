// Stand-in for the ironSource mediation SDK (plain stand-in: init does nothing, no ads are ever loaded or shown).
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }
}
