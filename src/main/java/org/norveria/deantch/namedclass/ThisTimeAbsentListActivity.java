/*
 * Takes the students marked absent during roll call from the intent, shows them in a list and
 * stores one absence record per student in the local database when the page opens. Each record
 * copies the student's name, number, class and absent count, and adds the course name, the course
 * number from DeanTchUtils and a timestamp shared by the whole pass. The work runs once, from
 * onCreate; an empty list shows the empty layout and writes nothing.
 */
package org.norveria.deantch.namedclass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.norveria.database.deantch.AbsentRecordDB;
import org.norveria.database.deantch.NameListDB;
import org.norveria.deantch.adapter.TeacherCourse;
import org.norveria.deantch.util.DeanTchUtils;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.util.DBManager;

/**
 * 点名过程中显示本次未到列表并保存未到记录的页面
 *
 */
public class ThisTimeAbsentListActivity extends BaseActivity {
	private String teacherName = null;
	private ListView listView = null;

	private Dao<AbsentRecordDB, String> recordDao = null;

	private List<NameListDB> currentList = new ArrayList<NameListDB>();
	private List<NameListDB> absentList = new ArrayList<NameListDB>();
	private List<Map<String, Object>> adapterData = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.deantch_name_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getResources().getString(R.string.namedclass_absentlist));
		Intent intent=getIntent();
		// The list arrives serialized under absentList; saveAbsentRecords moves it into
		// currentList and clears it.
		absentList=(List<NameListDB>) intent.getSerializableExtra("absentList");
		listView = (ListView) findViewById(R.id.absentContact);
		saveAbsentRecords();

	}

	@SuppressLint("SimpleDateFormat")
	private void saveAbsentRecords() {
		currentList.clear();
		currentList.addAll(absentList);
		absentList.clear();

		if (currentList.size() == 0) {
			setContentView(R.layout.deantch_none);
			setTitle(getResources().getString(R.string.namedclass_absentlist));
		} else {
			adapterData.clear();
			setTitle(getResources().getString(R.string.namedclass_absentlist));
			new HashMap<String, Object>();
			// Formatted from one instant taken before the loop, so every record saved in this pass
			// carries the same time string.
			SimpleDateFormat dateformat = new SimpleDateFormat(
					"yyyy年MM月dd日   HH:mm:ss");
			Date nowDate = new Date(System.currentTimeMillis());
			for (int i = 0; i < currentList.size(); i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("mstuname", currentList.get(i).stuname);
				item.put("mstunum", currentList.get(i).stunum);
				item.put("mclass", currentList.get(i).stuclass);
				item.put("mabsent", currentList.get(i).absent);
				try {
					// The DAO is fetched on each pass through the loop; a fetch failure is only
					// printed.
					recordDao = DBManager.getInstance().getDeanTchHelper()
							.getDao(AbsentRecordDB.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				NameListDB item_namelist=new NameListDB();
				item_namelist.stuname=currentList.get(i).stuname;
				item_namelist.stunum=currentList.get(i).stunum;
				item_namelist.stuclass=currentList.get(i).stuclass;
				item_namelist.absent=currentList.get(i).absent;
				
				AbsentRecordDB item_record = new AbsentRecordDB();
				item_record.stuname = currentList.get(i).stuname;
				item_record.stunum = currentList.get(i).stunum;
				item_record.stuclass = currentList.get(i).stuclass;
				item_record.absent = currentList.get(i).absent;
				item_record.coursename = TeacherCourse.courseName;
				item_record.time = dateformat.format(nowDate);
				item_record.teachername = teacherName;
				// coursenum is filled from DeanTchUtils.courseNum, the same key
				// StuListActivity filters on.
				item_record.coursenum = DeanTchUtils.courseNum;
				// A failed insert is only printed and the loop moves on, so the shown list can
				// include students whose record was not saved.
				try {
					recordDao.create(item_record);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				adapterData.add(item);
				// The adapter is rebuilt after each student, so the last pass leaves one bound to
				// every row.
				updateList();
			}
		}
	}

	/**
	 * The four view ids take the first four keys in order, filling each row with name, number,
	 * class and absent count.
	 */
	private void updateList() {
		// 创建一个适配器
		SimpleAdapter adapter = new SimpleAdapter(this, adapterData,
				R.layout.deantch_name_list_item, new String[] { "mstuname",
						"mstunum", "mclass", "mabsent", "mlate" }, new int[] {
						R.id.stuname, R.id.stuid, R.id.stuclass,
						R.id.stuabsent });
		// 设置适配器
		listView.setAdapter(adapter);
		listView.invalidate();
	}
}
