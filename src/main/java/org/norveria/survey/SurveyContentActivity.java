/*
 * Shows one survey in a WebView, and when the page navigates to a fixed completion address it
 * reports the survey as finished and marks the user's matching local records done. onCreate runs
 * initViews, initDatabase and loadSurvey in that order. The WebView and progress dialog must exist
 * before loadSurvey uses them, and surveyDao must be set before a completion is handled. The
 * survey and user ID come from the starting Intent's extras, which SurveyListActivity puts there.
 * Downloads go to another app, and Back walks the page history before closing.
 */
package org.norveria.survey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import org.norveria.api.model.SurveyInfo;
import org.norveria.database.survey.SurveyDB;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.share.Share;
import org.norveria.util.DBManager;
import org.norveria.util.NetworkHelper;

@SuppressLint("SetJavaScriptEnabled")
public class SurveyContentActivity extends BaseActivity implements DownloadListener
{
	private String surveyUrl = "";
	private WebView webView;
	private SurveyPostRequest postRequest;
	private SurveyInfo surveyInfo;
	private MyProgressDialog progressDialog;
	/**
	 * A static reference to the latest instance, set in initViews and used when a Share is built
	 * from the menu.
	 */
	public static Context activityContext;
	private Dao<SurveyDB, String> surveyDao;
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_webview);
		initViews();
		initDatabase();
		loadSurvey();
	}

	private void initViews()
	{
		activityContext = this;
		webView = (WebView) this.findViewById(R.id.webshow);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("i西科问卷调查");
		progressDialog = new MyProgressDialog(SurveyContentActivity.this);
		initWebView();
	}

	private void initWebView()
	{
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setDownloadListener(this);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		// Session cookies are cleared and caching is turned off, so each survey page is fetched
		// fresh without an earlier session.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
	
	private void initDatabase(){
		try
		{
			surveyDao = DBManager.getInstance().getSurveyHelper()
					.getDao(SurveyDB.class);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	class MyWebViewClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Log.e("url", url.toString());
			view.loadUrl(url);
			// Every intercepted URL is loaded in this same view first, and only then checked
			// against the completion page.
			completeSurvey(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// Closes the dialog that loadSurvey showed once any page finishes loading.
			if(progressDialog!=null){
				progressDialog.cancel();
			}
		}
		
		// 跳转到问卷完成页时通知服务器，并把本地记录标记为已完成
		private void completeSurvey(String url){			
			if(url.equals("http://questionnaire.example/")){
				// Needs the surveyInfo set by loadSurvey. login only reports whether the stored
				// user could be read and the request issued, so the local update below does not
				// wait for the server's answer.
				postRequest = new SurveyPostRequest(surveyInfo.getSurvey_id());
				if(postRequest.login()){
					QueryBuilder<SurveyDB, String> queryForSurveysBuilder = surveyDao
							.queryBuilder();
					try
					{
						List<SurveyDB> surveyList = queryForSurveysBuilder.where()
								.eq("survey_user_id", userId).and()
								.eq("survey_id", surveyInfo.getSurvey_id())
								.query();				
						
						for (int i = 0; i < surveyList.size(); i++)
						{
							SurveyDB survey = surveyList.get(i);
							// State 2 is the value SurveyListActivity treats as completed. Every
							// row matching this user and survey ID is updated, including
							// duplicates.
							survey.survey_state = 2;
							surveyDao.update(survey);
						}
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
				}
				// The activity closes on reaching the completion page whether or not the login
				// request could be started.
				finish();
			}
		}
	}

	private void loadSurvey()
	{
		Bundle extras = getIntent().getExtras();
		// Expects extras holding a serializable SurveyInfo under survey_info and the user ID under
		// survey_user_id.
		surveyInfo = (SurveyInfo) extras.getSerializable("survey_info");
		userId = extras.getString("survey_user_id");
		surveyUrl = surveyInfo.getSurvey_url();
		webView.loadUrl(surveyUrl);
		progressDialog.show();
		// The page load and the dialog start before the network check. With no connection the
		// dialog is dismissed and the activity closes.
		if(!NetworkHelper.isAnyNetworkConnected(this)){
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
			finish();
		}
	}
	

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength)
	{
		// Downloads are not handled inside the WebView: the URL goes to whichever app accepts an
		// ACTION_VIEW intent for it.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_survey, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId()){
			case R.id.action_share:
				Share share = new Share(activityContext);
				share.shareScreen("我正在使用i西科问卷调查获得相应的考试复习试卷，小伙伴快来试试吧！");
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back steps back through WebView history when it can and otherwise finishes, so this
		// activity always consumes the back key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !webView.canGoBack())
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
