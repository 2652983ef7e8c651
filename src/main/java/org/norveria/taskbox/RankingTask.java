/*
 * Shows one task, chosen by the intent's "id" extra (1, 3 or 4), with its description and reward
 * from the local task table and a ranking fetched from the server. The user can flip between the
 * guide text and the ranking, with an animated overlay. onCreate must run initViews before
 * setupTaskMode, because the mode setup writes into the views and prefs that initViews looks up;
 * loadRanking then fills the list asynchronously. panelState is shared by readShownFlag and
 * togglePanel to decide which panel shows. The complete button either reports a sign-in or opens
 * the ads created for the task, and the ad managers are tied into stop, destroy and back handling.
 */
package org.norveria.taskbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evrorio.android.os.OffersManager;
import net.evrorio.android.st.SpotManager;
import net.evrorio.android.video.VideoAdManager;

import org.norveria.api.model.Status;
import org.norveria.api.model.TaskRankList;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.database.taskbox.TaskDB;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.taskbox.adapter.ButtonPointView;
import org.norveria.taskbox.adapter.RankListAdapter;
import org.norveria.taskbox.util.TaskBoxUtil;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.norveria.youmi.YoumiNormalAds;
import org.norveria.youmi.YoumiOffersAds;

/**
 * It is the task ranking detail for every task
 *
 */
@SuppressLint({ "InflateParams", "ResourceAsColor" })
public class RankingTask extends BaseActivity implements View.OnClickListener {
	private Button completeButton; 
	private TextView typeView;
	private TextView rewardView;
	private String taskDescription;
	private String taskReward;
	private SharedPreferences prefs;
	Button changeInfoButton;
	TextView titleView;
	TextView descriptionView;
	ListView rankingList;
	RankListAdapter rankAdapter;
	List<Map<String, Object>> rankData;
	// Task id passed in by the intent
	int taskId;
    //	0 means the rank board is shown
	int panelState = 0;

    // Animations for button icon
	TranslateAnimation upAnimation;
	TranslateAnimation downAnimation;

	// View show display animation && button icon color
	ButtonPointView lightPointView;
	ButtonPointView darkPointView;

	// Offers Ads
	private YoumiOffersAds offersAds;
	
	// Normal Ads
	private YoumiNormalAds normalAds;

	// Get taskbox main object
	private TaskBoxMain taskBoxMain;

	// DB to get nickname and signature of the user
	Dao<UserInfoDB, Integer> userDao;
	UserInfoDB userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taskbox_info);
        //Show the back Arrow
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Intent intent = this.getIntent();
		taskId = intent.getIntExtra("id", -1);
		initViews();
		setupTaskMode(taskId);
		loadRanking(taskId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Get button info for ButtonPointView class at the end of onResume
		changeInfoButton.post(new Runnable() {
			@Override
			public void run() {

				// Get button info for ButtonPointView class
				int[] startLoc = new int[2];
				// This runs from a post on the button, after layout, so its position is known.
				// getLocationInWindow overwrites the screen location held in the same array.
				changeInfoButton.getLocationOnScreen(startLoc);
				changeInfoButton.getLocationInWindow(startLoc);
				// Init view show display animation && button icon color
				RelativeLayout taskboxLayout = (RelativeLayout) findViewById(R.id.taskbox_info_layout);
				// onResume runs on every return to the activity, so the previous pair of overlays
				// is removed before new ones are added, which keeps them from stacking.
				if (lightPointView != null) {
					taskboxLayout.removeView(lightPointView);
					taskboxLayout.removeView(darkPointView);
				}
				lightPointView = new ButtonPointView(RankingTask.this, startLoc, 0xffffffff, 400, 300, 1);
				darkPointView = new ButtonPointView(RankingTask.this, startLoc, 0xffcfd8dc, 400, 300, 1);
				taskboxLayout.addView(lightPointView);
				taskboxLayout.addView(darkPointView);
			}
		});
		// Make animations for information button icon
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 500 ms after resuming: the info button rises for upAnimation's 300 ms, then
				// drops back with downAnimation's bounce.
				changeInfoButton.startAnimation(upAnimation);
				changeInfoButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						changeInfoButton.startAnimation(downAnimation);
					}
				}, upAnimation.getDuration());
			}
		}, 500);
	}

	/**
	 * Init views
	 */
	private void initViews() {
		taskBoxMain = new TaskBoxMain();
		prefs = this.getSharedPreferences(TaskBoxUtil.PREF_FILE,
				Context.MODE_PRIVATE);
		completeButton = (Button) findViewById(R.id.task_complete);
		changeInfoButton = (Button) findViewById(R.id.change_information);
		titleView = (TextView) findViewById(R.id.information_title);
		descriptionView = (TextView) findViewById(R.id.task_description);
		typeView = (TextView) findViewById(R.id.task_type);
		rewardView = (TextView) findViewById(R.id.task_reward);
		loadTaskInfo();
		descriptionView.setText(taskDescription);
		rewardView.setText(taskReward);
		rankingList = (ListView) findViewById(R.id.task_ranking_list);
		rankingList.setClickable(false);
		completeButton.setOnClickListener(this);
		changeInfoButton.setOnClickListener(this);
		initAnimations();
	}
    
	/**
	 * Setup task Ranking Information
	 */
	private void setupTaskMode(int taskId) {
		// Each known id sets the title, button text and type, then reads the shown flag before
		// writing 1. Only the first visit for a task therefore opens on the guide; later visits
		// open on the ranking. Other ids leave panelState at 0 and create no ads.
		if (taskId == 3) {
			setTitle("看视频赢i币");
			// Init normal ads
			normalAds = new YoumiNormalAds(this);
			completeButton.setText("做任务");
			typeView.setText("活动任务");
			readShownFlag("show_videoads_rank");
			Editor editor = prefs.edit();
			editor.putInt("show_videoads_rank", 1);
			editor.commit();
		} else if (taskId == 4) {
			setTitle("玩应用赢i币");
			// Overrides the reward text that initViews set from the task table.
			rewardView.setText("奖励详情见应用列表");
			// Init offers ads
			offersAds = new YoumiOffersAds(this);
			completeButton.setText("做任务");
			typeView.setText("活动任务");
			readShownFlag("show_adswall_rank");
			Editor editor = prefs.edit();
			editor.putInt("show_adswall_rank", 1);
			editor.commit();
		} else if (taskId == 1) {
			setTitle("盖早操章");
			completeButton.setText("签到");
			typeView.setText("每日任务");
			readShownFlag("show_daysign_rank");
			Editor editor = prefs.edit();
			editor.putInt("show_daysign_rank", 1);
			editor.commit();
		}
		// Passing true swaps panels without the overlay animation; it has to, because the
		// ButtonPointViews are only built later, in onResume.
		togglePanel(true);
	}

	/**
	 * Init all kinds of ads/task
	 */
	private void claimTaskReward() {
       // normalAds and offersAds are created only in setupTaskMode, for ids 3 and 4, which matches
       // these branches. For id 1 the report call's result is not checked before the success toast
       // is shown.
       if (taskId == 1) {
			taskBoxMain.reportTaskAction(1, 3);
			Toast.makeText(this, "签到成功！", Toast.LENGTH_SHORT).show();
		} else if (taskId == 3) {
			normalAds.show();
		} else if (taskId == 4) {
			offersAds.show();
		}
	}

	/**
	 * Init TranslateAnimation
	 */
	private void initAnimations() {
		int[] location = new int[2];
		changeInfoButton = (Button) findViewById(R.id.change_information);
		changeInfoButton.getLocationOnScreen(location);
		changeInfoButton.getLocationInWindow(location);
		// The translation values come from the button's window location. The up move ends 80 px
		// above its start and fillAfter holds it there, so downAnimation, which starts 80 px up,
		// continues from the same spot.
		upAnimation = new TranslateAnimation(location[0], location[0],
				location[1], location[1] - 80);
		upAnimation.setDuration(300);
		upAnimation.setFillAfter(true);
		upAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		downAnimation = new TranslateAnimation(location[0], location[0],
				location[1] - 80, location[1]);
		downAnimation.setDuration(300);
		downAnimation.setFillAfter(true);
		downAnimation.setInterpolator(new BounceInterpolator());
	}

	/**
	 * record the shown details of notice
	 */
	private void readShownFlag(String key) {
		int isShown = prefs.getInt(key, 0);
		// A stored 0 or a missing key gives panelState 0, which togglePanel(true) turns into
		// showing the guide; any other value leads to the ranking.
		if (isShown == 0) {
			panelState = 0;
		} else {
			panelState = 1;
		}
	}

	/**
	 * Switch RankingList and TaskInformation fragment
	 */
	@SuppressLint("NewApi")
	private void togglePanel(Boolean immediate) {
		// panelState names the panel to switch away from. After each swap, 1 means the guide is
		// showing and 0 means the ranking is.
		if (immediate) {
			// Here means coming from onCreate
			if (panelState == 0) {
				titleView.setText("任务攻略");
				rankingList.setVisibility(View.GONE);
				descriptionView.setVisibility(View.VISIBLE);
				changeInfoButton.setBackground(getResources().getDrawable(
						R.drawable.ic_task_info_ranking_list));
				panelState = 1;
			} else {
				titleView.setText("排行榜");
				descriptionView.setVisibility(View.GONE);
				rankingList.setVisibility(View.VISIBLE);
				changeInfoButton.setBackground(getResources().getDrawable(
						R.drawable.ic_task_info_help));
				panelState = 0;
			}
		} else {
			// Clicks stay blocked until the delayed swap runs, so a second tap cannot start an
			// overlapping animation or flip panelState in the middle of the sequence.
			changeInfoButton.setClickable(false);
			// Going from the ranking to the guide uses the dark overlay. The panel only changes
			// after the overlay's first two animation sections have elapsed.
			if (panelState == 0) {
				darkPointView.setVisibility(View.VISIBLE);
				darkPointView.startSequence();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						titleView.setText("任务攻略");
						rankingList.setVisibility(View.GONE);
						descriptionView.setVisibility(View.VISIBLE);
						changeInfoButton.setBackground(getResources().getDrawable(
								R.drawable.ic_task_info_ranking_list));
						panelState = 1;
						darkPointView.setVisibility(View.GONE);
						darkPointView.startFinal();
						changeInfoButton.setClickable(true);
					}
				}, darkPointView.getTimeOfAnimationSection1()
						+ darkPointView.getTimeOfAnimationSection2());
			} else {
				lightPointView.setVisibility(View.VISIBLE);
				lightPointView.startSequence();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						titleView.setText("排行榜");
						descriptionView.setVisibility(View.GONE);
						rankingList.setVisibility(View.VISIBLE);
						changeInfoButton.setBackground(getResources().getDrawable(
								R.drawable.ic_task_info_help));
						panelState = 0;
						lightPointView.setVisibility(View.GONE);
						lightPointView.startFinal();
						changeInfoButton.setClickable(true);
					}
				}, lightPointView.getTimeOfAnimationSection1()
						+ lightPointView.getTimeOfAnimationSection2());
			}
		}
	}

	/**
	 * Loading task information
	 */
	private void loadTaskInfo() {
		Dao<TaskDB, ?> taskDao = null;
		try {
			taskDao = DBManager.getInstance().getTaskBoxHelper()
					.getDao(TaskDB.class);
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		}
		// Scans the whole table through the DAO's iterator; if several rows share the id, the last
		// one wins. If none match, both fields stay null.
		for (TaskDB task : taskDao) {
			if (task.task_id == taskId) {
				taskDescription = task.describe;
				// Example: coin 10 and exp_value 5 give "10i币/5经验值".
				taskReward = task.coin + "i币/" + task.exp_value + "经验值";
			}
		}
	}

	/**
	 * Get the ranking list data and parse the data
	 */
	@SuppressLint("SimpleDateFormat")
	public void loadRanking(int id) {
		// Uses the taskId field rather than the id parameter; onCreate passes the same value.
		HttpManager.getInstance().getApi()
				.getTaskRankingList(taskId, new AsyncJsonApiResponseHandle(TaskRankList.class) {

					@SuppressLint("ShowToast")
					@Override
					public void onStatusWithData(Status status, Object data) {

						if (status == Status.SUCCESS) {
							TaskRankList RankList = (TaskRankList) data;
							rankData = new ArrayList<Map<String, Object>>();

							for (int i = 0; i < RankList.getTop_rank_list()
									.size(); i++) {
								Map<String, Object> item = new HashMap<String, Object>();
								// Ranks are 1-based list positions, so the server's list order is
								// taken as the ranking.
								item.put("userrank", i + 1);

								item.put("img", RankList.getTop_rank_list()
										.get(i).getUser_photo_link());
								// For the sign-in task, the shown key is the completion time of
								// day as HH:mm:ss; the other tasks show the experience value.
								if (taskId == 1) {
									item.put("userrankkey", new SimpleDateFormat(
											"HH:mm:ss").format(RankList
											.getTop_rank_list().get(i)
											.getObtain_point_time()));
								} else {
									item.put("userrankkey", RankList
											.getTop_rank_list().get(i)
											.getTask_exp_value());
								}

								item.put("username", RankList.getTop_rank_list()
										.get(i).getUser_nickname());
								item.put("usersign", RankList.getTop_rank_list()
										.get(i).getUser_signature());
								rankData.add(item);
							}
							// 读取数据库中的user信息
							try {
								userDao = DBManager.getInstance()
										.getFrameHelper()
										.getDao(UserInfoDB.class);
								// The first stored user row is taken as the current user. If the
								// DAO lookup throws, userInfo keeps its previous value, which may
								// be null.
								userInfo = userDao.queryForAll().get(0);
							} catch (SQLException e) {
								e.printStackTrace();
							}
							Map<String, Object> userItem = new HashMap<String, Object>();
							// The user's own row uses the server-reported rank and no image. It is
							// appended after the top list only when a local user row was found.
							userItem.put("userrank",
									RankList.getUser_current_rank());
							userItem.put("img", null);
							if (taskId == 1) {
								userItem.put("userrankkey", new SimpleDateFormat(
										"HH:mm:ss").format(RankList
										.getUser_complete_time()));
							} else {
								userItem.put("userrankkey",
										RankList.getUser_task_exp_value());
							}

							if (userInfo != null) {
								userItem.put("username", userInfo.user_nickname);
								userItem.put("usersign", userInfo.user_sign);
								rankData.add(userItem);
							}
							rankAdapter = new RankListAdapter(RankingTask.this,
									rankData);
							rankingList.setAdapter(rankAdapter);
							rankAdapter.notifyDataSetChanged();
						} else {
							// Any status other than SUCCESS hides the list after the toast.
							Toast.makeText(RankingTask.this,
									"sorry，排行榜不见了", Toast.LENGTH_SHORT).show();
							rankingList.setVisibility(View.GONE);
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_information:
			togglePanel(false);
			break;
		case R.id.task_complete:
			claimTaskReward();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the offers, video and spot ad managers after the base teardown.
		super.onDestroy();

		// Offers ads
		OffersManager.getInstance(this).onAppExit();

		// Video ads
		VideoAdManager.getInstance(this).onDestroy();

		// Container ads
		SpotManager.getInstance(this).onDestroy();
	}

	@Override
	protected void onStop() {
		// Container ads
		SpotManager.getInstance(this).onStop();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Container ads
		if (!SpotManager.getInstance(this).disMiss()) {
			// Reached only when disMiss() returns false; a true result means a spot ad consumed
			// the back press.
			super.onBackPressed();
		}
	}

}
