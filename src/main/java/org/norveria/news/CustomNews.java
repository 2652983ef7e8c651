/*
 * Screen for choosing which news channels the user follows. Channels flagged isCustomized in the
 * local table fill a grid, and the rest fill two lists, split by whether the name contains 学院.
 * Tapping a non-default grid entry moves it to the lists, and tapping a list row moves it back to
 * the grid. All of these edits change shared name lists that the adapters hold directly. On back
 * or home, saveChannels compares the lists with their starting snapshots and sends the added and
 * removed channel ids to the server. On success it rewrites the local flags from the server's
 * reply, and in every case it then opens NewsFrame and finishes.
 */
package org.norveria.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.norveria.api.model.ManageChannelRequestInfo;
import org.norveria.api.model.ManageChannelRequestList;
import org.norveria.api.model.NewsChannelInfoList;
import org.norveria.api.model.Status;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.news.NewsDepartmentTable;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.widget.MyGridView;
import org.norveria.frame.widget.MyListView;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.news.util.DragAdapter;
import org.norveria.news.util.NewsUtils;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

public class CustomNews extends BaseActivity {
	private MyGridView channelGrid;
	DragAdapter dragAdapter;
	ColumnAdapter columnAdapter;
	ColumnAdapterForAcademy academyAdapter;
	private MyListView columnListView;
	MyListView academyListView;
	private RelativeLayout otherAcademyLayout;
	/**
	 * Live custom list; dragAdapter holds this same object, so changes here show in the grid after
	 * a notify.
	 */
	ArrayList<String> customChannelNames;//用户自定义
	/**
	 * Custom channels as loaded at start; only loadCustomChannels adds to it, and saving compares
	 * against it.
	 */
	private ArrayList<String> originalCustomNames;
	/**
	 * Every channel currently not custom; the next two lists split it by the 学院 test and are the
	 * very lists the two list adapters hold.
	 */
	List<String> otherChannelNames = new ArrayList<String>();
	List<String> otherAcademyChannelNames = new ArrayList<String>();
	List<String> otherColumnChannelNames = new ArrayList<String>();
	/**
	 * Non-custom channels as loaded at start; moves never change it, so it marks which channels
	 * began outside the custom set.
	 */
	private List<String> allOtherChannelNames = new ArrayList<String>();
	private ManageChannelRequestList channelRequest;
	boolean academyExpanded;
	NewsChannelInfoList channelInfoList;
	private ArrayList<String> defaultChannelNames = new ArrayList<String>();
	ImageButton academyArrowButton;
	MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_custom_news);
		
		// back
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getResources().getString(R.string.title_activity_news_customized));
		progressDialog=new MyProgressDialog(this);
		progressDialog.show();
		progressDialog.setMessage("正在加载");
		// initViews must come before setupAdapters. The grid listener set in initViews notifies
		// columnAdapter and academyAdapter, and those exist only after setupAdapters runs.
		defaultChannelNames=NewsUtils.getDefaultChannelNames();
		initViews();
		setupAdapters();
}

	@SuppressLint("CutPasteId")
	private void initViews() {
		channelGrid = (MyGridView) findViewById(R.id.draggridview);
		columnListView = (MyListView) findViewById(R.id.columnListView);
		academyListView = (MyListView) findViewById(R.id.columnListViewForAcademy);
		otherAcademyLayout = (RelativeLayout) findViewById(R.id.OtherAcademyLayout);
		academyArrowButton = (ImageButton) findViewById(R.id.IsOtherAcademyImage);
		academyArrowButton.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_arrow_right));
		customChannelNames = new ArrayList<String>();
		originalCustomNames = new ArrayList<String>();
		academyExpanded = false;
		academyListView.setVisibility(View.GONE);// 设置学院频道默认为不可见
		// 加载用户自行定制的类型
		loadCustomChannels();
		// 用于向服务器提交
		channelRequest = new ManageChannelRequestList();
		channelInfoList = new NewsChannelInfoList();
		//dragAdapter代表自定义的信息
		dragAdapter = new DragAdapter(this, customChannelNames);
		channelGrid.setAdapter(dragAdapter);
		channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Default channels cannot leave the grid. Any other tapped channel is filed with
				// the same 学院 test that loadOtherChannels uses.
				if (!isDefaultChannel(position)) {
					String channelName = customChannelNames.get(position);
					customChannelNames.remove(position);
					otherChannelNames.add(channelName);
					if (channelName.contains("学院")) {
						otherAcademyChannelNames.add(channelName);
					} else {
						otherColumnChannelNames.add(channelName);
					}
					dragAdapter.notifyDataSetChanged();
					columnAdapter.notifyDataSetChanged();
					academyAdapter.notifyDataSetChanged();
				}
			}
		});
		otherAcademyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (academyExpanded) {
					academyExpanded = false;
					academyListView.setVisibility(View.GONE);
					academyArrowButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_arrow_right));
				} else {
					academyExpanded = true;
					academyListView.setVisibility(View.VISIBLE);
					academyArrowButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_arrow_down));
				}
			}
		});
	}

	/**
	 * Linear scan using exact equality; position must be a valid index into customChannelNames.
	 */
	final boolean isDefaultChannel(int position) {
		boolean isDefaultChannel = false;
		for (int i = 0; i < defaultChannelNames.size(); i++) {
			if (customChannelNames.get(position)
					.equals(defaultChannelNames.get(i))) {
				isDefaultChannel = true;
				break;
			}
		}
		return isDefaultChannel;
	}

	private void setupAdapters() {
		loadOtherChannels();
		columnAdapter = new ColumnAdapter(this, otherColumnChannelNames);
		academyAdapter = new ColumnAdapterForAcademy(this,
				otherAcademyChannelNames);
		columnListView.setAdapter(columnAdapter);
		academyListView.setAdapter(academyAdapter);
		// The dialog shown in onCreate is closed here, once both lists have been filled from the
		// database.
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			saveChannels();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is consumed. saveChannels then does the navigation and finishes the
		// screen, instead of a plain back.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			saveChannels();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fills both the live and the original custom lists; on SQLException the trace is printed and
	 * any names already added stay.
	 */
	public void loadCustomChannels() {
		try {
			Dao<NewsDepartmentTable, ?> newsDao = DBManager.getInstance()
					.getNewsHelper().getDao(NewsDepartmentTable.class);
			for (NewsDepartmentTable info : newsDao) {
				if (info.isCustomized) {
					customChannelNames.add(info.channel_name);
					originalCustomNames.add(info.channel_name);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void loadOtherChannels() {
		try {
			Dao<NewsDepartmentTable, ?> newsDao = DBManager.getInstance()
					.getNewsHelper().getDao(NewsDepartmentTable.class);
			for (NewsDepartmentTable info : newsDao) {
				if (!info.isCustomized) {
					otherChannelNames.add(info.channel_name);
					allOtherChannelNames.add(info.channel_name);
					if (info.channel_name.contains("学院")) {
						otherAcademyChannelNames.add(info.channel_name);
					} else {
						otherColumnChannelNames.add(info.channel_name);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the list edits into server actions. For example, a channel that started custom and now
	 * sits in otherChannelNames gets action "2", and one that started outside and is now custom
	 * gets "1". A channel moved out and back again gets no entry, because the move back removes it
	 * from otherChannelNames.
	 */
	public void buildChannelRequest() {
		ArrayList<ManageChannelRequestInfo> finalList = new ArrayList<ManageChannelRequestInfo>();
		ManageChannelRequestInfo newsDepartmentInfo;
		try {
			Dao<NewsDepartmentTable, ?> newsDao = DBManager.getInstance()
					.getNewsHelper().getDao(NewsDepartmentTable.class);
			// Each table row is checked in turn; the first test wins, so a row yields at most one
			// action.
			for (NewsDepartmentTable info : newsDao) {
				if (isInBothLists(originalCustomNames, otherChannelNames,
						info.channel_name)) {
					newsDepartmentInfo = new ManageChannelRequestInfo();
					newsDepartmentInfo.setChannel_id(info.channel_id);
					newsDepartmentInfo.setChannel_action("2");
					finalList.add(newsDepartmentInfo);
				} else if (isInBothLists(customChannelNames,
						allOtherChannelNames, info.channel_name)) {
					newsDepartmentInfo = new ManageChannelRequestInfo();
					newsDepartmentInfo.setChannel_id(info.channel_id);
					newsDepartmentInfo.setChannel_action("1");
					finalList.add(newsDepartmentInfo);
				}
			}
			// channel_list is set only when there is at least one change, and saveChannels treats
			// a null list as nothing to send.
			if (!finalList.isEmpty()) {
				channelRequest.setChannel_list(finalList);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An entry matches when it ends with target, not only when equal, so "AB" in a list counts for
	 * target "B". Returns true only when both lists match.
	 */
	private boolean isInBothLists(ArrayList<String> a, List<String> b,
			String target) {
		boolean isInA = false;
		boolean isInB = false;
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i).toString().endsWith(target)) {
				isInA = true;
				break;
			}
		}
		for (int i = 0; i < b.size(); i++) {
			if (b.get(i).toString().endsWith(target)) {
				isInB = true;
				break;
			}
		}
		return isInA == true && isInB == true;
	}

	/**
	 * The request is built fresh on each save, from the current state of the lists.
	 */
	public void saveChannels() {
		progressDialog.show();
		progressDialog.setMessage("正在保存");
		buildChannelRequest();
		if (channelRequest.getChannel_list() != null) {
			HttpManager.getInstance().getApi()
					.manageNews(channelRequest, new AsyncJsonApiResponseHandle(NewsChannelInfoList.class) {
								@Override
								public void onStatusWithData(Status status,
										Object data) {
									// Success needs data too; otherwise a toast is shown, and both
									// paths set result 10, open NewsFrame and finish.
									if (status == Status.SUCCESS && data != null) {
										NewsChannelInfoList channelList=(NewsChannelInfoList) data;
										Log.i("Log", channelList.toString());
										if (progressDialog.isShowing()) {
											progressDialog.cancel();
										}
										channelInfoList=channelList;
										int size=channelInfoList.getChannel_list().size();
										updateCustomizedChannels(size);
										Intent i = new Intent();
										setResult(10, i);
										i.setClass(CustomNews.this, NewsFrame.class);
										startActivity(i);
										finish();
									} else {
										if (progressDialog.isShowing()) {
											progressDialog.cancel();
										}
										Toast.makeText(CustomNews.this, "管理新闻频道失败，请重试",
												Toast.LENGTH_SHORT).show();
										Intent i = new Intent();
										setResult(10, i);
										i.setClass(CustomNews.this, NewsFrame.class);
										startActivity(i);
										finish();
									}
								}
					});
		} else {
			// No change was found, so NewsFrame opens without a server call.
			Intent i = new Intent();
			i.setClass(this, NewsFrame.class);
			startActivity(i);
			finish();
		}
	}

	/**
	 * size must not exceed the length of channelInfoList's channel list, which is read for each
	 * index. The method first clears every custom flag, then sets it again for rows whose id is in
	 * the server's reply. In the end the local custom set follows the reply, not the edited lists.
	 */
	public void updateCustomizedChannels(int size) {
		try {
			Dao<NewsDepartmentTable, ?> newsDao = DBManager.getInstance()
					.getNewsHelper().getDao(NewsDepartmentTable.class);

			for (NewsDepartmentTable info : newsDao) {
				if (info.isCustomized) {
					info.isCustomized = false;
					newsDao.createOrUpdate(info);
				}
			}
			for (int i = 0; i < size; i++) {
				// A new iterator is opened for each returned id. It is closed in finally, so the
				// database cursor is released on break or on an exception.
				CloseableIterator<NewsDepartmentTable> iterator = newsDao.iterator();
				try {
					while (iterator.hasNext()) {
						NewsDepartmentTable info = iterator.next();
						// Only the first matching row that is still unflagged is updated; the
						// break then ends the scan for this id.
						if (info.channel_id == channelInfoList.getChannel_list().get(i).getChannel_id()) {
							if (info.isCustomized == false) {
								info.isCustomized = true;
								newsDao.createOrUpdate(info);
								break;
							}
						}
					}
				} finally {
					iterator.closeQuietly();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows for non-custom 学院 channels; channelNames is otherAcademyChannelNames itself, so a click
	 * edits the activity's state.
	 */
	class ColumnAdapterForAcademy extends BaseAdapter {
		List<String> channelNames;
		private LayoutInflater inflater;

		public ColumnAdapterForAcademy(Context context, List<String> list) {
			channelNames = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return channelNames.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")  
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.news_custom_column_academy_item, null);
			}
			// The holder is rebuilt and the views found again on every call. convertView is
			// reused, but the holder is not stored on it.
			ViewHolder holder = new ViewHolder();
			holder.nameLayout = (RelativeLayout) convertView
					.findViewById(R.id.columnNameLayout);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.columnName);
			holder.pressedView = (ImageView) convertView
					.findViewById(R.id.column_pressed);
			holder.nameView.setText(channelNames.get(position));
			holder.nameLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The name is read before remove(position); removing it first would shift the
					// list and read the wrong entry. position is fixed when the row is bound and
					// is refreshed when notify binds the rows again.
					customChannelNames.add(channelNames.get(position));
					otherChannelNames.remove(channelNames.get(position));
					channelNames.remove(position);
					dragAdapter.notifyDataSetChanged();
					academyAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		public class ViewHolder {
			RelativeLayout nameLayout;
			TextView nameView;
			ImageView pressedView;
		}
	}

	/**
	 * Same behaviour as ColumnAdapterForAcademy, but for channels without 学院, using its own row
	 * layout and otherColumnChannelNames.
	 */
	class ColumnAdapter extends BaseAdapter {
		List<String> channelNames;
		private LayoutInflater inflater;

		public ColumnAdapter(Context context, List<String> list) {
			channelNames = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return channelNames.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")  
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.news_custom_column_item, null);
			}
			ViewHolder holder = new ViewHolder();
			holder.nameLayout = (RelativeLayout) convertView
					.findViewById(R.id.columnNameLayout);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.columnName);
			holder.pressedView = (ImageView) convertView
					.findViewById(R.id.column_pressed);
			holder.nameView.setText(channelNames.get(position));
			holder.nameLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The name is added to the grid and removed by value from otherChannelNames,
					// then removed by index here, which keeps the three lists in agreement.
					customChannelNames.add(channelNames.get(position));
					otherChannelNames.remove(channelNames.get(position));
					channelNames.remove(position);
					dragAdapter.notifyDataSetChanged();
					columnAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		public class ViewHolder {
			RelativeLayout nameLayout;
			TextView nameView;
			ImageView pressedView;
		}
	}
}
