/*
 * Keeps a broadcast receiver registered for the course widget's update action while the service is
 * alive, and forwards each update broadcast's widget IDs to the shared CourseWidget1 instance.
 * Start commands carrying the next or previous action are forwarded to that instance's
 * handleAction. The receiver is registered in onCreate and unregistered in onDestroy, and
 * START_STICKY asks the system to recreate the service after it is killed.
 */
package org.norveria.dean.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class CourseWidgetService extends Service {
	/**
	 * Set in onCreate before the receiver is registered, so the receiver never sees it unassigned.
	 */
	CourseWidget1 widget;
	public final static String UPDATE_ACTION = "org.norveria.newdean.widget.update";
	public final static String NEXT_ACTION = "org.norveria.newdean.widget.next";
	public final static String PREVIOUS_ACTION = "org.norveria.newdean.widget.previous";
	public final static String DATE_CHANGED_ACTION = "android.intent.action.DATE_CHANGED";
	public final static String WALLPAPER_CHANGED_ACTION = "android.intent.action.WALLPAPER_CHANGED";
	public final static String EXTRA_APP_WIDGET_IDS = "app_widget_ids";

	public static int widgetCount = 0;

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(UPDATE_ACTION)) {
				// Passed on unchanged; getIntArrayExtra yields null when the broadcast carries no
				// such extra.
				int[] appWidgetIds = intent.getIntArrayExtra(EXTRA_APP_WIDGET_IDS);
				widget.updateWidgets(CourseWidgetService.this, appWidgetIds, UPDATE_ACTION);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		widget = CourseWidget1.getInstance();
		IntentFilter updateFilter = new IntentFilter(UPDATE_ACTION);
		// Must follow the widget assignment above, because a broadcast arriving earlier would
		// dereference a null widget.
		registerReceiver(updateReceiver, updateFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// the intent is null when the system restarts the sticky service
		if (intent != null && NEXT_ACTION.equals(intent.getAction())) {
			widget.handleAction(this, NEXT_ACTION);
		} else if (intent != null && PREVIOUS_ACTION.equals(intent.getAction())) {
			widget.handleAction(this, PREVIOUS_ACTION);
		}
		// Because of this, a restart after the process is killed calls onStartCommand with a null
		// intent, which is why both branches check for null.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// service.
		unregisterReceiver(updateReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; the service is only ever started.
		return null;
	}

}
