/*
 * Lists the stored user's surveys and opens one in SurveyContentActivity when it is tapped.
 * Loading is a chain. loadUserSurveys logs in with the first stored user row, and a successful
 * login triggers fetchSurveyList. A successful fetch then seeds the local survey table if it holds
 * nothing for this user, and fills the list. loadUserSurveys runs on every onStart and from the
 * refresh menu item, so returning from a survey reloads the list. userId is set during loading and
 * passed to both the content screen and the adapter.
 */
package org.norveria.survey;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.norveria.api.Api;
import org.norveria.api.model.Status;
import org.norveria.api.model.SurveyInfo;
import org.norveria.api.model.UserInfo;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.database.survey.SurveyDB;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.share.Share;
import org.norveria.survey.adapter.SurveyListAdapter;
import org.norveria.survey.util.SurveyList;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

public class SurveyListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener
{
	private ListView listView;
	/**
	 * Holds the last parsed surveys. onItemClick looks up the tapped survey by row position, and
	 * the adapter is built from this same object.
	 */
	SurveyList surveyList;
	LinearLayout emptyView;
	TextView loadFailView;
	MyProgressDialog progressDialog;
	private Api api;
	private String userId;
	private Dao<SurveyDB, String> surveyDao;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_list);
		api = HttpManager.getInstance().getApi();
		initViews();
	}

	@Override
	protected void onStart()
	{
		loadUserSurveys();
		super.onStart();
	}

	private void initViews()
	{
		progressDialog = new MyProgressDialog(this);
		emptyView = (LinearLayout) findViewById(R.id.empty);
		loadFailView = (TextView) findViewById(R.id.load_fail);
		surveyList = new SurveyList();
		listView = (ListView) this.findViewById(R.id.question_list);
		listView.setOnItemClickListener(this);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@SuppressLint("ShowToast")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		Bundle bundle = new Bundle();	
		SurveyInfo surveyInfo = surveyList.getSurveyInfos().get(position);
		// Status 2 is the same value SurveyContentActivity writes locally on completion, and such
		// surveys are not opened again.
		if(surveyInfo.getSurvey_status() == 2){
			Toast.makeText(this, "~\\(≧▽≦)/~啦啦啦您已完成所有问卷，无需完成问卷", Toast.LENGTH_SHORT).show();
		} else {
			bundle.putSerializable("survey_info", surveyInfo);
			bundle.putString("survey_user_id", userId);
			Intent intent = new Intent();
			intent.setClass(SurveyListActivity.this, SurveyContentActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_survey_added_refresher, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_refresh:
				loadUserSurveys();
				return true;
			case R.id.action_share:
				Share share = new Share(this);
				share.shareScreen("我正在使用i西科问卷调查获得相应的考试复习试卷，小伙伴快来试试吧！");
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	// 先用本地保存的帐号登录，成功后再拉取问卷列表
	private void loadUserSurveys()
	{
		progressDialog.show();
		try
		{
			// Takes the first row of the user table, so at least one stored user is expected. Only
			// SQLException is caught here.
			UserInfoDB user = DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class).queryForAll()
					.get(0);
			userId = user.user_stu_id;
			api.login(user.user_stu_id, user.user_password,
					user.user_info_version, new AsyncJsonApiResponseHandle(
							UserInfo.class)
					{
						@Override
						public void onStatusWithData(Status status, Object result)
						{
							// On a failed login only the dialog is closed, and the list keeps its
							// previous contents.
							if(status == Status.SUCCESS)
							{
								fetchSurveyList();
							} else
							{
								progressDialog.cancel();
							}
						}
					});
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	final void fetchSurveyList(){
		api.getSurveyList(new AsyncJsonApiResponseHandle(String.class){
			@Override
			public void onStatusWithData(Status status, Object res) {
				JSONObject resultJson;
				String result = (String) res;
				List<SurveyInfo> surveyInfos = new ArrayList<SurveyInfo>();
				try
				{
					// The response is parsed even when the status is not SUCCESS. A parse error is
					// printed and leaves surveyList unchanged, because setSurveyInfos is reached
					// only after every entry has parsed.
					resultJson = JSONObject.parseObject(result);
					Log.e("loginISwust", result.toString());
					// The survey_list field holds a JSON array. Each element becomes a SurveyInfo
					// in order, so list positions follow the server's order.
					JSONArray array = JSONArray.parseArray(resultJson.getString("survey_list"));
					for(int i = 0; i < array.size(); i++){
						JSONObject json = array.getJSONObject(i);
						SurveyInfo surInfo = JSONObject.parseObject(json.toJSONString(), SurveyInfo.class);		
						surveyInfos.add(surInfo);
					}					
					surveyList.setSurveyInfos(surveyInfos);									
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				super.onStatusWithData(status, res);
				if (status == Status.SUCCESS)
				{
					if(progressDialog!=null){					
						progressDialog.cancel();
					}
					saveSurveysIfEmpty();
					showSurveyList();
				} else{
					// On failure the empty view is reused to show the load-failure message.
					loadFailView.setText(getResources().getString(R.string.survey_load_fail));
					emptyView.setVisibility(View.VISIBLE);
					progressDialog.cancel();
				}
			}
		});
	}
	
	final void saveSurveysIfEmpty(){
		try
		{
			surveyDao = DBManager.getInstance().getSurveyHelper()
					.getDao(SurveyDB.class);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		try
		{
			// Seeding happens only when no row exists for this user. Stored states, such as a
			// completion written by SurveyContentActivity, are therefore not overwritten by the
			// server's status on later loads. Any exception in this check is silently dropped.
			List<SurveyDB> storedSurveys = surveyDao.queryBuilder()
					.where()
					.eq("survey_user_id", userId)
					.query();			
			
			if(storedSurveys.size() <= 0 ) saveSurveysToDb();
		} catch (Exception e)
		{
		}
	}
	
	final void showSurveyList(){
		// An empty parsed list shows the no-survey message in the empty view and sets no adapter.
		if(surveyList.getSize() > 0){
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(new SurveyListAdapter(this, surveyList, userId));
		}else {
			loadFailView.setText(getResources().getString(R.string.survey_no_survey));
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	private void saveSurveysToDb(){		
		List<SurveyInfo> surveyInfos = surveyList.getSurveyInfos();	
		for (int i = 0; i < surveyInfos.size(); i++)
		{
			SurveyDB surveyDb = new SurveyDB();
			// Each row copies the user ID, the survey ID and the server status. createOrUpdate
			// replaces an existing row with the same ID instead of failing.
			surveyDb.survey_user_id = userId;
			surveyDb.survey_id = surveyInfos.get(i).getSurvey_id();
			surveyDb.survey_state = surveyInfos.get(i).getSurvey_status();
			try
			{
				surveyDao.createOrUpdate(surveyDb);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				SurveyDB dbsurvey = surveyDao.queryForAll().get(i);
			} catch (SQLException e)
			{
			}
		}
	}
}
