/*
 * Shows the stored course scores one term at a time, refreshes them from the dean's site, and
 * uploads rows not yet sent to the API server. onCreate sends users with no stored account to the
 * login screen, and fetches pages if it was opened just after login. It then renders from the
 * local table and submits. Rendering rebuilds the year list and the default term, then writes the
 * chosen term into tvTerm as "year, space, term label". showSelectedTerm and showTermDialog later
 * parse that label back. Network success callbacks rerun updateView and submitScoreList after the
 * page handler's own work.
 */
package org.norveria.dean;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.baidu.mobstat.StatService;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.jsoup.nodes.Document;
import org.norveria.api.Api;
import org.norveria.api.model.ScoreInfo;
import org.norveria.api.model.ScoreList;
import org.norveria.api.model.Status;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.dean.AccountDB;
import org.norveria.database.dean.ScoreDB;
import org.norveria.dean.adapter.ScoreAdapter;
import org.norveria.dean.adapter.ScoreTermWheelAdapter;
import org.norveria.dean.web.EvaluateListWebPage;
import org.norveria.dean.web.ExamWebPage;
import org.norveria.dean.web.ScoreWebPage;
import org.norveria.dean.web.series.LoginDean;
import org.norveria.dean.wheel.widget.OnWheelClickedListener;
import org.norveria.dean.wheel.widget.WheelView;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.share.Share;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

public class ScoreActivity extends BaseActivity implements View.OnClickListener {

	@Bind(R.id.school_term) RelativeLayout schoolTermLayout;

	@Bind(R.id.score_listview) ListView scoreListView;
	@Bind(R.id.empty) LinearLayout nothing;
	@Bind(R.id.bottom_layout) LinearLayout bottomLayout;

	@Bind(R.id.average_point) TextView averagePointText;
	@Bind(R.id.obligatory_point) TextView obligatoryPointText;
	@Bind(R.id.term) TextView tvTerm;

	/**
	 * Shared by refreshScores, fetchScores and fetchEvaluateList: each shows it before network
	 * work and cancels it in its success and failure callbacks.
	 */
	MyProgressDialog progressDialog;

	private Dao<ScoreDB, String> scoreDao;
	private Dao<AccountDB, String> accountDao;

	/**
	 * Reused to hold, in turn, the login redirect, the launching intent and the evaluation-list
	 * intent.
	 */
	Intent intent;

	/**
	 * Distinct nine-character years sorted ascending by starting year; the last entry is treated
	 * as the latest year.
	 */
	List<String> schoolYears; // 学年
	List<String> terms; // 第一学期 第二学期
	/**
	 * Also read as a zero-based wheel position: position defaultTermIndex on the term wheel is the
	 * first term of the latest year without scores, and the confirm button rejects it.
	 */
	int defaultTermIndex; // 默认为1，最新学年已有第二学期成绩时为2
	/**
	 * Looked up anew each time the term dialog opens; the dialog's confirm listener reads their
	 * current items.
	 */
	WheelView yearWheel;
	WheelView termWheel;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dean_score);

		progressDialog = new MyProgressDialog(this);

		try {
			accountDao = DBManager.getInstance().getDeanHelper().getDao(AccountDB.class);
			scoreDao = DBManager.getInstance().getDeanHelper().getDao(ScoreDB.class);
			// countOf counts every stored account row, so any row at all counts as being logged
			// in.
			if (accountDao.countOf() == 0) {// 账号表中没有该账号信息，跳转到登陆页面
				intent = new Intent();
				intent.setClass(ScoreActivity.this, DeanLogin.class);
				intent.putExtra("activity_mark", "score");
				startActivity(intent);
				finish();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}


		intent = getIntent();
		// 刚登录时，抓取成绩页面
		if (intent.getBooleanExtra("login", false)) {
			fetchScores();
		}

		// Runs before any fetch returns, so stored scores appear at once and are redrawn when the
		// fetch callback calls updateView again.
		updateView();// 从本地数据库显示成绩

		// 将未提交的成绩提交给服务器
		submitScoreList();

		schoolTermLayout.setOnClickListener(this);
	}

	/* 评教页面返回后，重新刷新成绩 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any child result of RESULT_OK triggers a refresh; only
		// the evaluation list is started for a result here.
		if (resultCode == RESULT_OK && NetworkHelper.isAnyNetworkConnected(this)) {
			scoreListView.setSelection(0);
			refreshScores();
		}
	}

	/**
	 * @Description: 更新成绩页面显示
	 * 如果没有成绩，就显示nothing
	 * 否则就显示成绩
	 */
	final void updateView() {
		try {
			// Zero or one stored rows count as no scores and show the empty view; two or more show
			// the term header and the points bar.
			if (scoreDao.countOf() <= 1) {
				nothing.setVisibility(View.VISIBLE);
				schoolTermLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
			} else {
				nothing.setVisibility(View.GONE);
				schoolTermLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				// Must come first, because the label below reads the sorted years and
				// defaultTermIndex. Example: years 2015-2016 and 2016-2017, with only term 1 rows
				// in 2016-2017, give "2016-2017 " followed by the first term label.
				initTermData();
				/* 默认显示最新学年及其学期 */
				tvTerm.setText(schoolYears.get(schoolYears.size() - 1) + " " + terms.get(defaultTermIndex - 1) );
				// Parses tvTerm, so it has to follow the setText above.
				showSelectedTerm();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description: 初始化学年、学期数据
	 */
	private void initTermData() {
		schoolYears = new ArrayList<String>();
		terms = new ArrayList<String>();
		terms.add(getResources().getString(R.string.score_term_score_term_1));
		terms.add(getResources().getString(R.string.score_term_score_term_2));
		defaultTermIndex = 1;

		/* 收集数据库中出现过的学年 */
		for (ScoreDB sdb : scoreDao) {
			// Keeps only non-null nine-character years such as 2015-2016; the eleven-character
			// rows read by showTermPoints are left out.
			if (!schoolYears.contains(sdb.school_year)) {// school_year =  xxxx-xxxx
				if (sdb.school_year != null && sdb.school_year.length() == 9)
					schoolYears.add(sdb.school_year);
			}
		}

		/* 按起始年份升序排序学年 */
		for (int i = 0; i < schoolYears.size()-1; i++) {
			// Exchange sort on the first four characters, the starting year. For example,
			// [2016-2017, 2014-2015, 2015-2016] becomes [2014-2015, 2016-2017, 2015-2016] after
			// i=0 and [2014-2015, 2015-2016, 2016-2017] after i=1.
			for (int j = i+1; j < schoolYears.size(); j++) {
				if (Integer.parseInt(schoolYears.get(i).substring(0, 4)) > Integer
						.parseInt(schoolYears.get(j).substring(0, 4))) {
					String temp = schoolYears.get(i);
					schoolYears.set(i, schoolYears.get(j));
					schoolYears.set(j, temp);
				}
			}
		}

		// An explicit iterator lets the finally block close the database cursor even when the loop
		// breaks early.
		CloseableIterator<ScoreDB> scoreIterator = scoreDao.iterator();
		try {
			while (scoreIterator.hasNext()) {
				ScoreDB sdb = scoreIterator.next();

				/* 最新学年已有第二学期成绩时，默认显示第二学期 */
				if (sdb.school_year != null && schoolYears.get(schoolYears.size() - 1).equals(sdb.school_year)) {
					// term has to parse as an integer; the first row of the latest year with term
					// 2 sets the default and ends the scan.
					if(Integer.parseInt(sdb.term)==2) {
						defaultTermIndex = 2;
						break;
					}
				}
			}
		} finally {
			scoreIterator.closeQuietly();
		}
	}

	/**
	 * @Description: 显示所选学期的成绩
	 */
	final void showSelectedTerm() {
		// Characters 0-8 of the label are the year and everything from index 10 on is the term
		// label, skipping the space at index 9; "2016-2017 X" gives "2016-2017" and "X".
		loadTermScores(tvTerm.getText().toString().substring(0, 9), tvTerm.getText().toString().substring(10));
		showTermPoints(tvTerm.getText().toString().substring(0, 9), tvTerm.getText().toString().substring(10));
	}

	/**
	 * @param year 学年
	 * @param term 第几学期
	 * @Description: 从本地数据库加载所选学期的成绩
	 */
	private void loadTermScores(String year, String term) {
		// Keeps only the second character of the label, which must equal the row's stored term
		// value; setupTermWheels parses that same character as a digit.
		term = term.substring(1, 2);
		List<ScoreDB> scoreItems = new ArrayList<ScoreDB>();
		for (ScoreDB sdb : scoreDao) {
			if (sdb.school_year != null && sdb.school_year.equals(year) && sdb.term.equals(term)) {
				scoreItems.add(sdb);
			}
		}
		// The same list backs the adapter and the click listener, so a list position maps directly
		// to its row.
		scoreListView.setAdapter(new ScoreAdapter(this, scoreItems));
		scoreListView.setOnItemClickListener(new ItemClickListener(scoreItems));
	}

	/**
	 * 显示当前学年学期的绩点等信息
	 */
	private void showTermPoints(String year, String term) {
		CloseableIterator<ScoreDB> scoreIterator = scoreDao.iterator();
		try {
			while (scoreIterator.hasNext()) {
				ScoreDB sdb = scoreIterator.next();
				// Matches rows whose year field is eleven characters long and contains the
				// nine-character year, and whose term value occurs in the label. The first match's
				// credit and point fill the two texts. With no match, the texts keep their
				// previous values.
				if (sdb.school_year != null && sdb.school_year.length() == 11 && sdb.school_year.contains(year)
						&& term.contains(sdb.term)) {
					averagePointText.setText(sdb.credit);
					obligatoryPointText.setText(sdb.point);
					return;
				}
			}
		} finally {
			scoreIterator.closeQuietly();
		}
	}

	/**
	 * Holds the shown term's rows so a clicked position maps to its ScoreDB row.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		private List<ScoreDB> scoreItems;

		private ItemClickListener(List<ScoreDB> scoreItems) {
			this.scoreItems = scoreItems;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String score = scoreItems.get(position).score;//这里会报空指针异常，所以加一个非空判断
			// 需要评教的课程，获取评教列表
			if (score != null && score.contains("评价")) {
				if (!NetworkHelper.isAnyNetworkConnected(ScoreActivity.this)) {
					Toast.makeText(ScoreActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				} else {
					fetchEvaluateList();
				}
			}
		}
	}

	/* 点击学期后，弹出学期选择框 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.school_term:
			showTermDialog();
			break;
		default:
			break;
		}
	}

	/* 显示两个滚轮，一个选择学年，另一个选择学期 */
	@SuppressLint("InflateParams")
	private void showTermDialog() {
		LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent because it becomes the dialog's content view.
		View selectTermLayout = inflater.inflate(R.layout.dean_score_select_term, null);
		yearWheel = (WheelView) selectTermLayout.findViewById(R.id.year);
		termWheel = (WheelView) selectTermLayout.findViewById(R.id.term);

		// Built from the current label, so the wheels open on the term now shown.
		setupTermWheels(tvTerm.getText().toString().substring(0, 9), tvTerm.getText().toString().substring(10));

		AlertDialog.Builder builder = new AlertDialog.Builder(ScoreActivity.this);
		builder.setTitle("选择学期");
		builder.setView(selectTermLayout);
		builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

			// Rejects the latest year at term position defaultTermIndex. With defaultTermIndex 1,
			// choosing the latest year and the second term shows a toast and keeps the dialog
			// open. With defaultTermIndex 2, that position lies past the two-item wheel, so every
			// choice is accepted.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 选择了还没有成绩的学期
				if (yearWheel.getCurrentItem() == schoolYears.size() - 1
						&& termWheel.getCurrentItem() == defaultTermIndex) {
					Toast.makeText(ScoreActivity.this, "当前学期没有成绩，请重新选择", Toast.LENGTH_SHORT).show();
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						// 将mShowing设置为false，使对话框点击按钮后不关闭
						field.set(dialog, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						// Resetting to true is needed because an earlier rejected confirm may have
						// left the flag false, and the dialog would then never close.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						// 将mShowing设置为true，使对话框可以正常关闭
						field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Writes the chosen year and term label back into tvTerm, which
					// showSelectedTerm then parses.
					tvTerm.setText(schoolYears.get(yearWheel.getCurrentItem()) + " "
							+ terms.get(termWheel.getCurrentItem()));
					showSelectedTerm();
				}
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel resets the flag too, so a dialog held open by a rejected confirm can
				// still be dismissed; setCancelable(false) leaves the buttons as the only way to
				// close it.
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					// 将mShowing设置为true，使对话框可以正常关闭
					field.set(dialog, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 设置学期选择框
	 *
	 * @param year 学年
	 * @param term 第几学期
	 */
	private void setupTermWheels(String year, String term) {
		yearWheel.setViewAdapter(new ScoreTermWheelAdapter(this, schoolYears, R.layout.dean_custom_course_textview,
				R.id.item_name));
		termWheel
				.setViewAdapter(new ScoreTermWheelAdapter(this, terms, R.layout.dean_custom_course_textview, R.id.item_name));

		//取得传入学年在adapter中的位置，用于初始化
		int yearIndex;
		// Linear search for the shown year's position in schoolYears.
		for (yearIndex = 0; yearIndex < schoolYears.size(); yearIndex++) {
			if (schoolYears.get(yearIndex).equals(year)) {
				break;
			}
		}
		//学期是一位数，直接换算成位置
		int termIndex = Integer.parseInt(term.substring(1, 2)) - 1;
		yearWheel.setCurrentItem(yearIndex);
		termWheel.setCurrentItem(termIndex);

		// 两个滚轮共用一个点击监听，点击的项滚动到中间
		OnWheelClickedListener listener = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		yearWheel.addClickingListener(listener);
		termWheel.addClickingListener(listener);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_dean_score, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; other items return the base class result.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_refresh:
			refreshScores();
			break;
		case R.id.action_share:
			Share share = new Share(this);
			share.shareScreen("我正在使用i西科查询成绩，小伙伴们快来试试吧！");
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * @Description: 用户主动调用刷新
	 */
	private void refreshScores() {
		if (!NetworkHelper.isAnyNetworkConnected(ScoreActivity.this)) {
			Toast.makeText(ScoreActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
		} else {
			progressDialog.show();
			progressDialog.setMessage(getResources().getString(R.string.refreshing));

			// Only the first account row is read; its id and password become the client's login
			// parameters before LoginDean runs.
			CloseableIterator<AccountDB> iterator = accountDao.iterator();
			try {
				if (iterator.hasNext()) {
					AccountDB account = iterator.next();
					HttpManager.getInstance().getDeanClient().setParameter("user_name", account.user_id);
					HttpManager.getInstance().getDeanClient().setParameter("password", account.password);
				}
			} finally {
				iterator.closeQuietly();
			}

			// Logs in again before fetching. On success it loads the score page, then redraws and
			// submits. On failure it shows the message passed to onLoginFailure.
			new LoginDean(HttpManager.getInstance().getDeanClient(), false) {

				@Override
				public void onLoginSuccess() {
					HttpManager.getInstance().getDeanClient().execute(new ScoreWebPage() {

						@Override
						public void onDocumentSuccess(int statusCode, Header[] headers, Document document) {
							super.onDocumentSuccess(statusCode, headers, document);
							progressDialog.cancel();
							updateView();
							submitScoreList();
						}

						@Override
						public void onDocumentFailure(int statusCode, Header[] headers, Document document, Throwable e) {
							super.onDocumentFailure(statusCode, headers, document, e);
							progressDialog.cancel();
							Toast.makeText(ScoreActivity.this, R.string.system_busy, Toast.LENGTH_SHORT).show();
						}

					});
				}

				@Override
				public void onLoginFailure(String message) {
					progressDialog.cancel();
					Toast.makeText(ScoreActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			}.run();
		}
	}

	/**
	 * @Description: 抓取成绩页面和考试安排
	 */
	private void fetchScores() {
		progressDialog.show();
		progressDialog.setMessage(getResources().getString(R.string.refreshing));
		// Queues the score page and the exam page on the same client. The exam page has no
		// callbacks here, so the dialog closes on the score page result alone.
		HttpManager.getInstance().getDeanClient().execute(new ScoreWebPage() {

			@Override
			public void onDocumentSuccess(int statusCode, Header[] headers, Document document) {
				super.onDocumentSuccess(statusCode, headers, document);
				progressDialog.cancel();
				updateView();
				submitScoreList();
			}

			@Override
			public void onDocumentFailure(int statusCode, Header[] headers, Document document, Throwable e) {
				super.onDocumentFailure(statusCode, headers, document, e);
				progressDialog.cancel();
				Toast.makeText(ScoreActivity.this, R.string.system_busy, Toast.LENGTH_SHORT).show();
			}

		});

		/* 获取考试相关安排 */
		HttpManager.getInstance().getDeanClient().execute(new ExamWebPage());
	}

	private void fetchEvaluateList() {
		progressDialog.show();
		progressDialog.setMessage("正在获取评教列表,请稍候…");
		CloseableIterator<AccountDB> iterator = accountDao.iterator();
		try {
			if (iterator.hasNext()) {
				AccountDB account = iterator.next();
				HttpManager.getInstance().getDeanClient().setParameter("user_name", account.user_id);
				HttpManager.getInstance().getDeanClient().setParameter("password", account.password);
			}
		} finally {
			iterator.closeQuietly();
		}

		// login
		new LoginDean(HttpManager.getInstance().getDeanClient(), false) {
			@Override
			public void onLoginSuccess() {
				// Copies each client cookie into the WebView cookie store and syncs after each
				// one, so pages loaded in a WebView carry the logged-in session.
				List<Cookie> cookies = HttpManager.getInstance().getDeanClient().getCookieStore().getCookies();
				// 同步cookie到WebView中
				CookieSyncManager.createInstance(getApplicationContext());
				CookieManager cm = CookieManager.getInstance();

				for (Cookie cookie : cookies) {
					String newCookie = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
					// cookie的格式形如“key=value; domain=domain字符串”
					cm.setCookie("https://matrix.dean.swust.edu.cn/", newCookie);
					CookieSyncManager.getInstance().sync();
				}
				HttpManager.getInstance().getDeanClient().execute(new EvaluateListWebPage() {
					@Override
					public void onDocumentSuccess(int statusCode, Header[] headers, Document document) {
						super.onDocumentSuccess(statusCode, headers, document);
						progressDialog.cancel();
						intent = new Intent();
						intent.setClass(ScoreActivity.this, EvaluateListActivity.class);
						// Request code 0; onActivityResult refreshes the scores when this returns
						// RESULT_OK.
						startActivityForResult(intent, 0);
					}

					@Override
					public void onDocumentFailure(int statusCode, Header[] headers, Document document, Throwable e) {
						super.onDocumentFailure(statusCode, headers, document, e);
						progressDialog.cancel();
						Toast.makeText(ScoreActivity.this, R.string.system_busy, Toast.LENGTH_SHORT).show();
					}

				});
			}

			@Override
			public void onLoginFailure(String message) {
				progressDialog.cancel();
				Toast.makeText(ScoreActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}.run();

	}

	/**
	 * @Description: 将未提交的成绩提交给服务器，成功后标记为已提交
	 */
	final void submitScoreList() {
		Api api = HttpManager.getInstance().getApi();
		ScoreList scoreList = new ScoreList();
		// course_term is left null; each ScoreInfo carries its own term and year.
		scoreList.setCourse_term(null);
		scoreList.setScore_list(buildScoreInfoList());
		// Sent even when no row is unsubmitted, in which case the list is empty.
		api.syncScore(scoreList, new AsyncJsonApiResponseHandle(ScoreList.class) {

			@Override
			public void onStatusWithData(Status status, Object data) {
				// Only SUCCESS marks rows; any other status leaves them at 0, so the next call
				// sends them again.
				if (status == Status.SUCCESS) {
					markScoresSubmitted();
				}
			}

		});
	}

	/**
	 * @Description: 将未提交的成绩装进列表
	 * @return 未提交的成绩列表
	 */
	private List<ScoreInfo> buildScoreInfoList() {
		List<ScoreInfo> scoreInfoList = new ArrayList<ScoreInfo>();
		for (ScoreDB sdb : scoreDao) {
			// isSubmit 0 means not yet uploaded; markScoresSubmitted sets it to 1.
			if (sdb.isSubmit == 0) {
				ScoreInfo scoreInfo = new ScoreInfo();
				scoreInfo.setCourse_name(sdb.course_name);
				scoreInfo.setCourse_nature(sdb.course_nature);
				scoreInfo.setCourse_number(sdb.course_number);
				scoreInfo.setCourse_credit(sdb.credit);
				scoreInfo.setCourse_term(sdb.term);
				scoreInfo.setCourse_score(sdb.score);
				scoreInfo.setMakeup_score(sdb.makeup_score);
				scoreInfo.setCourse_point(sdb.point);
				scoreInfo.setSchool_year(sdb.school_year);
				scoreInfoList.add(scoreInfo);
			}
		}
		return scoreInfoList;
	}

	/**
	 * @Description: 将数据库的isSubmit分数记录设置为已提交
	 */
	final void markScoresSubmitted() {
		// Re-reads the table when the reply arrives, rather than reusing the list that was sent,
		// and marks every row still at 0.
		for (ScoreDB sdb : scoreDao) {
			if (sdb.isSubmit == 0) {
				sdb.isSubmit = 1;
				try {
					// Writes the changed flag back; on SQLException the stored row keeps 0 and the
					// next submit sends it again.
					scoreDao.createOrUpdate(sdb);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen's resume and pause to the statistics library.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
