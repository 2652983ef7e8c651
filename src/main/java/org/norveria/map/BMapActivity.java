/*
 * Map screen built on the Baidu map SDK. onCreate initializes the SDK, configures the map view and
 * zoom range, resets the camera and registers this activity for touch, click, status and marker
 * events. MarkerManager owns the markers and LoactionContext the location following. A marker tap
 * shows a name-and-distance window, and for markers with a positive id also a detail panel that
 * takes the location button's place; a map tap clears both. The action bar search takes
 * suggestions from MarkerManager and moves the camera to the submitted place, and the lifecycle
 * methods forward to the map view and switch my-location on and off.
 */
package org.norveria.map;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mobstat.StatService;

import java.text.DecimalFormat;

import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.share.Share;
import org.norveria.util.NetworkHelper;

/**
 * 地图主界面
 * 
 */
public class BMapActivity extends BaseActivity implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener, SearchView.OnSuggestionListener,
		View.OnClickListener, BaiduMap.OnMapClickListener, BaiduMap.OnMapStatusChangeListener,
		BaiduMap.OnMapTouchListener, BaiduMap.OnMarkerClickListener {

	/**
	 * onCreate uses these fields right after setContentView, so they must already be bound by
	 * then.
	 */
	@Bind(value = R.id.bmap_view)
	MapView mapView;
	@Bind(value = R.id.locat_mode)
	ImageView locationButton;
	@Bind(value = R.id.id_marker_info)
	RelativeLayout markerInfoLayout;
	
	public BaiduMap baiduMap;
	
	private LoactionContext locationContext;//地图定位处理类
	
	public MarkerManager markerManager;//显示标注

	private SearchView searchView;
	
	private QuerySuggestionsAdapter suggestionsAdapter;
	
	private ImageView infoImage;
	private TextView infoName, infoDistance, infoNote;

	private int mapType = 0;//0 为卫星地图，1 为普通地图
	/**
	 * Zoom is clamped to 15 to 19, so the initial 0 never equals a real zoom, and the first
	 * onMapStatusChangeStart always updates marker visibility.
	 */
	private float lastZoom;//上一次缩放级别
	/**
	 * The four panel views are looked up once, on the first showMarkerInfo call, and then reused.
	 */
	private boolean infoBound = false; //是否设置了控件
	private boolean heatMapEnabled = false; //是否显示热力图

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK has to be initialized before the layout holding the MapView is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.map_view);
		
		mapView.showZoomControls(false);
		mapView.showScaleControl(false);
		
		locationButton.setBackgroundResource(R.drawable.ic_map_follow);
		
		baiduMap = mapView.getMap();
		// With 15 as the minimum, the lowest visibility bucket in onMapStatusChangeStart only
		// covers zooms from 15 up to 16.
		baiduMap.setMaxAndMinZoomLevel(19.0f, 15.0f);
		baiduMap.setMapType(baiduMap.MAP_TYPE_SATELLITE);
		locationContext = new LoactionContext(baiduMap, locationButton, BMapActivity.this);
		
		resetMapStatus(); //重置显示范围
		
		baiduMap.setOnMapTouchListener(this);
		baiduMap.setOnMapClickListener(this);
		baiduMap.setOnMapStatusChangeListener(this);
		baiduMap.setOnMarkerClickListener(this);
		
		locationButton.setOnClickListener(this);
		
		markerManager = new MarkerManager(this, baiduMap);
				
		// The network checks only show a toast; the map is set up either way.
		if (!NetworkHelper.isAnyNetworkConnected(BMapActivity.this)) {
			Toast.makeText(BMapActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
		}else if (!NetworkHelper.isWifiConnected(BMapActivity.this)) {
			Toast.makeText(BMapActivity.this, R.string.map_network_tip, Toast.LENGTH_SHORT).show();
		}
				
	}
	
	/**
	 * 重置地图显示范围至校园内
	 */
	private void resetMapStatus(){
		// Starts from the current status and overrides tilt, rotation, centre and zoom; the zoom
		// of about 16.63 falls in visibility bucket 1.
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder(baiduMap.getMapStatus()).
				overlook(0).
				rotate(272).  //旋转272度
				target(new LatLng(31.540706, 104.702016)).//目标中心点  
				zoom(16.632801f).  
				build());
		baiduMap.setMapStatus(statusUpdate); 
	}
	
		
	/**
	 * 点击标注时
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		
		// Any earlier window or panel is cleared first, so only the tapped marker's details stay
		// on screen.
		baiduMap.hideInfoWindow();
		markerInfoLayout.setVisibility(View.GONE);
		locationButton.setVisibility(View.VISIBLE);
		
		// The "info" array holds the name at 0, a numeric id at 1, a note flag at 2 and the note
		// text at 3, which showMarkerInfo reads.
		String[] showInfo = marker.getExtraInfo().getStringArray("info");
		String placeName  = showInfo[0];
		double distance = DistanceUtil.getDistance(marker.getPosition(), LoactionContext.getLastLocation());
		// "#.00" always gives two decimals and drops a leading zero: 0.5 becomes ".50" and 1234.5
		// becomes "1234.50".
		String distanceText = new DecimalFormat("#.00").format(distance);
		String infoId = showInfo[1];
		String hasNote = showInfo[2];
		
		// Only markers with a positive id get the detail panel; id 0 or below gets at most the
		// floating window.
		if (Integer.parseInt(infoId) > 0) {
			markerInfoLayout.setVisibility(View.VISIBLE);			
			showMarkerInfo(marker, showInfo);
		}
		//建弹出的view
		if (hasNote.equals("1")) {
			
			if (Integer.parseInt(infoId) > 0) {
				markerInfoLayout.setVisibility(View.VISIBLE);
				showMarkerInfo(marker, showInfo);
			}
			
			TextView textView = new TextView(getApplicationContext());
			textView.setBackgroundResource(R.drawable.ic_map_location_tips_bg);  
			textView.setText(placeName +"（距离为："+ distanceText +"米)");  
			//建弹出的信息窗  
			InfoWindow infoWindow = new InfoWindow(textView, marker.getPosition(), -47);  
			//显示信息窗  
			baiduMap.showInfoWindow(infoWindow);
		}
		
		return false;
	}

	private void showMarkerInfo(Marker marker, String[] info){
		
		// The panel and the location button are not shown together; onMapClick and
		// onQueryTextSubmit bring the button back.
		locationButton.setVisibility(View.GONE);
		
		double distance = DistanceUtil.getDistance(marker.getPosition(), LoactionContext.getLastLocation());
		String distanceText = new DecimalFormat("#.00").format(distance);
		// The id is 1-based and ImageResource is 0-based, hence imageId - 1. An index out of range
		// is caught below, and the panel then shows no image.
		int imageId  = Integer.parseInt(info[1]);
		String note = info[3];
		
		if (!infoBound) {
			infoImage = (ImageView) markerInfoLayout.findViewById(R.id.info_img);
			infoName = (TextView) markerInfoLayout.findViewById(R.id.info_name);
			infoDistance = (TextView) markerInfoLayout.findViewById(R.id.info_distance);
			infoNote = (TextView) markerInfoLayout.findViewById(R.id.info_note);
			infoBound = true;
		}
		
		try {
			ImageResource resource = new ImageResource();
			infoImage.setImageResource(resource.getDrawableId(imageId - 1));
		} catch (Exception e) {
			e.printStackTrace();
			infoImage.setImageDrawable(null);
		}
		infoNote.setText(note);
		infoDistance.setText("距离为："+ distanceText +"米");
		infoName.setText(info[0]);
	}
	

	/**
	 * 地图触摸监听
	 */
	@Override
	public void onTouch(MotionEvent motionEvent) {
		//当地图被移动、放大、缩小时，停止定位
		if (motionEvent.getAction() == MotionEvent.ACTION_MOVE 
				|| motionEvent.getAction() == MotionEvent.ACTION_UP) {
			locationContext.switchStatue(false);
		}
	}


	/**
	 * 点击地图时
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		//清除信息
		baiduMap.hideInfoWindow();			
		locationButton.setVisibility(View.VISIBLE);
		markerInfoLayout.setVisibility(View.GONE);

		// Prints the tapped coordinates to standard output.
		System.out.println(latLng.latitude);
		System.out.println(latLng.longitude);
	}


	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		
		return false;
	}


	/**
	 * 地图状态变化时
	 */
	@Override
	public void onMapStatusChange(MapStatus mapStatus) {
	}


	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		
	}

	/**
	 * 地图状态变化开始时
	 */
	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {
		
		// The zoom is compared with the last start event, so a pan or rotation at the same zoom
		// leaves markers alone. For example, 17.3 falls in bucket 2 and 17.6 in bucket 3.
		if (lastZoom != mapStatus.zoom) {//正在缩放
			if (mapStatus.zoom < 16.0f) {
				markerManager.updateVisibilityByZoom(0);
			} else if (mapStatus.zoom >= 16.0f && mapStatus.zoom < 17.0f) {  
		        markerManager.updateVisibilityByZoom(1);  
		    } else if (mapStatus.zoom >= 17.0f && mapStatus.zoom < 17.5557) {
		        markerManager.updateVisibilityByZoom(2);
		    } else if (mapStatus.zoom >= 17.5557){
				markerManager.updateVisibilityByZoom(3);
			}
		}
		lastZoom = mapStatus.zoom;
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.locat_mode:
			// Tapping the location button turns following back on after onTouch has switched it
			// off.
			locationContext.switchStatue(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 创建右上角菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_map, menu);

		// Configure the search info and add any event listeners
		@SuppressWarnings("static-access")
		MenuItem searchItem = menu.findItem(R.id.action_search);
		
		// searchView exists only after the menu is built; every search callback below comes from
		// it.
		searchView = (SearchView) searchItem.getActionView();
		searchView.setQueryHint(getResources().getString(R.string.search));
		searchView.setOnQueryTextListener(this);
		searchView.setOnSuggestionListener(this);	
		searchView.setOnCloseListener(this);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * 选择菜单项
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_more:
			// The labels offer the opposite of the current state: with the normal map shown
			// (mapType 1), the item reads 卫星地图.
			if (mapType == 1) {
				item.getSubMenu().findItem(R.id.id_menu_map_type).setTitle("卫星地图");
			} else {
				item.getSubMenu().findItem(R.id.id_menu_map_type).setTitle("普通地图");
			}
			if (!heatMapEnabled) {
				item.getSubMenu().findItem(R.id.id_menu_map_heatmap).setTitle("开启热力图");
			}else{
				item.getSubMenu().findItem(R.id.id_menu_map_heatmap).setTitle("关闭热力图");
			}
			break;
		case R.id.id_menu_map_type:
			if (mapType == 0) {
				baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				// clear removes every overlay, so the markers are reloaded for the new map type
				// before mapType is flipped.
				baiduMap.clear();
				markerManager.reload(true);
				mapType = 1;
			}else if (mapType == 1) {
				baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				baiduMap.clear();
				markerManager.reload(false);
				mapType = 0;
			}
			break;
		case R.id.id_menu_map_heatmap:
			if (!heatMapEnabled) {
				baiduMap.setBaiduHeatMapEnabled(true);
				heatMapEnabled = true;
			}else {
				baiduMap.setBaiduHeatMapEnabled(false);
				heatMapEnabled = false;
			}
			break;
		case R.id.id_menu_share:
			// The snapshot is delivered asynchronously, so sharing happens only inside the
			// callback.
			baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
				@Override
				public void onSnapshotReady(Bitmap bitmap) {
					
					new Share(BMapActivity.this)
							.shareWithImage(
									"我正在使用i校园地图，小伙伴们快来试试吧！",
									bitmap);
				}
			});			
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * 搜索相关
	 */
	@Override
	public boolean onQueryTextChange(String newQuery) {

		// The adapter is created on the first keystroke with the action bar's themed context;
		// later keystrokes only swap its cursor.
		if (suggestionsAdapter == null) {

			// Create a cursor adapter for the search suggestions

			suggestionsAdapter = new QuerySuggestionsAdapter(getSupportActionBar()
					.getThemedContext(), markerManager.search(newQuery));
			searchView.setSuggestionsAdapter(suggestionsAdapter);
		} else {

			// Update cursor (suggestions) based on new query
			suggestionsAdapter.changeCursor(markerManager.search(newQuery));
			suggestionsAdapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		
		baiduMap = mapView.getMap();
		// searchAndShow returns the found point, or null when nothing matches, in which case a
		// toast appears instead of a camera move.
		LatLng foundPoint = markerManager.searchAndShow(query, LoactionContext.getLastLocation(), baiduMap);
		
		if (foundPoint != null){
			
	        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(foundPoint);
	        baiduMap.animateMapStatus(u);
		} else {
	        Toast.makeText(BMapActivity.this, R.string.map_search_error, Toast.LENGTH_LONG).show();
		}
		
		markerInfoLayout.setVisibility(View.GONE);
		locationButton.setVisibility(View.VISIBLE);
		baiduMap.hideInfoWindow();			
		return true;
	}

	@Override
	public boolean onSuggestionClick(int position) {
		
		Cursor cursor = (Cursor) suggestionsAdapter.getItem(position);
		String text = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));//取得指定位置的指定名称的数据信息
		// Passing true submits the query, which runs onQueryTextSubmit with the suggestion's text.
		searchView.setQuery(text, true);
		baiduMap.hideInfoWindow();
		return false;
	}
	
	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}
	
	@Override
	public boolean onClose() {
		markerManager.clearSelected();
		baiduMap.hideInfoWindow();
		return false;
	}


	@Override
	protected void onStart() {
		super.onStart();
		// onStart and onStop are paired: each switches my-location and sends a matching
		// action_start or action_stop broadcast.
		baiduMap.setMyLocationEnabled(true);
		sendBroadcast(new Intent("action_start")); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs these lifecycle calls forwarded, and StatService needs its onResume and
		// onPause calls paired the same way.
		mapView.onResume();
		StatService.onResume(this);
    }
	@Override  
    protected void onPause() {
        super.onPause();  
        mapView.onPause();
        StatService.onPause(this);
    }
    @Override
    protected void onStop() {
    	super.onStop();
    	baiduMap.setMyLocationEnabled(false);
		sendBroadcast(new Intent("action_stop")); 
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location receiver is unregistered before the map view it updates is destroyed.
		locationContext.unregisterReceiver();
		mapView.onDestroy();
	}
}
