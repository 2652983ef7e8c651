/*
 * Shows news channels as swipeable tabs, with one NewsFragment for each NewsDepartmentTable row
 * flagged isCustomized. On the first resume, or after a result code of 10, loadData takes one of
 * two paths. If no channels are customized yet, it logs in, fetches the user's channel list and
 * marks matching rows before it builds the tabs. Otherwise it builds the tabs from local rows at
 * once and logs in again in the background. Each tab build also sends the subscribed channel ids
 * to JPush as tags, and a static handler shows or hides the tip bar by message code.
 */
package org.norveria.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.norveria.api.Api;
import org.norveria.api.model.ManageChannelRequestList;
import org.norveria.api.model.NewsChannelInfoList;
import org.norveria.api.model.Status;
import org.norveria.api.model.UserInfo;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.database.news.NewsDepartmentTable;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.service.ISwustFrameService;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.news.adapter.TabPagerAdapter;
import org.norveria.news.util.NewsUtils;
import com.astuetz.PagerSlidingTabStrip;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

/**
 * The anonymous Handler built in onCreate keeps a reference to this activity, and the lint warning
 * about that is suppressed here.
 */
@SuppressLint("HandlerLeak")
public class NewsFrame extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Used only by the JPush tag callback logs in setupTabs.
     */
    private static final String TAG = "JPush";

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private MyProgressDialog progressDialog;
	private List<Fragment> fragments;
	private List<String> channelTitles;
	/**
	 * Set only by onActivityResult when the result code is 10; together with firstResume it
	 * decides whether onResume calls loadData.
	 */
	private boolean needsReload = false;
	/**
	 * True from onCreate until the first onResume has called loadData, so the first showing always
	 * loads channels.
	 */
	private boolean firstResume = false;
	/**
	 * Saved in onStop and passed to setCurrentItem when setupTabs installs a new adapter, so a
	 * rebuild returns to the same tab.
	 */
	private int currentTab = 0;

	/**
	 * Static and overwritten with this activity on each onCreate.
	 */
	public static Context appContext;
	public RelativeLayout tipsLayout;
	TextView tipsText;
	/**
	 * Static and replaced on each onCreate. Its message codes are 0 for the network error tip, 1
	 * to hide the tip, 2 for the system busy tip, and 3 to set channelsReady.
	 */
	public static Handler handler;
	/**
	 * Built from the user's college in fetchChannelList when the server returns no channel data,
	 * then sent by requestManagedChannels.
	 */
	ManageChannelRequestList channelRequest;
	boolean channelsReady = false;

    /**
     * Holds channel ids as strings and is rebuilt on every setupTabs call.
     */
    private Set<String> subscribedTags = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_frame);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getResources().getString(R.string.app_name_news));
		viewPager = (ViewPager) findViewById(R.id.inews_frame_viewPager);

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.inews_frame_tabstrip);
		tipsLayout = (RelativeLayout) findViewById(R.id.accident_tips_item);
		tipsText = (TextView) findViewById(R.id.tips_item_text);
		tipsLayout.setVisibility(View.GONE);// 默认隐藏显示警告

		progressDialog = new MyProgressDialog(this);
		// Stays open until setupTabs runs or a login or channel-list call fails, and each of those
		// cancels it.
		progressDialog.show();
		progressDialog.setMessage("正在获取新闻频道…");

		needsReload = false;
		firstResume = true;
		appContext = this;
		currentTab = 0;

		// Created on the UI thread with no Looper argument, so handleMessage runs on the main
		// thread and can touch the tip views directly.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {// 网络错误
					tipsText.setText(R.string.network_error);
					tipsLayout.setVisibility(View.VISIBLE);
				} else if (msg.what == 1) {// 隐藏错误
					tipsLayout.setVisibility(View.GONE);
				} else if (msg.what == 2) {// 系统繁忙
					tipsText.setText(R.string.system_busy);
					tipsLayout.setVisibility(View.VISIBLE);
				} else if (msg.what == 3) {
					channelsReady = true;
				}
			}
		};
	}

	/**
	 * On the customized path, tabs come from local flags right away, and relogin does not wait for
	 * or change them.
	 */
	private void loadData() {
		if (!NewsUtils.hasCustomized())
			login();
		else {
			setupTabs();
			relogin();
		}
	}

	/**
	 * Expects at least one UserInfoDB row and uses the credentials of the first one. Any status
	 * other than SUCCESS closes the dialog and shows the busy tip.
	 */
	final void login() {
		try {
			UserInfoDB user = DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class).queryForAll().get(0);
			HttpManager.getInstance().getApi().login(user.user_stu_id, user.user_password, 1, 
					new AsyncJsonApiResponseHandle(UserInfo.class) {
				@Override
				public void onStatusWithData(Status status, Object data) {

					// The login response data is not read; a successful login only moves on to
					// fetchChannelList.
					if (status == Status.SUCCESS)// 成功登录
						fetchChannelList();
					else {
						if (progressDialog.isShowing())
							progressDialog.cancel();
						handler.sendEmptyMessage(2);
					}
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs channelRequest to be set first, which fetchChannelList does just before calling this.
	 * The response is only logged and no local rows change.
	 */
	final void requestManagedChannels() {
		HttpManager.getInstance().getApi()
				.manageNews(channelRequest, new AsyncJsonApiResponseHandle(NewsChannelInfoList.class) {
					@Override
					public void onStatusWithData(Status status, Object data) {
						if (status == Status.SUCCESS) {
							NewsChannelInfoList channelList = (NewsChannelInfoList) data;
							Log.i("Log", channelList.toString());

						} else
							Log.e("Log", "manage channels failed: " + status);
					}
				});
	}

	/**
	 * Makes the same login call as login(), but a failure is only logged. The tabs already exist,
	 * so no tip is shown and the dialog is not touched.
	 */
	final void relogin() {
		try {
			UserInfoDB user = DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class).queryForAll().get(0);
			HttpManager.getInstance().getApi().login(user.user_stu_id, user.user_password, 1, 
					new AsyncJsonApiResponseHandle(UserInfo.class) {
				@Override
				public void onStatusWithData(Status status, Object data) {

					if (status == Status.SUCCESS) // 成功登录
						;
					else
						Log.e("Log", "relogin failed: " + status);
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	final void fetchChannelList() {
		final Api api = HttpManager.getInstance().getApi();
		try {
			final UserInfoDB user = DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class).queryForAll().get(0);
			api.getChannelList(user.user_stu_id, new AsyncJsonApiResponseHandle(NewsChannelInfoList.class) {
				@Override
				public void onStatusWithData(Status status, Object data) {
					if (status == Status.SUCCESS) {
						// Non-null data means the server holds a channel list for this user. With
						// null data, the tabs are built from the current local flags before the
						// manage request goes out.
						if (data != null) { // 有用户自定义新闻
							NewsChannelInfoList channelList = (NewsChannelInfoList) data;
							Log.i("Log", channelList.toString());
							int channelSize = channelList.getChannel_list().size();
							markSubscribed(channelList, channelSize);
						} else {
							channelRequest = NewsUtils.buildManageRequest(user.user_college);
							setupTabs();
							requestManagedChannels();
						}
					} else {
						if (progressDialog.isShowing())
							progressDialog.cancel();
						handler.sendEmptyMessage(2);
					}
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each server channel, the rows are scanned for the first one with that channel_id that is
	 * not yet customized; it is flagged, saved, and the scan stops. For example, server ids [1, 7]
	 * set row 1 as customized and default, and row 7 as customized only.
	 */
	final void markSubscribed(final NewsChannelInfoList channelList, int channelSize) {
		try {
			Dao<NewsDepartmentTable, ?> dao = DBManager.getInstance().getNewsHelper()
					.getDao(NewsDepartmentTable.class);
			for (int i = 0; i < channelSize; i++) // 上一个FOR循环为取出单独的跟新学院信息
				for (NewsDepartmentTable u : dao) {// 第二个FOR循环为取出引用查询单个学院内容
					// Rows that are already customized are skipped, so a second call with the same
					// list changes nothing.
					if (u.channel_id != channelList.getChannel_list().get(i).getChannel_id() || u.isCustomized)
						continue;
					else {
						u.isCustomized = true;
						if (u.channel_id == 1 || u.channel_id == 4)// 频道1和4为默认订阅
							u.isDefaultCustomized = true;

						dao.createOrUpdate(u);
						// The break leaves the Dao's for-each iterator unfinished, so it is closed
						// here to release its database cursor.
						dao.closeLastIterator();
						break;
					}
				}
		} catch (SQLException | IOException e) {
			e.printStackTrace();
		}
		
		// Runs even when the update threw, so the tabs reflect whatever flags were saved before
		// the failure.
		setupTabs();
	}
	
	/**
	 * Tab order follows the Dao iteration order of rows flagged isCustomized. New fragment and
	 * title lists are created on each call and handed to a new TabPagerAdapter.
	 */
	final void setupTabs() {
		if (progressDialog.isShowing())
			progressDialog.cancel();// 关闭Dialog
		try {
			fragments = new ArrayList<Fragment>();
			channelTitles = new ArrayList<String>();
			Dao<NewsDepartmentTable, ?> dao = DBManager.getInstance().getNewsHelper()
					.getDao(NewsDepartmentTable.class);
			// Cleared so that ids from an earlier build that are no longer customized are not sent
			// again.
			subscribedTags.clear();
			for (NewsDepartmentTable u : dao) {
				if (u.isCustomized) {
					Fragment fragment = new NewsFragment();
					Bundle bundle = new Bundle();
					bundle.putString("arg", u.channel_name);
					bundle.putInt("id", u.channel_id);
					channelTitles.add(u.channel_name);
					fragment.setArguments(bundle);
					fragments.add(fragment);
					Log.v("已订阅的学院", "" + u.channel_id);
                    subscribedTags.add(String.valueOf(u.channel_id));
				}
			}

        /*设置标签*/
            JPushInterface.setTags(getApplicationContext(), subscribedTags, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    switch (i){
                        case 0:
                            Log.i(TAG,"设置成功");
                            break;
                        default:
                            Log.e(TAG,"设置失败 Failed with errorCode = " +i);
                    }
                }
            });

			viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, channelTitles));
			// Keeps two pages on each side of the current one alive.
			viewPager.setOffscreenPageLimit(2);
			// If the rebuilt list has fewer tabs than before, ViewPager clamps the saved index
			// into range.
			viewPager.setCurrentItem(currentTab);
			tabStrip.setViewPager(viewPager);
			tabStrip.setOnPageChangeListener(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the server's channel count for "defaultNumber" with the local row count. For
	 * example, 12 server channels against 10 rows swaps the menu icon and starts the update
	 * service, while equal counts change nothing.
	 */
	final void updateMenuIcon(final Menu menu) {
		HttpManager.getInstance().getApi().getChannelList("defaultNumber", 
				new AsyncJsonApiResponseHandle(NewsChannelInfoList.class) {
			@Override
			public void onStatusWithData(Status status, Object data) {
				if (status == Status.SUCCESS && data != null) {
					NewsChannelInfoList channelList = (NewsChannelInfoList) data;
					Log.i("Log", channelList.toString());
					int channelSize = channelList.getChannel_list().size();
					try {
						long count = DBManager.getInstance().getNewsHelper()
								.getDao(NewsDepartmentTable.class).countOf();
						if (count < channelSize) {// 服务器学院数量大于客户端学院数量
							menu.findItem(R.id.action_more).setIcon(R.drawable.ic_news_menu_add_new);
							Intent intent = new Intent("org.norveria.action.UPDATE_NEWS_CHANNEL");
							intent.setClass(NewsFrame.this, ISwustFrameService.class);
							startService(intent);// 启动更新订阅频道信息服务
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else
					Log.e("Log", "channel count request failed: " + status);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("Log", "===========onActivityResult===========");
		
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code clears the flag, so the next onResume does not reload.
		if (10 == resultCode)
			needsReload = true;
		else
			needsReload = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each menu preparation starts a network request, and the icon changes later when the
		// response arrives.
		updateMenuIcon(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_news, menu);
		return true;
	}

	@Override
	protected void onResume() {
		// The offline tip is made visible without setting tipsText, so it shows whatever text that
		// view already holds.
		if (needsReload || firstResume) {
			loadData();
			firstResume = false;
			if (!NetworkHelper.isAnyNetworkConnected(this)) {
				tipsLayout.setVisibility(View.VISIBLE);
			} else {
				tipsLayout.setVisibility(View.GONE);// 默认隐藏显示警告
			}
		}
		Log.i("Log", "===========onResume===========");
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		Log.i("Log", "===========onPause===========");
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Saved before the activity stops so a later setupTabs can restore the position.
		currentTab = viewPager.getCurrentItem();
		
		Log.i("Log", "===========onStop===========");
		
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		if (item.getItemId() == R.id.action_more) {

			Intent intent = new Intent();
			intent.setClass(this, CustomNews.class);
			startActivityForResult(intent, 0);
			// This activity finishes right after starting CustomNews for a result.
			finish();

			consumed = true;
		} else
			consumed = super.onOptionsItemSelected(item);
		return consumed;
	}

	/**
	 * These callbacks are left empty; setupTabs registers this activity as the tab strip's page
	 * listener.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {

	}

}
