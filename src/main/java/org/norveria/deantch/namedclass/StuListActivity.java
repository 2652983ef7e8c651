/*
 * Shows the students of the current course from the local name list table and, in the absent view,
 * lets a teacher long-press a student to take back one recorded absence. The intent's queryWay
 * picks between every student and only those with a positive absent count, and both keep only rows
 * whose classnum equals DeanTchUtils.courseNum. Taking back an absence runs in order: a confirm
 * dialog, a login with the first stored user, an upload of one call-name entry for the student,
 * then a local decrement. nameList and adapterData are kept side by side: a nameList index is
 * captured at the press, while the adapterData row is found again by student number when the
 * upload answers.
 */
package org.norveria.deantch.namedclass;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.norveria.api.model.CallNameInfo;
import org.norveria.api.model.CallNameList;
import org.norveria.api.model.Status;
import org.norveria.api.model.UserInfo;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.deantch.NameListDB;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.deantch.util.DeanTchUtils;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.widget.MyAlertDialog;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

public class StuListActivity extends BaseActivity {
	ListView absentListView = null;
	private Dao<NameListDB, String> nameListDao = null;
	/**
	 * Students shown on screen; decreaseAbsent indexes into it by position and writes changes back
	 * through nameListDao.
	 */
	List<NameListDB> nameList = new ArrayList<NameListDB>();
	/**
	 * One map per shown student, keyed by the names updateAdapter binds to row views; it follows
	 * nameList's order until decreaseAbsent removes rows.
	 */
	List<Map<String, Object>> adapterData = new ArrayList<Map<String, Object>>();
	/**
	 * Read as all_stu or absent_stu; any other value leaves nameList empty, so loadList shows the
	 * empty layout.
	 */
	private String queryWay;
	String currentTerm,courseNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.deantch_name_list);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getResources().getString(R.string.namedclass_studentlist));
		absentListView = (ListView) findViewById(R.id.absentContact);
		// The term and course number from the intent are only passed on to uploadCallName; the row
		// filter uses DeanTchUtils.courseNum instead.
		queryWay = getIntent().getStringExtra("queryWay");
		currentTerm = getIntent().getStringExtra("currentTerm");
		courseNum = getIntent().getStringExtra("courseNum");
		loadList();
	}

	/**
	 * 加载列表方法
	 */
	private void loadList() {
		loadStudents();
		if (nameList.size() == 0) {
			// Replacing the whole layout takes absentListView off the screen.
			setContentView(R.layout.deantch_none);
		} else {
			adapterData.clear();
			new HashMap<String, Object>();
			for (int i = 0; i < nameList.size(); i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("mstuname", nameList.get(i).stuname);
				item.put("mstunum", nameList.get(i).stunum);
				item.put("mclass", nameList.get(i).stuclass);
				item.put("mabsent", nameList.get(i).absent);
				adapterData.add(item);
				// The adapter is rebuilt after each added row, so the last pass leaves one bound
				// to the full adapterData.
				updateAdapter();
			}
		}
	}

	/**
	 * Rebuilds nameList from scratch by walking every stored row. Only rows whose classnum equals
	 * DeanTchUtils.courseNum are kept.
	 */
	private void loadStudents() {
		try {
			nameListDao = DBManager.getInstance().getDeanTchHelper()
					.getDao(NameListDB.class);
			nameList = new ArrayList<NameListDB>();
			if (queryWay.equals("all_stu")) {
				// In the full list, clearing the long-press listener leaves the take-back dialog
				// only in the absent view.
				absentListView.setOnItemLongClickListener(null);
				// Iterating the DAO walks every stored row, and the course filter is applied in
				// memory.
				for (NameListDB stu : nameListDao) {
					if (DeanTchUtils.courseNum.equals(stu.classnum)) {
						nameList.add(stu);
					}
				}
			} else if (queryWay.equals("absent_stu")) {
				
				getSupportActionBar().setTitle(getResources().getString(R.string.namedclass_absentlist));
				absentListView.setOnItemLongClickListener(new ListLongListener());
				for (NameListDB stu : nameListDao) {
					if (DeanTchUtils.courseNum.equals(stu.classnum)) {
						// Only students with at least one recorded absence are kept, so a count of
						// 0 never appears in this view.
						if (stu.absent > 0) {
							nameList.add(stu);
						}
					}
				}
			}
		} catch (SQLException e) {
			// If getDao fails, nameList keeps its previous contents, which is empty on the first
			// call from onCreate.
			e.printStackTrace();
		}

	}

	/**
	 * Builds a fresh SimpleAdapter over adapterData on each call, mapping the four keys in order
	 * to the row's name, number, class and absent-count views.
	 */
	private void updateAdapter() {
		// 创建一个适配器
		SimpleAdapter adapter = new SimpleAdapter(this, adapterData,
				R.layout.deantch_name_list_item, new String[] { "mstuname",
						"mstunum", "mclass", "mabsent" }, new int[] {
						R.id.stuname, R.id.stuid, R.id.stuclass,
						R.id.stuabsent });
		// 设置适配器
		absentListView.setAdapter(adapter);
		absentListView.invalidate();
	}

	/**
	 * 与服务器同步用户信息，成功后上传减一未到
	 */
	final boolean syncUserInfo(final Map<String, Object> map) {
		// Returns true as soon as the login request is sent, not when it succeeds. It returns
		// false when no network is up or the user table cannot be read, and the caller then shows
		// a network error.
		boolean isNetConnected = NetworkHelper
				.isAnyNetworkConnected(StuListActivity.this);
		if (isNetConnected) {
			Dao<UserInfoDB, String> userInfoDao;
			UserInfoDB userInfo;
			try {
				userInfoDao = DBManager.getInstance().getFrameHelper()
						.getDao(UserInfoDB.class);

				List<UserInfoDB> infos = userInfoDao.queryForAll();
				userInfo = infos.get(0);

				HttpManager.getInstance().getApi()
						.login(userInfo.user_stu_id, userInfo.user_password,
								userInfo.user_info_version,
								new AsyncJsonApiResponseHandle(UserInfo.class) {
									@Override
									public void onStatusWithData(Status status,
											Object data) {
										Log.i("loginISwust", status.toString());
										// Only a successful login goes on to the upload, with the
										// term and course number from the intent; any other status
										// shows a busy toast and changes nothing.
										if (status == Status.SUCCESS) {
											// 与校务通同步信息更新到数据库成功后再进行的操作
											uploadCallName(currentTerm,courseNum, map);
										} else {
											Toast.makeText(
													StuListActivity.this,
													R.string.system_busy,
													Toast.LENGTH_SHORT).show();
										}
									}
								});
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 上传点名信息到服务器
	 */
	public void uploadCallName(String currentTerm,String courseNum, final Map<String, Object> map) {
		// The network is checked again here because this runs later, from the asynchronous login
		// callback.
		boolean isNetConnected = NetworkHelper
				.isAnyNetworkConnected(StuListActivity.this);
		if (isNetConnected) {
			// 在此处提交点名信息
			List<CallNameInfo> deleteInfo = new ArrayList<CallNameInfo>();
			// One entry for this student, stamped with the current time. The map carries stunum,
			// stuPosition and absentView from the long press.
			deleteInfo.add(new CallNameInfo(map.get("stunum").toString(),1,new Timestamp(System.currentTimeMillis()),null));
			CallNameList callNameList=new CallNameList(courseNum,currentTerm,deleteInfo);
			HttpManager.getInstance().getApi().syncCallName(callNameList,new AsyncJsonApiResponseHandle(CallNameList.class){
				@Override
				public void onStatusWithData(Status status, Object data) {
					Log.e("NamedActivity", status.toString());
					// The local count is lowered only after the server accepts the upload, so a
					// failure leaves the database and the list unchanged.
					if(status==Status.SUCCESS){
						Log.e("NamedActivity", "上传成功");
						Toast.makeText(StuListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						// Rows may have moved or changed since the press: find the row and its count now.
						for (int row = 0; row < adapterData.size(); row++) {
							if (map.get("stunum").equals(adapterData.get(row).get("mstunum"))) {
								// stuPosition still indexes nameList as it was at the press, while
								// the absent count is parsed from the found row's mabsent value.
								decreaseAbsent((Integer) map.get("stuPosition"), row,
										Integer.parseInt(adapterData.get(row).get("mabsent").toString()),
										(TextView) map.get("absentView"));
								break;
							}
						}
					}else{
						Toast.makeText(StuListActivity.this, "删除失败请重试", Toast.LENGTH_SHORT).show();
					}
				}
				
			});
						
		} else {
			Toast.makeText(StuListActivity.this, R.string.network_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 点名记录减一未到
	 */
	final void decreaseAbsent(int stuPosition, int row,
			int absentCount,TextView view) {
		
		// The stored record is decremented and saved before the display changes; a save failure is
		// only printed, and the display still changes.
		nameList.get(stuPosition).absent--;
		try {
			nameListDao.update(nameList.get(stuPosition));
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		// Example: a row showing 3 drops to 2 and stays; a row showing 1 drops to 0 and is
		// removed.
		absentCount--;

		// 判断哪个学生未到人数减到0,remove学生
		if (absentCount == 0) {
			adapterData.remove(row);
			updateAdapter();
			// When the last row goes, the layout is replaced by the empty page.
			if (adapterData.size() == 0) {
				setContentView(R.layout.deantch_none);
			}
		} else {
			// adapterData is updated as well as the visible view, so a later rebind shows the same
			// number.
			adapterData.get(row).put("mabsent", absentCount);
			view.setText(String.valueOf(absentCount));
		}

	}

	/**
	 * @see 点名信息操作
	 */
	class ListLongListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View view,
				final int index, long id) {
			// The student number is read from the pressed row's view rather than taken from index,
			// and is matched against nameList below.
			final String stuId = ((TextView) view.findViewById(R.id.stuid))
					.getText().toString();
			final MyAlertDialog alertDialog = new MyAlertDialog(
					StuListActivity.this);
			alertDialog.show();
			alertDialog.setTitle("删除");
			alertDialog.setMessage("确定要将此次未到删除？");
			alertDialog.setLeftButton(
					getResources().getString(R.string.sure),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView absentView = ((TextView) view
									.findViewById(R.id.stuabsent));
							for (int i = 0; i < nameList.size(); i++) {
								if (nameList.get(i).stunum.equals(stuId)) {
									// If syncUserInfo returns true the scan stops; if it returns
									// false, a network-error toast is shown and the scan goes on
									// to later entries with the same number.
									if (nameList.get(i).absent > 0) { // 点名减一未到

										Map<String, Object> map = new HashMap<String, Object>();
										map.put("stunum", stuId);
										map.put("stuPosition", i);
										map.put("absentView", absentView);
										if (syncUserInfo(map)) {
											break;
										}
										Toast.makeText(
												StuListActivity.this,
												R.string.network_error,
												Toast.LENGTH_SHORT).show();
									}
								}
							}
							absentListView.invalidate();
							// The dialog closes right away; the upload result arrives later as a
							// toast.
							alertDialog.cancel();
						}
					});
			alertDialog.setRightButton(getResources()
					.getString(R.string.cancel),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.cancel();
						}
					});
			// Returning true consumes the long press.
			return true;
		}
	}
}
