/*
 * Activity that lists the teacher's courses through TeacherCourse. On creation it walks every
 * stored AccountDB row: a row with get_class equal to 1 shows the saved courses, and any other
 * value fetches them. It then publishes its own Handler in a static field, so that other code can
 * post messages that trigger a fetch or close the screen. onDestroy withdraws that handler and
 * drops its pending messages. The action bar offers refresh and share.
 */
package org.norveria.deantch;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.norveria.database.deantch.AccountDB;
import org.norveria.deantch.adapter.TeacherCourse;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.share.Share;
import org.norveria.util.DBManager;

@SuppressLint("HandlerLeak")
public class NamedMainActivity extends BaseActivity
{
	public static final int MSG_REFRESH = 1;
	/**
	 * Null before any instance is created and after the owning instance is destroyed, so anyone
	 * posting to it must check for null.
	 */
	public static Handler handler;
	/**
	 * Kept separately so that onDestroy can tell whether the static field still points at this
	 * instance's handler.
	 */
	private Handler ownHandler;
	private Dao<AccountDB, String> accountDao;
	TeacherCourse teacherCourse;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deantch_namedclass);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getResources().getString(R.string.namedclass_course_name));

		teacherCourse = new TeacherCourse(this);

		try
		{
			accountDao = DBManager.getInstance().getDeanTchHelper().getDao(AccountDB.class);
			// Runs once per stored row, so several rows call show or fetch several times, and an
			// empty table calls neither.
			for (AccountDB accountDB : accountDao)
			{
				if (accountDB.get_class == 1)
					teacherCourse.showCourses();
				else
					teacherCourse.fetchCourses();
			}
		} catch (SQLException e)
		{
			// A database error is only printed; the activity stays open with whatever
			// TeacherCourse shows by default.
			e.printStackTrace();
		}

		// Assigned after the account loop, so the loop cannot receive messages through the static
		// field.
		handler = ownHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// MSG_REFRESH and -2 both trigger a fetch; -4 closes the activity.
				if (msg.what == MSG_REFRESH)
				{
					teacherCourse.fetchCourses();
				} else if (msg.what == -2)
				{
					teacherCourse.fetchCourses();
				} else if (msg.what == -4)
				{
					finish();
				}
			}
		};
	}

	@Override
	protected void onDestroy()
	{
		// A newer instance may already have replaced the static handler, and it is cleared only
		// when it is still this one.
		if (handler == ownHandler)
			handler = null;
		// A null token removes every pending callback and message, so nothing runs against the
		// destroyed activity.
		ownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_deantch_namedclass, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId())
		{
		case R.id.action_refresh:
			teacherCourse.refresh();
			break;
		case R.id.action_share:
			new Share(this).shareScreen("我正在使用i西科点名，小伙伴们快来试试吧！");
			break;
		default:
			// Unhandled items, including Home/Up, fall through to the base class, which supplies
			// the return value.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
