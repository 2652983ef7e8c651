/*
 * Shows the stored push notices as a list and marks them all read on a background thread. A long
 * press deletes a notice. Users whose stored user_type is non-zero also get a bottom bar for
 * sending a course notice. The adapter keeps no copy of the data: getCount and getView call
 * loadNotices, which rereads the whole PushInfoDB table each time, so notifyDataSetChanged alone
 * picks up inserts and deletes. Sending works in steps. Picking a class in the grid dialog fills
 * inputEdit and selectedStuNums. sendNotice then saves the text locally, logs in again with the
 * first stored user, and only on success sends the text to those student numbers.
 */
package org.norveria.push;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.j256.ormlite.dao.Dao;

import java.sql.Date;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.norveria.api.model.Status;
import org.norveria.api.model.UserInfo;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.deantch.NameListDB;
import org.norveria.database.deantch.TeacherClassDB;
import org.norveria.database.frame.PushInfoDB;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.widget.MyAlertDialog;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

public class PushInfoActivity extends BaseActivity {
	InfoListAdapter listAdapter;
	MyAlertDialog alertDialog;
	Dao<PushInfoDB, String> pushInfoDao;
	Dao<NameListDB, String> nameListDao;
	private LinearLayout emptyView;
	/**
	 * Copied from the first stored user's user_type in onCreate; it stays 0 when there is no user
	 * or the read fails, and 0 hides the send bar.
	 */
	private byte userType = 0;
	/**
	 * Rows shown in the class grid; their order matches grid positions, so the click index looks
	 * up the row directly. Each entry also carries courseNum, which is not displayed.
	 */
	List<Map<String, Object>> classItems=new ArrayList<Map<String, Object>>();
	EditText inputEdit;
	/**
	 * Student numbers of the class picked in the dialog. A new list is made each time the dialog
	 * opens, so only the picks from the latest opening are sent.
	 */
	List<String> selectedStuNums;
	Dialog classDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_push_info);

		ListView infoList = (ListView) findViewById(R.id.info_list);
		emptyView = (LinearLayout) findViewById(R.id.empty);
		LinearLayout bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
		inputEdit = (EditText) findViewById(R.id.notice_id_edit);
		Button sendButton = (Button) findViewById(R.id.notice_id_send);
		ImageView addClass = (ImageView) findViewById(R.id.addclass);
		inputEdit.setHint("输入内容");
		try {
			// 获取notice表的句柄
			pushInfoDao = DBManager.getInstance().getFrameHelper()
					.getDao(PushInfoDB.class);
			// 根据user_type判断用户身份
			Dao<UserInfoDB, String> userInfoDao = DBManager.getInstance().getFrameHelper()
					.getDao(UserInfoDB.class);
			// Only the first stored user row's user_type is used; with none the type stays 0.
			List<UserInfoDB> users = userInfoDao.queryForAll();
			if (!users.isEmpty())
				userType = users.get(0).user_type;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// 学生登录，隐藏底部通知栏
		if (userType == 0) {
			bottomBar.setVisibility(View.GONE);
		}
		updateEmptyView();
		// Runs on its own thread, so rows loaded just after this may still show as unread in
		// memory.
		markAllRead();

		// 填充listadapter
		listAdapter = new InfoListAdapter(this);
		infoList.setAdapter(listAdapter);
		// 长按删除
		infoList.setOnItemLongClickListener(new ListLongListener());
		// Selects the last row so that the most recently iterated notice is in view.
		infoList.setSelection(loadNotices().size() - 1);
		sendButton.setOnClickListener(new MyClickListener());
		addClass.setOnClickListener(new MyClickListener());
	}

	final void updateEmptyView() {
		// Counts by loading every notice; the empty placeholder shows only when the table has no
		// rows.
		if (loadNotices().size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	private void markAllRead() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Iterates the DAO directly and writes back only rows not yet read, one
				// createOrUpdate per row.
				for (PushInfoDB info : pushInfoDao) {
					if (!info.is_read) {
						info.is_read = true;
						try {
							pushInfoDao.createOrUpdate(info);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	private void showClassDialog() {
		// 选中班级的学生学号
		selectedStuNums = new ArrayList<String>();
		// 创建班级选择对话框
		classDialog = new Dialog(this);
		// createClassGrid appends to classItems, so it must be cleared first or rows from the
		// previous opening would repeat.
		classItems.clear();
		GridView classGrid = createClassGrid();
		classDialog.setContentView(classGrid);
		classDialog.setTitle("添加班级");
		// 显示对话框
		classDialog.show();
		classGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		classGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// index从0开始
				try {
					nameListDao = DBManager.getInstance().getDeanTchHelper()
							.getDao(NameListDB.class);
					// Every name-list row whose classnum equals the chosen courseNum adds its
					// stunum. Example: picking course "Math" at time "Mon 1-2" sets the input to
					// "@Math [Mon 1-2]" once for each matching student. If no student matches, the
					// input is unchanged and the list stays empty.
					for (NameListDB name : nameListDao) {
						if (classItems.get(index).get("courseNum").toString()
								.equals(name.classnum)) {
							inputEdit.setText("@"+
									classItems.get(index).get("courseName")
									.toString() + " ["
									+ classItems.get(index).get("courseTime") + "]");
							selectedStuNums.add(name.stunum);
						}
					}
					CharSequence text = inputEdit.getText();
					
					// put cursor at end of input text
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// The dialog closes even when the name-list read failed.
				classDialog.cancel();
			}
		});
	}

	private GridView createClassGrid() {
		GridView view = new GridView(this);
		try {
			Dao<TeacherClassDB, String> teacherClassDao = DBManager.getInstance()
					.getDeanTchHelper().getDao(TeacherClassDB.class);
			for (TeacherClassDB teacherClass : teacherClassDao) {
				Map<String, Object> classinfo = new HashMap<String, Object>();
				classinfo.put("courseName", teacherClass.coursename);
				classinfo.put("coursePlace", teacherClass.place);
				classinfo.put("courseTime", teacherClass.time);
				classinfo.put("courseNum", teacherClass.coursenum);
				// Classes whose time field holds the 教学班已撤销 marker are left out of the grid.
				if (!"教学班已撤销".equals(teacherClass.time)) {
					classItems.add(classinfo);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Only name, place and time are bound to views; courseNum stays in the map for the click
		// handler.
		SimpleAdapter adapter = new SimpleAdapter(this,
				classItems, R.layout.deantch_notice_dialog, new String[] {
						"courseName", "coursePlace", "courseTime" }, new int[] {
						R.id.classname, R.id.classplace, R.id.classtime });
		view.setAdapter(adapter);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	private void sendNotice() {
		// Empty input shows a toast and nothing is saved or sent.
		if (inputEdit.getText().toString().length() != 0) {
			PushInfoDB info = new PushInfoDB();
			info.notice_title = "课程通知";
			info.notice_content = inputEdit.getText().toString();
			// Saved already read, because it is the user's own notice and needs no unread mark.
			info.is_read = true;
			info.notice_time = System.currentTimeMillis();
			try {
				pushInfoDao.createOrUpdate(info);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Enough to show the new row, since getCount and getView reload from the table.
			listAdapter.notifyDataSetChanged();
			if (emptyView.getVisibility() == View.VISIBLE)
				emptyView.setVisibility(View.GONE);
			try {
				Dao<UserInfoDB, String> userInfoDao = DBManager.getInstance().getFrameHelper()
						.getDao(UserInfoDB.class);
				// The login uses the first stored user row, like the push receiver does.
				UserInfoDB userBean = userInfoDao.queryForAll().get(0);
				HttpManager.getInstance().getApi().login(userBean.user_stu_id, userBean.user_password, userBean.user_info_version, new AsyncJsonApiResponseHandle(UserInfo.class) {
					@Override
					public void onStatusWithData(Status status, Object data) {
						Log.i("loginISwust", status.toString());
						// 调用API成功获取返回数据
						if (status == Status.SUCCESS) {
							// The input is read again inside the callback, so it sends whatever
							// the field holds when the login succeeds, and clears it only after
							// that.
							PushInfoActivity.this.sendMessage(1, inputEdit.getText().toString(), selectedStuNums);
							inputEdit.setText(null);
						} else {
							// On a failed login the text stays in the field, but the local copy
							// was already saved above.
							Toast.makeText(PushInfoActivity.this, R.string.system_busy,
									Toast.LENGTH_SHORT).show();
						}
						
					}
				});
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			
		} else {
			Toast.makeText(this, "请输入课程通知内容", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The send result is only logged; the user gets no feedback and the local row is kept either
	 * way.
	 */
	public void sendMessage(int serviceNumber, String message,
			List<String> selectedStuNums) {
		HttpManager.getInstance().getApi()
				.sendMessage(message, selectedStuNums, serviceNumber, new AsyncJsonApiResponseHandle() {
				@Override
				public void onStatus(Status status) {
					Log.i("sendMessage", status.toString());
				}
			});
	}

	/**
	 * Each call rereads the whole table in DAO iteration order, so list positions equal iteration
	 * positions. The num key carries notice_num, which the delete handler uses to find the row.
	 */
	final ArrayList<HashMap<String, Object>> loadNotices() {
		ArrayList<HashMap<String, Object>> notices = new ArrayList<HashMap<String, Object>>();
		for (PushInfoDB info : pushInfoDao) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("title", info.notice_title);
			item.put("content", info.notice_content);
			item.put("time", info.notice_time);
			item.put("isRead", info.is_read);
			item.put("num", info.notice_num);

			notices.add(item);
		}
		return notices;
	}

	@SuppressLint("SimpleDateFormat")
	private String formatTime(long time) {
		String sTime = "";

		// 创建一个日期格式化对象
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		String digits = sdf.format(new Date(time));
		String year = digits.substring(0, 4);
		String month = digits.substring(4, 6);
		String day = digits.substring(6, 8);
		String hour = digits.substring(8, 10);
		String minute = digits.substring(10, 12);
		Time t = new Time();
		t.setToNow(); // 取得系统时间。

		try {
			if (t.year == Integer.parseInt(year)
					&& t.month + 1 == Integer.parseInt(month)
					&& t.monthDay == Integer.parseInt(day)) {
				sTime = hour + ":" + minute;
			} else {
				sTime = month + "-" + day + " " + hour + ":" + minute;
			}
		} catch (NumberFormatException e) {
			// A parse failure is logged and the empty string is returned.
			Log.e("PushInfoActivity", e.getMessage());
		}

		return sTime;
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键时结束当前界面
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 长按信息删除信息 */
	class ListLongListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View arg1,
				final int position, long id) {
			alertDialog = new MyAlertDialog(PushInfoActivity.this);
			alertDialog.show();
			alertDialog.setTitle("消息");
			alertDialog.setMessage("确定要删除消息吗？");
			alertDialog.setLeftButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Looks up notice_num at the pressed position, then deletes only the first row
					// with that num, so duplicate nums lose one row per confirmation.
					int num = Integer.parseInt(loadNotices().get(position)
							.get("num").toString());
					boolean deleted = false;
					for (PushInfoDB info : pushInfoDao) {
						if (deleted || info.notice_num != num)
							continue;
						try {
							pushInfoDao.delete(info);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						deleted = true;
					}
					listAdapter.notifyDataSetChanged();
					// Rechecks the count, because deleting the last row must bring back the empty
					// placeholder.
					updateEmptyView();

					alertDialog.cancel();
				}
			});

			alertDialog.setRightButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					alertDialog.cancel();
				}
			});
			// Returning false leaves the long press unconsumed, so the list may also treat it as a
			// normal click.
			return false;
		}
	}

	class ViewHolder {
		TextView titleView;
		TextView timeView;
		TextView detailView;
	}

	/** 通知信息列表填充器 */
	class InfoListAdapter extends BaseAdapter {
		private Context context;

		public InfoListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Each call reloads the table, so the count always reflects the current rows.
			return loadNotices().size();
		}

		@Override
		public Object getItem(int arg0) {
			// Rows are built in getView from loadNotices, so getItem and getItemId are never
			// needed for the data.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// New row views are inflated only when no recycled view is offered; recycled ones
			// reuse the holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.frame_push_info_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.info_title);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.info_time);
				holder.detailView = (TextView) convertView
						.findViewById(R.id.info_detail);
				holder.titleView.getPaint().setFakeBoldText(true);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// loadNotices stores the time as a boxed long, hence the Long cast. Each field below
			// triggers another full table read.
			long time = (Long) loadNotices().get(position).get("time");
			String time_str = formatTime(time);

			holder.titleView.setText(loadNotices().get(position).get("title")
					.toString());
			holder.timeView.setText(time_str);
			holder.detailView.setText(loadNotices().get(position).get("content")
					.toString());

			return convertView;
		}
	}
	
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Routes by view id: the add-class icon opens the class picker, and the send button
			// runs sendNotice.
			switch (view.getId()) {
			case R.id.addclass:
				showClassDialog();
				break;
			case R.id.notice_id_send:
				sendNotice();
				break;
			}
		}
	}

}
