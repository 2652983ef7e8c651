/*
 * Fragment that shows the teacher's weekly course view through a WeekCourseTch model built on the
 * inflated layout. On creation it checks the "geted_course" flag in the "dean_tch_config"
 * preferences, and while it is 0 it logs into the dean system with the stored account and, after
 * login succeeds, queues the course page. A successful course page sets the flag to 1 and
 * refreshes the model. Every path cancels the progress dialog. The model is told when the fragment
 * resumes and when it is destroyed, and it is refreshed when the settings screen returns
 * RESULT_OK.
 */
package org.norveria.deantch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.Map;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.dean.CourseSetting;
import org.norveria.dean.adapter.CourseModel;
import org.norveria.dean.web.WeekWebPage;
import org.norveria.deantch.adapter.WeekCourseTch;
import org.norveria.deantch.web.CourseWebPage;
import org.norveria.deantch.web.LoginTchDean;
import org.norveria.frame.R;
import org.norveria.frame.util.SystemAccountManager;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.util.HttpManager;

@SuppressLint("InflateParams")
public class CourseTch extends Fragment
{
	private View rootView;
	SharedPreferences preferences;
	CourseModel courseModel;
	MyProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.dean_course, null);

		// This file holds the "geted_course" flag that decides whether the courses are downloaded
		// again.
		preferences = getActivity().getSharedPreferences("dean_tch_config", Context.MODE_PRIVATE);
		progressDialog = new MyProgressDialog(getActivity());

		// Must run before the fetch, because the fetch's success callback calls
		// courseModel.refresh().
		initAdapter();
		// 判断是否获取过课程
		fetchCourseIfNeeded();

		return rootView;
	}

	public void initAdapter()
	{
		courseModel = new WeekCourseTch(getActivity(), this, rootView);
	}

	/**
	 * 尚未获取过课程时获取课程
	 */
	private void fetchCourseIfNeeded()
	{
		// The default of 0 covers a first run. The flag becomes 1 only after a successful course
		// page, so a failed login or page leaves it at 0, and the next onCreateView tries again.
		if (preferences.getInt("geted_course", 0) == 0)
		{
			fetchCourse();
		}
	}

	/**
	 * 获取课程数据
	 */
	private void fetchCourse()
	{
		// Shown before any network work; login failure, page success and page failure each cancel
		// it.
		progressDialog.show();
		progressDialog.setMessage(getResources().getString(R.string.course_getting_course));

		Map<String, String> accountInfo = new SystemAccountManager().getAccountInfo(3);

		String user_name = accountInfo.get("system_account");
		String password = accountInfo.get("system_password");

		// The stored credentials are put as request parameters on the shared secure client, which
		// is then handed to the login object.
		HttpManager.getInstance().getSecureClient().putParam("user_name", user_name);
		HttpManager.getInstance().getSecureClient().putParam("password", password);

		LoginTchDean login = new LoginTchDean(HttpManager.getInstance().getSecureClient(), false)
		{
			@Override
			public void onLoginSuccess()
			{
				// The course page is queued only inside the login success callback, so it is
				// requested with the logged-in client.
				HttpManager.getInstance().getSecureClient().addPage(new CourseWebPage()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, Document content)
					{
						super.onSuccess(statusCode, headers, content);
						// The only place the flag is set. commit() writes synchronously, so the
						// flag is stored before the view refreshes.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt("geted_course", 1);
						editor.commit();

						courseModel.refresh();
						progressDialog.cancel();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Document content, Throwable throwable)
					{
						super.onFailure(statusCode, headers, content, throwable);
						progressDialog.cancel();
						// The response can arrive after the fragment has detached, when
						// getActivity() returns null; the toast is then skipped.
						Activity activity = getActivity();
						if (activity != null)
						{
							Toast.makeText(activity, activity.getResources().getString(R.string.system_busy),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

			@Override
			public void onLoginFailure(String message)
			{
				progressDialog.cancel();
				Activity activity = getActivity();
				if (activity == null)
					return;
				// Only an exact match with this fixed server message shows the password-error
				// text; any other message, including null, shows the system-busy text.
				if ("用户名或密码错误".equals(message))
				{
					Toast.makeText(activity,
							activity.getResources().getString(R.string.course_password_error),
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(activity, activity.getResources().getString(R.string.system_busy),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		login.run();
		// Queued right after run() returns, outside the login callbacks, so it is added whatever
		// the login outcome.
		HttpManager.getInstance().getSecureClient().addPage(new WeekWebPage());
	}

	public void openSetting()
	{
		Intent intent = new Intent(getActivity(), CourseSetting.class);
		// Tells the settings screen it was opened from the teacher side.
		intent.putExtra("isTch", true);
		this.startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; any RESULT_OK from a started activity refreshes the
		// model.
		if (resultCode == Activity.RESULT_OK)
		{
			courseModel.refresh();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		courseModel.onShow();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		courseModel.onHide();
	}
}
