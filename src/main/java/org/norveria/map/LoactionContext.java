/*
 * Drives the map's my-location display as a small state machine. The constructor shows the normal
 * view, configures a LocationClient for GPS fixes in bd09ll coordinates every 1000 ms, and
 * registers a broadcast receiver that starts or stops locating. Each state's constructor applies
 * its own location mode, map status and indicator icon, and switchStatue replaces currentStatue
 * with the next state. Fixes land in shared fields (accuracy, latitude, longitude, lastLocation)
 * that the compass state reuses whenever the heading changes, while the compass writes direction
 * back for the next fix. unregisterReceiver must be called when the owning screen is destroyed.
 */
package org.norveria.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import org.norveria.frame.R;

//管理定位、指南针状态的上下文类，实现各种状态之间的切换
public class LoactionContext {
	// 当前的定位状态等
	public MyLocationConfiguration.LocationMode locationMode;
	private ImageView indicatorView;
	private LocationClient locationClient;
	private BaiduMap baiduMap;
	/**
	 * Holds the active state; the receiver and switchStatue act on whichever object is here at
	 * call time, so a stop broadcast reaches the state currently shown.
	 */
	private LoactionBaseStatue currentStatue;
	/**
	 * Last compass heading in whole degrees, written by the compass state and read by every
	 * location fix; it stays 0 until a heading arrives.
	 */
	private int direction;
	private float accuracy;
	private double latitude;
	private double longitude;
	/**
	 * Static so MarkerFactory can measure distances without a reference to this object; null until
	 * the first fix arrives.
	 */
	private static LatLng lastLocation;
	/**
	 * True between start and stop of the shared location client; the power and low-battery
	 * broadcasts call stop only when it is set.
	 */
	private boolean started;
	private Context context;
	private StatusRecevice statusReceiver;

	public LoactionContext(BaiduMap baiduMap, ImageView indicatorView,
			Context context) {
		// 初始化各类参数
		this.baiduMap = baiduMap;
		this.indicatorView = indicatorView;
		this.context = context;
		// The initial state must exist before initLocationClient, which registers currentStatue as
		// the location listener; the state constructor in turn needs baiduMap and indicatorView
		// assigned above.
		currentStatue = new NormalStatue();
		initLocationClient();
		// 注册广播接收器--定位服务控制接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(StatusListener.ACTION_START);
		intentFilter.addAction(StatusListener.ACTION_STOP);
		intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
		statusReceiver = new StatusRecevice();
		// The registered receiver is held by this context until unregisterReceiver releases it.
		this.context.registerReceiver(statusReceiver, intentFilter);
	}

	// 注销定位服务控制接收器, 在所属界面销毁时调用
	public void unregisterReceiver() {
		context.unregisterReceiver(statusReceiver);
	}

	// 初始化定位客户端并进行配置
	private void initLocationClient() {
		locationClient = new LocationClient(context);
		// Only this first NormalStatue is registered for fixes; its inherited onReceiveLocation
		// reads the outer locationMode and direction, so later states still change how each fix is
		// drawn.
		locationClient.registerLocationListener(currentStatue);
		LocationClientOption option = new LocationClientOption();
		// 使用GPS
		option.setOpenGps(true);
		// 选择坐标系为百度坐标系
		option.setCoorType("bd09ll");
		// 设置更新时间间隔
		option.setScanSpan(1000);
		locationClient.setLocOption(option);
	}

	// 状态的切换函数
	public void switchStatue(boolean ifShowCompass) {
		// The current state assigns its successor: from normal, true leads to compass and false to
		// touch; from touch, false leaves the state unchanged.
		currentStatue.switchStatue(ifShowCompass);
	}

	// 获取最后一次定位的位置
	public static LatLng getLastLocation() {
		return lastLocation;
	}

	// 自定义广播接收器，对定位相关的广播做出相应 如：电量不足、电源链接则会停止定位
	private class StatusRecevice extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Power connected and low battery both only stop locating, and only while it is
			// running; nothing here restarts it on those events.
			switch (intent.getAction()) {
			case StatusListener.ACTION_START:
				currentStatue.start();
				break;
			case StatusListener.ACTION_STOP:
				currentStatue.stop();
				break;
			case Intent.ACTION_POWER_CONNECTED:
				if (started) {
					currentStatue.stop();
				}
				break;
			case Intent.ACTION_BATTERY_LOW:
				if (started) {
					currentStatue.stop();
				}
				break;
			default:
				break;
			}
		}
	}

	// 开启、停止定位的接口
	interface StatusListener {
		String ACTION_START = "action_start";
		String ACTION_STOP = "action_stop";

		void start();

		void stop();
	}

	// 基础状态类，各状态类需继承此类。 自动实现StatusListener 、BDLocationListener监听
	private abstract class LoactionBaseStatue implements StatusListener,
			BDLocationListener {

		abstract void switchStatue(boolean ifShowCompass);

		// 实现stopListener接口
		@Override
		public void start() {
			// Every state drives the same locationClient, so started reflects the client rather
			// than the individual state object.
			locationClient.start();
			started = true;
		}

		@Override
		public void stop() {
			locationClient.stop();
			started = false;
		}

		// 面向BDLocationListener接口实现 、、设置位置
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(direction)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Accuracy, latitude and longitude are kept so onOrientationChanged can rebuild the
			// location data between fixes.
			accuracy = location.getRadius();
			// 设置定位数据
			baiduMap.setMyLocationData(locData);
			// 更新经纬度
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			MyLocationConfiguration config = new MyLocationConfiguration(
					locationMode, true, null);
			baiduMap.setMyLocationConfigeration(config);
			// Replaced on every fix, so getLastLocation returns the most recent position.
			lastLocation = new LatLng(latitude, longitude);
		}

	}

	// 普通定位状态
	private class NormalStatue extends LoactionBaseStatue {
		public NormalStatue() {
			locationMode = LocationMode.NORMAL;
			// 设置模式，是否显示方向
			MyLocationConfiguration config = new MyLocationConfiguration(
					locationMode, false, null);
			// 更新地图显示
			MapStatus mapStatus = new MapStatus.Builder(baiduMap
					.getMapStatus()).overlook(0).zoom(17.5f).build();
			// Keeps the current centre but flattens the tilt (overlook 0) and zooms to 17.5; the
			// heading arrow is disabled in this mode.
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mapStatus);
			baiduMap.setMapStatus(mapStatusUpdate);
			indicatorView.setBackgroundResource(R.drawable.ic_map_follow);
			baiduMap.setMyLocationConfigeration(config);
		}

		@Override
		void switchStatue(boolean ifShowCompass) {
			if (ifShowCompass) {
				currentStatue = new CompassStatue();
			} else {
				currentStatue = new TouchStatue();
			}
		}
	}

	// 回到自身位置的定位状态
	private class LoactionStatue extends LoactionBaseStatue {
		public LoactionStatue() {
			locationMode = LocationMode.NORMAL;
			// 设置模式，是否显示方向
			MyLocationConfiguration config = new MyLocationConfiguration(locationMode,
					true, null);
			// 更新地图显示
			baiduMap.setMyLocationConfigeration(config);
			// 将地图显示拉回自身位置
			if (lastLocation != null) {
				// Recentres only once a fix exists; otherwise the mode and icon still change but
				// the map stays where it is. The pan animates over 300 ms.
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.newLatLng(lastLocation);
				baiduMap.animateMapStatus(mapStatusUpdate, 300);
			}
			indicatorView.setBackgroundResource(R.drawable.ic_map_follow);
		}

		@Override
		void switchStatue(boolean ifShowCompass) {
			if (ifShowCompass) {
				currentStatue = new CompassStatue();
			} else {
				currentStatue = new TouchStatue();
			}
		}
	}

	// 指南针定位状态
	private class CompassStatue extends LoactionBaseStatue implements
			MyOrientationListener.OnOrientationListener {
		private MyOrientationListener orientationListener;

		public CompassStatue() {
			// 设置为罗盘定位模式
			locationMode = LocationMode.COMPASS;
			// 设置模式，是否显示方向
			MyLocationConfiguration config = new MyLocationConfiguration(locationMode,
					true, null);
			// 更新地图显示
			baiduMap.setMyLocationConfigeration(config);

			indicatorView.setBackgroundResource(R.drawable.ic_map_compass);
			// Each compass state gets its own sensor listener, stopped when leaving this state or
			// on stop.
			orientationListener = new MyOrientationListener(context);
			orientationListener.setOnOrientationListener(this);
			orientationListener.start();
		}

		@Override
		void switchStatue(boolean ifShowCompass) {
			// Stopped before replacing the state, since no other state holds this listener.
			orientationListener.stop();
			if (ifShowCompass) {
				currentStatue = new NormalStatue();
			} else {
				currentStatue = new TouchStatue();
			}
		}

		// 指南针方向刷新回调函数
		@Override
		public void onOrientationChanged(float x) {
			// The heading is truncated to whole degrees, e.g. 123.9 becomes 123; the position
			// fields are those of the last fix, all 0 before the first one.
			direction = (int) x;
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(accuracy).direction(direction)
					.latitude(latitude).longitude(longitude).build();
			// 设置定位数据
			baiduMap.setMyLocationData(locData);
			// 设置模式，是否显示方向
			MyLocationConfiguration config = new MyLocationConfiguration(locationMode,
					true, null);
			// 更新地图显示
			baiduMap.setMyLocationConfigeration(config);
		}

		// 停止用户方向刷新
		@Override
		public void stop() {
			orientationListener.stop();
			super.stop();
		}

		@Override
		public void start() {
			// Restarts the heading sensor along with the location client, since stop shuts down
			// both.
			orientationListener.start();
			super.start();
		}

	}

	// 触屏状态
	private class TouchStatue extends LoactionBaseStatue {
		public TouchStatue() {
			// 设置为普通定位模式
			locationMode = LocationMode.NORMAL;
			// 设置模式，是否显示方向
			MyLocationConfiguration config = new MyLocationConfiguration(locationMode,
					true, null);
			// 更新地图显示
			baiduMap.setMyLocationConfigeration(config);
			// switchStatue(true) from here leads to LoactionStatue, which recentres the map on the
			// last fix.
			indicatorView.setBackgroundResource(R.drawable.ic_map_location);
		}

		@Override
		void switchStatue(boolean ifShowCompass) {
			if (ifShowCompass) {
				currentStatue = new LoactionStatue();
			}
		}
	}
}
