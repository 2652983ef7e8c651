/*
 * Keeps a static handle to the running application, set in onCreate, and installs MultiDex in
 * attachBaseContext, before onCreate runs. getInstance returns null until onCreate has run.
 */
package org.norveria.frame;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.support.multidex.MultiDex;

public class AideApplication extends Application {
    private static AideApplication instance;
    private NotificationManager notificationManager;
    public static AideApplication getInstance() {
        return instance;
    }

    @Override public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public NotificationManager getNotificationManager() {
        // The system service is looked up on first use and cached in this field for later calls.
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
