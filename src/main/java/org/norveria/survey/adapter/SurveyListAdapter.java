/*
 * Backs a list of surveys: the constructor sorts the given SurveyList by status, then reconciles
 * each survey's completion with the local survey table for the given user. getView renders each
 * entry with a title, a deadline and a completed or not-completed icon. The adapter reorders and
 * edits the caller's SurveyList in place, so those changes are visible to its owner. Sorting runs
 * before reconciliation, so a survey that syncing marks complete keeps its earlier place in the
 * list.
 */
package org.norveria.survey.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.norveria.api.model.SurveyInfo;
import org.norveria.database.survey.SurveyDB;
import org.norveria.frame.R;
import org.norveria.survey.SurveyPostRequest;
import org.norveria.survey.util.SurveyList;
import org.norveria.util.DBManager;

public class SurveyListAdapter extends BaseAdapter {
	/**
	 * Status code for a finished survey. It is used for both the server-side SurveyInfo status and
	 * the local SurveyDB state.
	 */
	private static int statusComplete = 2;
	private Dao<SurveyDB, String> surveyDao;
	private Context context;
	private String userId;
	private SurveyList surveyList;
	private SurveyPostRequest postRequest;

	enum SurveyStatus{NORMAL, NOT_START, OUT_TIME};
	public SurveyListAdapter(Context context, SurveyList surveyList,
			String userId) {
		super();
		this.context = context;
		this.surveyList = surveyList;
		this.userId = userId;
		sortSurveys();
		syncSurveyStates();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void sortSurveys() {
		// Sorts in ascending order of status, so lower codes come first and completed surveys (2)
		// go below them. Collections.sort is stable, so surveys with equal status keep their
		// incoming order.
		Collections.sort(surveyList.getSurveyInfos(),new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareSurveyInfo((SurveyInfo)lhs,(SurveyInfo)rhs);
			}
			public int  compareSurveyInfo(SurveyInfo  lhs, SurveyInfo rhs){   
                return lhs.getSurvey_status() > rhs.getSurvey_status()?1:(lhs.getSurvey_status() < rhs.getSurvey_status()?-1:0);  
            }  
		});
		
	}

	@Override
	public int getCount() {
		return surveyList.getSurveyInfos().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the SurveyInfo, so code calling getItem must look the
		// survey up in surveyList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SurveyInfo surveyInfo = surveyList.getSurveyInfos().get(position);
		ViewHolder holder = null;
		// Child views are inflated and cached in a ViewHolder only for a fresh row; recycled rows
		// take the holder back from the tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.survey_list_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_ques_title);
			holder.deadlineView = (TextView) convertView
					.findViewById(R.id.tv_ques_deadline);
			holder.statusImage = (ImageView) convertView.findViewById(R.id.ques_img);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的视图也要按当前问卷的状态设置图标
		if (surveyInfo.getSurvey_status() == statusComplete) {
			holder.statusImage.setBackgroundResource(R.drawable.ic_survey_complete);
		}
		else {
			holder.statusImage.setBackgroundResource(R.drawable.ic_survey_not_comple);
		}
		String date = surveyInfo.getEnd_time().toString();
		// The end time's string form must contain a space, and only the text before the first
		// space is shown, so the time-of-day part is dropped. With no space, indexOf gives -1 and
		// substring throws.
		String endTime = date.substring(0, date.indexOf(" "));
		holder.titleView.setText(surveyInfo.getSurvey_title());
		holder.titleView.getPaint().setFakeBoldText(true);
		holder.deadlineView.setText("截止日期："+endTime);
		
		return convertView;
	}
	class ViewHolder {
		TextView titleView;
		TextView subtitleView;
		TextView footerView;
		TextView deadlineView;
		ImageView statusImage;
	}
	
	/**
	 * For every survey, loads the local rows that match this user and survey id. If one side says
	 * complete and the other does not, it sends a SurveyPostRequest for the survey, marks both
	 * complete and saves the row. Once one row has set the survey complete, the second check also
	 * completes any later unfinished row for that survey, so all matching rows end up agreeing.
	 */
	private void syncSurveyStates() {
		List<SurveyInfo> surveys = surveyList.getSurveyInfos();
		try {
			surveyDao = DBManager.getInstance().getSurveyHelper().getDao(SurveyDB.class);
		}catch (SQLException e) {
			e.printStackTrace();
		}
		for (int i=0;i<surveys.size();i++) {
			SurveyInfo survey = surveys.get(i);
			try {
				List<SurveyDB> surveyDBs = surveyDao.queryBuilder().where().eq("survey_user_id", userId).and().eq("survey_id", survey.getSurvey_id()).query();
				for (int j=0;j<surveyDBs.size();j++) {
					SurveyDB surveyDB = surveyDBs.get(j);
					if (surveyDB.survey_state == statusComplete	&& survey.getSurvey_status() != statusComplete) {
						postRequest = new SurveyPostRequest(survey.getSurvey_id());
						postRequest.login();
						survey.setSurvey_status(statusComplete);
						surveyDB.survey_state = statusComplete;
						surveyDao.update(surveyDB);
						continue;
					}
					if (survey.getSurvey_status() == statusComplete && surveyDB.survey_state != statusComplete) {
						postRequest = new SurveyPostRequest(survey.getSurvey_id());
						postRequest.login();
						survey.setSurvey_status(statusComplete);
						surveyDB.survey_state = statusComplete;
						surveyDao.update(surveyDB);
						continue;
					}
				}
			}catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
