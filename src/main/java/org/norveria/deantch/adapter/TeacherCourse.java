/*
 * Drives a teacher's course list screen: it reads course rows from the local TeacherClassDB table
 * into a ListView, and on an item click stores the chosen course in DeanTchUtils statics and opens
 * NamedWayActivity. fetchCourses starts the web scrape. On success it sets get_class to 1 on every
 * AccountDB row, logs the user back into the API (whose success then uploads class info), and
 * fetches each course's name list, uploading students and finally redrawing the list. The classes
 * field is the shared cache, so loadClassesFromDb must refill it before any method indexes it. A
 * failure in the fetch chain sends the user back to NamedMainActivity with the account and secure
 * client reset.
 */
package org.norveria.deantch.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.api.model.CallNameInfo;
import org.norveria.api.model.CallNameList;
import org.norveria.api.model.ClassInfo;
import org.norveria.api.model.Status;
import org.norveria.api.model.UserInfo;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.deantch.AccountDB;
import org.norveria.database.deantch.NameListDB;
import org.norveria.database.deantch.TeacherClassDB;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.dean.web.WeekWebPage;
import org.norveria.deantch.NamedMainActivity;
import org.norveria.deantch.namedclass.NamedWayActivity;
import org.norveria.deantch.util.DeanTchUtils;
import org.norveria.deantch.web.CourseWebPage;
import org.norveria.deantch.web.NameListWebPage;
import org.norveria.deantch.web.TeacherClassWebPage;
import org.norveria.frame.R;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

public class TeacherCourse {

	private ListView listView;
	private ListItemAdapter listAdapter;
	private List<ListChannel> channelList;
	private Dao<TeacherClassDB, String> teacherClassDao;
	private Dao<NameListDB, String> nameListDao;
	/**
	 * Course rows in queryForAll order, filled by loadClassesFromDb and indexed by list position;
	 * null until that method first succeeds.
	 */
	List<TeacherClassDB> classes;
	Context context;
	/**
	 * Set by the click handler from the chosen row; courseTerm is also overwritten by every
	 * loadClassesFromDb call with the last row's term.
	 */
	String courseTerm;
	String courseNum;
	String courseOrder;
	MyProgressDialog progressDialog;
	
	public static String selectedCourse;
	public static String courseName;

	/**
	 * The context must be an Activity whose current layout holds R.id.lvContact, because
	 * initListView casts it and looks the view up at once.
	 */
	public TeacherCourse(Context context) {
		this.context = context;
		initListView();
		initDao();
		initOptions();
	}
	
	private void initListView(){
		listView = (ListView) ((Activity)context).findViewById(R.id.lvContact);
		// 点击某一个item将课程信息传递到下一个activity
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Re-reads classes so position indexes the same query order used to build
				// channelList, and classes is not null if showCourses has not run yet.
				loadClassesFromDb();
				
				// position indexes classes directly, which lines up with channelList because both
				// come from queryForAll in the same order; number, student count and id go into
				// DeanTchUtils statics for later screens.
				DeanTchUtils.courseNum = classes.get(position).coursenum;
				DeanTchUtils.stuCount = classes.get(position).stunum;
				DeanTchUtils.teacherClassId = classes.get(position).id;
				courseName = classes.get(position).coursename;
				courseNum = classes.get(position).coursenum;
				courseOrder = classes.get(position).courseorder;
				courseTerm = classes.get(position).courseterm;

				// The login and call-name sync started here are asynchronous, so NamedWayActivity
				// starts before they finish; they use the courseNum and courseTerm set just above.
				loginForCourseList();
				
				Intent intent = new Intent();

				intent.putExtra("courseNum", courseNum);
				intent.putExtra("courseOrder", courseOrder);
				intent.setClass(context, NamedWayActivity.class);
				context.startActivity(intent);
			}
		});
	}
	
	private void initOptions() {
	}
	
	private void initDao(){
		try {
			// A failed DAO lookup is only printed and construction goes on with teacherClassDao
			// unset.
			teacherClassDao = DBManager.getInstance().getDeanTchHelper()
					.getDao(TeacherClassDB.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		progressDialog = new MyProgressDialog(context);
	}
	//显示课程列表
	public void showCourses() {
		//从数据库读取课程信息
		loadClassesFromDb();
		channelList = new ArrayList<ListChannel>();
		//若没有课程，显示无课程的提示页
		if(classes.size() == 0){
			((Activity)context).setContentView(R.layout.deantch_none);
		}else {
			channelList.clear();
			
			for (int i = 0; i < classes.size(); i++) {
				channelList.add(new ListChannel(classes.get(i).coursename, classes.get(i).place, classes.get(i).time,
						classes.get(i).week+"周",classes.get(i).stunum+"人已选",
						"已点到"+classes.get(i).ordernum+"次"));
			
			// The adapter is rebuilt and set on each pass with the rows added so far; the last
			// pass leaves every row shown.
			listAdapter = new ListItemAdapter(context.getApplicationContext(),
					channelList);
			
			listView.setAdapter(listAdapter);
			listView.invalidate();
			}
		}
	}

	final void loadClassesFromDb() {
		try {
			// On SQLException classes keeps its previous value; the loop below leaves courseTerm
			// holding the last iterated row's term, or unchanged when the table is empty.
			classes = teacherClassDao.queryForAll();
			for (TeacherClassDB tcl : teacherClassDao) {
				courseTerm = tcl.courseterm.toString();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void fetchCourses() {
		progressDialog.show();
		progressDialog.setMessage(context.getResources().getString(
				R.string.namedclass_getcourse));
		
		// Only this class-page request has handlers; it drives the rest of the fetch chain.
		HttpManager
				.getInstance()
				.getSecureClient()
				.execute(new TeacherClassWebPage() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, Document doc) {
						super.onSuccess(statusCode, headers, doc);

						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						try {
							Dao<AccountDB, ?> accountDao = DBManager.getInstance()
									.getDeanTchHelper().getDao(AccountDB.class);
							// Each row is written back separately, one update per account.
							for (AccountDB account : accountDao) {
								account.get_class = 1;
								accountDao.update(account);
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}

						//重新启动服务器会话，并向服务器上传数据
						reloginUser();
						//抓取学生名单
						fetchNameLists();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Document doc,
							Throwable error) {
						super.onFailure(statusCode, headers, doc, error);
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						backToMain();
					}

				});
		// The course and week pages are queued right after with no handlers here, so this method
		// does not wait for their results.
		HttpManager.getInstance().getSecureClient().execute(new CourseWebPage());
		HttpManager.getInstance().getSecureClient().execute(new WeekWebPage());

	}

	final void fetchNameLists() {
		try {
			// With no course rows there is nothing to fetch, so the list or empty page is drawn at
			// once; if countOf throws, the method carries on.
			if (teacherClassDao.countOf() == 0) {
				showCourses();
				return;
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		progressDialog.show();
		progressDialog.setMessage(context.getResources().getString(
				R.string.namedclass_getnamedlist));
		
		// Reloads classes so the loop sees the rows stored by the class page.
		loadClassesFromDb();

		for (int i = 0; i < classes.size(); i++) {
			String classNum = classes.get(i).coursenum;
			String classOrder = classes.get(i).courseorder;
			String tsk = classes.get(i).TSK;
			// index is 1-based, so index == classes.size() marks the request for the last course:
			// with 3 courses only the third request's success dismisses the dialog and redraws. It
			// depends on request position, not on which reply arrives last.
			final int index = i + 1;
			
			// Parameters go onto the shared secure client right before each execute, so each
			// request is built with its own course's TSK, number and order.
			HttpManager.getInstance().getSecureClient().addParam("TSK", tsk);
			HttpManager.getInstance().getSecureClient()
					.addParam("courseNum", classNum);
			HttpManager.getInstance().getSecureClient()
					.addParam("courseOrder", classOrder);
			HttpManager.getInstance().getSecureClient()
					.execute(new NameListWebPage() {

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, Document doc) {
							super.onSuccess(statusCode, headers, doc);
							//向服务器上传点名表数据
							uploadClassUsers();

							if (index == classes.size()) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								showCourses();
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Document doc,
								Throwable error) {
							super.onFailure(statusCode, headers, doc, error);
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(context, "获取学生名单信息失败，请重试",
									Toast.LENGTH_SHORT).show();
							// A single failed name list ends the whole flow and returns to the
							// main screen.
							backToMain();
						}
					});
		}

	}
	
	final void reloginUser() {                

		try {
			Dao<UserInfoDB, String> userInfoDao = DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class);
			if (userInfoDao.countOf() == 0) {
				Toast.makeText(context, R.string.user_not_login, Toast.LENGTH_SHORT).show();
			} else {
				// Only the first UserInfoDB row is used for the login.
				UserInfoDB userInfo = userInfoDao.queryForAll().get(0);
				String stuId = userInfo.user_stu_id;
				String password = userInfo.user_password;
				int version = userInfo.user_info_version;
				HttpManager.getInstance().getApi().login(stuId, password, version, new AsyncJsonApiResponseHandle(UserInfo.class) {
					@Override
					public void onStatusWithData(Status status, Object data) {
						Log.i("loginISwust", status.toString());
						if (status == Status.SUCCESS) {
							// Class info is uploaded only after a successful login; other statuses
							// show a busy toast.
							uploadClassInfo();
						}
						else{
							Toast.makeText(context, R.string.system_busy, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
		

	public void postCallNames( String courseTerm, String classNum,
			final List<Map<String, Object>> stulist) {
		List<CallNameInfo> callNameInfoList = new ArrayList<CallNameInfo>();
		// Each map needs a non-null "stunum" entry or toString throws; each entry is sent with
		// type 0 and the current time. An empty list sends a CallNameList with no entries.
		if (stulist.size() > 0) {
			for (int i = 0; i < stulist.size(); i++) {
				callNameInfoList.add(new CallNameInfo(stulist.get(i)
						.get("stunum").toString(), 0, new Timestamp(System
						.currentTimeMillis()), null));
			}
		}

		CallNameList cnl = new CallNameList(classNum, courseTerm,
				callNameInfoList);

		HttpManager.getInstance().getApi()
				.syncCallName(cnl, new AsyncJsonApiResponseHandle(CallNameList.class) {
					@Override
					public void onStatusWithData(Status status, Object data) {
						Log.e("NameListActivity", status.toString());
						if (status == Status.SUCCESS) {
							// Only a SUCCESS reply updates local absence counts; other statuses
							// are just logged.
							handleCallNameResponse(data);
						}
					}
				});
	}
	
	final void handleCallNameResponse(Object data) {
		CallNameList cnl = (CallNameList) data;
		List<CallNameInfo> callNameInfoList = cnl.getCall_name_list();
		
		if (callNameInfoList.size() != 0) {
				try {
					nameListDao = DBManager.getInstance().getDeanTchHelper()
							.getDao(NameListDB.class);
					final List<NameListDB> nameList = nameListDao.queryForAll();

					// Counts name-list rows of the course in courseNum whose absent value is 0.
					int noAbsenceCount = 0;// noAbsenceCount为该课程中没有缺勤记录的学生人数
					for(int i=0;i<nameList.size();i++){
						if ((nameList.get(i).absent == 0) && (courseNum
								.equals(nameList.get(i).classnum))) {
							noAbsenceCount++;
						}
					}
					
					// Takes stunum from the last course row matching courseNum, or stays 0 when
					// none matches.
					int stuCount = 0;// 该课程的选课人数
					for(TeacherClassDB tdb: teacherClassDao){
						if(courseNum.equals(tdb.coursenum)){
							stuCount = tdb.stunum;
						}
					}
					
					// 仅当两者一致时按点名记录更新各学生的缺勤次数
					if(stuCount==noAbsenceCount){
						// For each local student, reply records matching both student number and
						// the reply's class number are tallied: type 0 adds to sum, type 1 to sub.
						// Types 0, 0, 1 give absent = 2 - 1 = 1. The row is written after each
						// matching record, so its final stored value is the full tally.
						for (int i = 0; i < nameList.size(); i++) {
							int sum = 0;
							int sub = 0;
							for (int j = 0; j < callNameInfoList.size(); j++) {
								if (nameList
										.get(i)
										.stunum
										.equals(callNameInfoList.get(j)
												.getUser_number())
										&& nameList
												.get(i)
												.classnum
												.equals(cnl.getClass_number())) {
									if (callNameInfoList.get(j)
											.getCall_name_type() == 1) {
										sub++;
									}
									if (callNameInfoList.get(j)
											.getCall_name_type() == 0) {
										sum++;
									}
									nameList.get(i).absent = sum - sub;
									try {
										nameListDao.update(nameList.get(i));
									} catch (SQLException e) {
										e.printStackTrace();
									}
								}
							}

						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
	}
	
	
	final void loginForCourseList() {
		try {
			Dao<UserInfoDB, String> userInfoDao = DBManager.getInstance()
					.getFrameHelper().getDao(UserInfoDB.class);
			// Same login as reloginUser, but its success posts an empty student list for the
			// clicked course, so the server's reply is what feeds handleCallNameResponse.
			if (userInfoDao.countOf() == 0) {
				Toast.makeText(context, R.string.user_not_login,
						Toast.LENGTH_SHORT).show();
			} else {
				UserInfoDB userInfo = userInfoDao.queryForAll().get(0);
				String stuId = userInfo.user_stu_id;
				String password = userInfo.user_password;
				int version = userInfo.user_info_version;
				HttpManager.getInstance().getApi()
						.login(stuId, password, version, new AsyncJsonApiResponseHandle(UserInfo.class) {
							@Override
							public void onStatusWithData(Status status,
									Object data) {
								Log.i("loginISwust", status.toString());
								if (status == Status.SUCCESS) {
									final List<Map<String, Object>> stulist = new ArrayList<Map<String, Object>>();
									// courseTerm and courseNum are read when the login reply
									// arrives, so a later click before then changes which course
									// is posted.
									postCallNames(courseTerm, courseNum, stulist);
								}
							}
						});
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向服务器上传课程信息
	 */
	final void uploadClassInfo() {
		
		try {
			// One postClassInfo call per course row; replies are only logged.
			if (teacherClassDao.countOf() != 0) {
				for (TeacherClassDB tcl : teacherClassDao) {
					ClassInfo classInfo = new ClassInfo();

					classInfo.setClass_number(tcl.coursenum);
					classInfo.setClass_term(tcl.courseterm);
					classInfo.setClass_week(tcl.week);
					classInfo.setClass_name(tcl.coursename);
					classInfo.setClass_credit(tcl.credit);
					classInfo.setClass_campus(tcl.campus);
					classInfo.setClass_time(tcl.time);
					classInfo.setClass_place(tcl.place);
					
					HttpManager.getInstance().getApi()
							.postClassInfo(classInfo, new AsyncJsonApiResponseHandle() {
								@Override
								public void onStatus(Status status) {
									Log.i("postClassInfo", status.toString());
								}
							});
				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向服务器上传点名表数据
	 */
	final void uploadClassUsers() {
		// Reads classes as cached, so loadClassesFromDb must have run first, as fetchNameLists
		// does. For each course the whole NameListDB table is scanned.
		for (int i = 0; i < classes.size(); i++) {
			// 该课程学生的学号
			List<String> stunum = new ArrayList<String>();

			try {
				nameListDao = DBManager.getInstance().getDeanTchHelper()
						.getDao(NameListDB.class);
				for (NameListDB nldb : nameListDao) {
					if (classes.get(i).coursenum.equals(nldb.classnum)) {
						stunum.add(nldb.stunum);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			// A course with no matching students is still posted, with an empty number list.
			String classNum = classes.get(i).coursenum;
			String classTerm = classes.get(i).courseterm;
			HttpManager
					.getInstance()
					.getApi()
					.postClassUser(classNum, classTerm, stunum,
							new AsyncJsonApiResponseHandle() {
								@Override
								public void onStatus(Status status) {
									Log.i("postClassUser", status.toString());
								}
							});
		}
	}
	

	public void refresh() {
		// Refresh only reruns the class page; it does not fetch name lists or redraw the list
		// itself.
		if (!NetworkHelper.isNetworkAvailable(context)) {
			Toast.makeText(context,
					context.getResources().getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
			
		} else {
			progressDialog.show();
			progressDialog.setMessage(context.getResources().getString(
					R.string.refreshing));
			HttpManager
					.getInstance()
					.getSecureClient()
					.execute(new TeacherClassWebPage() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, Document doc) {
							super.onSuccess(statusCode, headers, doc);
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Document doc,
								Throwable error) {
							super.onFailure(statusCode, headers, doc, error);
							if (progressDialog.isShowing()) {
								progressDialog.cancel();
							}
						}

					});

		}
	}
	
	final void backToMain(){
		// Clears account and course state and the secure client, then finishes this activity so
		// back does not return to it.
		DeanTchUtils.resetAccount();
		DeanTchUtils.resetCourses();
		HttpManager.getInstance().resetSecureClient();
		Intent intent = new Intent();
		intent.setClass(context, NamedMainActivity.class);
		context.startActivity(intent);
		((Activity)context).finish();
	}
}
