/*
 * Logs in again with the first stored user, and after a successful login tells the server that one
 * survey is finished. login returns true once the login request has been issued without a
 * SQLException. The server's answer reaches only the callback, which calls submitSurvey, so the
 * return value does not show whether the survey was reported.
 */
package org.norveria.survey;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.sql.SQLException;

import org.norveria.api.Api;
import org.norveria.api.model.Status;
import org.norveria.api.model.UserInfo;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

/**
 * 登录后向服务器提交问卷已完成的请求
 * 
 */
public class SurveyPostRequest {
	private Api api;
	int surveyId;
	public SurveyPostRequest(int surveyId) {
		this.surveyId = surveyId;
		api = HttpManager.getInstance().getApi();		
	}
	
	public boolean login() {
		try
		{
			UserInfoDB user = DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class).queryForAll()
					.get(0);
			api.login(user.user_stu_id, user.user_password,
					user.user_info_version, new AsyncJsonApiResponseHandle(
							UserInfo.class)
					{

						@Override
						public void onStatusWithData(Status status,
								Object result)
						{
							
							Log.i("loginISwust", status.toString());
							if (status == Status.SUCCESS)
							{
								submitSurvey(surveyId);
							}
						}

					});
		} catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	final void submitSurvey(int surId){
		// The notifyToEnd reply goes only to the base handler, and nothing here acts on its
		// status.
		api.notifyToEnd(surId, new AsyncJsonApiResponseHandle(){
			@Override
			public void onStatusWithJson(Status status, JSONObject json) {
				super.onStatusWithJson(status, json);
			}			
		});
	}
}
