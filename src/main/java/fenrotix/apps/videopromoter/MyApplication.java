/*
 * Installs MultiDex support as soon as the base context is attached, and increments the shared
 * UserUtils.openCount counter each time the process starts.
 */
package fenrotix.apps.videopromoter;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import app.user.utils.UserUtils;

public final class MyApplication extends Application {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UserUtils.openCount++;
    }
}
