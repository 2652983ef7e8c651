// Stand-in for the Baidu location client: no positioning service here. When started it reports one
// fix on the main thread to its listeners: the point the system property norveria.location gives
// ("latitude,longitude"), else the campus centre the map screen shows.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		String[] point = System.getProperty("norveria.location", "31.540706,104.702016").split(",");
		final BDLocation location = new BDLocation(Double.parseDouble(point[0].trim()),
				Double.parseDouble(point[1].trim()), 30f);
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					if (started) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
