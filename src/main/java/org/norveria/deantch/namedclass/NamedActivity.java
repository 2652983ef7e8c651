/*
 * Runs one roll call for the chosen course. It reads the roster rows whose classnum equals
 * DeanTchUtils.courseNum and narrows them by DeanTchUtils.namedWay: 1 keeps the random picks, 2
 * keeps students with earlier absences, and 3 keeps everyone in order. Each student is shown with
 * a checkbox, and a ticked row means absent. The Done menu item runs completeNaming, which bumps
 * the class's call count and notifies NamedMainActivity; with a network it also saves each
 * absence, logs in, uploads the result and opens ThisTimeAbsentListActivity. nameList and
 * adapterData are kept in the same order, so row i of one is row i of the other.
 */
package org.norveria.deantch.namedclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;

import java.io.Serializable;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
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
import org.norveria.database.deantch.TeacherClassDB;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.deantch.NamedMainActivity;
import org.norveria.deantch.util.DeanTchUtils;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

///点名列表
@SuppressLint("SimpleDateFormat")
public class NamedActivity extends BaseActivity {

    private CheckBox checkBox;
    private ListView listView = null;

    /**
     * Replaced in onCreate by the "number" extra when namedWay is 1; selectRandom reads its first
     * DeanTchUtils.randomCount entries as positions in the loaded roster.
     */
    private int[] randomIndexes = new int[100];//所有同学序号中随机序号
    /**
     * One map per absent student, with keys stunum and namedtime, filled in recordAbsent;
     * uploadResult reads only stunum from each map.
     */
    List<Map<String, Object>> recordList = new ArrayList<>();//保存点名结果,提交服务器

    private Dao<NameListDB, String> nameListDao = null;
    private Dao<TeacherClassDB, String> teacherClassDao = null;
    /**
     * Roster rows after filtering for the current mode; the order matches adapterData, so
     * recordAbsent can use the same index in both lists.
     */
    private List<NameListDB> nameList;
    /**
     * Built anew on each recordAbsent run from the ticked rows, then passed to
     * ThisTimeAbsentListActivity as a Serializable extra.
     */
    private List<NameListDB> absentList;    //保存本次缺勤列表
    /**
     * Backing list for the SimpleAdapter; each map holds a row's name, number, class and absence
     * count, plus the mcheck flag, which is the only record of whether that row's box is ticked.
     */
    List<Map<String, Object>> adapterData = new ArrayList<>();
    /**
     * term comes from the TeacherClassDB row in recordAbsent, and classNum is the classnum of the
     * last ticked student; both are read later, when the login callback calls uploadResult.
     */
    String term,classNum;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deantch_named_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 显示返回键

        setTitle(getResources().getString(R.string.named_ways2));

        checkBox = (CheckBox) findViewById(R.id.checkBox1);

        checkBox.setChecked(true);//默认选中

        //根据方式获取名单
        if (DeanTchUtils.namedWay == 1) {
            // Must be read before setupList, because selectRandom indexes the roster with these
            // values.
            randomIndexes = getIntent().getIntArrayExtra("number");
        }
        listView = (ListView) findViewById(R.id.namelvContact);

        setupList();

    }

    ////根据不同方式加载名单

    private void loadNameList() {
        try {

            // Scans every NameListDB row and keeps those whose classnum equals
            // DeanTchUtils.courseNum; every mode reaches this method, either directly or through
            // selectRandom or filterAbsent.
            nameListDao = DBManager.getInstance().getDeanTchHelper().getDao(NameListDB.class);
            nameList = new ArrayList<>();
            for (NameListDB info : nameListDao) {
                if (DeanTchUtils.courseNum.equals(info.classnum)) {
                    nameList.add(info);
                }
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    /**
     * Picks the roster for DeanTchUtils.namedWay, then turns each remaining NameListDB into a map
     * for the adapter.
     */
    private void setupList() {


        ///根据方式生成显示列表
        if (DeanTchUtils.namedWay == 1) {//随机

            getSupportActionBar().setTitle(getResources().getString(R.string.named_ways1));

            selectRandom();

        } else if (DeanTchUtils.namedWay == 2) {//重点

            filterAbsent();

            // With no previously absent student, the empty-state layout replaces the list and the
            // method returns before any adapter is set, so adapterData stays empty and Done never
            // reaches completeNaming.
            if (nameList.size() == 0) {

                //显示无点名信息,返回即可
                setContentView(R.layout.deantch_none);
                getSupportActionBar().setTitle(getResources().getString(R.string.named_ways2));


                return;
            }

        } else if (DeanTchUtils.namedWay == 3) {//顺序

            getSupportActionBar().setTitle(getResources().getString(R.string.named_ways3));

            loadNameList();
        }


        //更新显示列表
        // 得到一个list集合
        HashMap<String, Object> item;
        item = new HashMap<String, Object>();
        adapterData.clear();
        for (int i = 0; i < nameList.size(); i++) {
            // 向item中添加数据
            item = new HashMap<String, Object>();
            item.put("mstuname", nameList.get(i).stuname);
            item.put("mstunum", nameList.get(i).stunum);
            item.put("mclass", nameList.get(i).stuclass);
            item.put("mabsent", nameList.get(i).absent);
            // Every row starts unticked, i.e. present; the row checkbox listener flips this flag.
            item.put("mcheck", false);


            adapterData.add(item);//上面的数据内容传值从而取值过来并赋值给它

            ////adapterData:集合将其传递给listView,当里面的数据发生改变,adapterData也跟着变

            refreshAdapter();


        }
    }

    //过滤缺勤过的同学
    private void filterAbsent() {

        // Keeps only students whose stored absence count is above zero; for example, counts 0, 2,
        // 1 keep the second and third. The result is copied back into nameList so that later
        // indexes refer to the filtered list.
        List<NameListDB> tmplist = new ArrayList<>();
        loadNameList();

        for (int i = 0; i < nameList.size(); i++) {
            if (nameList.get(i).absent > 0) {
                tmplist.add(nameList.get(i));
            }

        }

        nameList.clear();
        nameList.addAll(tmplist);

    }

    //根据所选人数,生成随机点名名单
    private void selectRandom() {

        // Replaces nameList with the students at the first randomCount positions of randomIndexes,
        // in that order; for example, randomCount 2 with indexes {4, 0, ...} gives roster rows 4
        // and then 0.
        List<NameListDB> tmpList = new ArrayList<>();
        loadNameList();

        for (int i = 0; i < DeanTchUtils.randomCount; i++) {

            tmpList.add(nameList.get(randomIndexes[i]));
        }

        nameList.clear();
        nameList.addAll(tmpList);

    }

    //刷新列表
    private void refreshAdapter() {

        // 用Adapter进行匹配
        SimpleAdapter adapter = new SimpleAdapter(this, adapterData, R.layout.deantch_named_list_item,

                new String[]{"mstuname", "mstunum", "mclass", "mabsent", "mlate", "mcheck"},// 字段
                new int[]{R.id.stuname, R.id.stuid, R.id.stuclass, R.id.stuabsent, R.id.checkBox1,}// 分别赋给他们id
        ) {

            // The box's click toggles mcheck in adapterData, and the box is set from mcheck on
            // every bind, so a recycled row view shows the state of its current position rather
            // than the one it showed last.
            @Override
            public View getView(final int position, View view, ViewGroup parent) {
                View v = super.getView(position, view, parent);
                CheckBox rowCheckBox = (CheckBox) v.findViewById(R.id.checkBox1);
                rowCheckBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if ((boolean) adapterData.get(position).get("mcheck")) {
                            adapterData.get(position).put("mcheck", false);
                        } else {
                            adapterData.get(position).put("mcheck", true);
                        }
                    }
                });

                rowCheckBox.setChecked((boolean) adapterData.get(position).get("mcheck"));

                return v;
            }
        };


        // 为listview适配
        listView.setAdapter(adapter);
        listView.invalidate();
    }



    /**
     * 记录缺勤信息
     */
    private void recordAbsent() {
        // 得到当前系统时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
        // One timestamp is taken once and shared by every record of this call.
        java.sql.Date date = new Date(System.currentTimeMillis());
        if (adapterData.size() != 0) {
            absentList=new ArrayList<>();
            for (int i = 0; i < adapterData.size(); i++) {
                // Marks that a roll call has happened since the last export; exportResult in
                // NamedWayActivity sets it back to false after a successful export.
                SharedPreferences pref = getSharedPreferences("export_result", Context.MODE_PRIVATE);
                pref.edit().putBoolean("isnamed", true).commit();

                if ((boolean) adapterData.get(i).get("mcheck")) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("stunum", nameList.get(i).stunum);
                    map.put("namedtime", formatter.format(date));
                    // Overwritten for each ticked row, so the uploaded class number is the
                    // classnum of the last absent student.
                    classNum=nameList.get(i).classnum;

                    recordList.add(map);//存入反馈服务器的list
                    absentList.add(nameList.get(i));//存入所缺list,供ThisTimeAbsentList传值使用

//                      缺勤次数记录
                    nameList.get(i).absent++;

                    try {
                        // nameListDao was set by loadNameList; a failed update is only printed,
                        // while the in-memory count and both lists keep the change.
                        nameListDao.update(nameList.get(i));
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                }
            }

            //获取学期
            try {
                // teacherClassDao is assigned in completeNaming before that method calls this one;
                // the term is taken from the class row chosen on the class list.
                TeacherClassDB info = teacherClassDao.queryForId(DeanTchUtils.teacherClassId);
                term = info.courseterm.toString();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // recordList is a field and is appended to on each run, so the upload sends everything
            // it holds.
            if (recordList.size() != 0) {
                //上传点名结果到服务器
                // 首先登录，在登录成功后再上传
                UserInfoDB userInfoDB;


                try {
                    // Logs in with the first stored UserInfoDB row's id, password and info
                    // version; uploadResult is called only from the login callback, and only after
                    // a SUCCESS status.
                    userInfoDB = DBManager.getInstance().getFrameHelper()
                            .getDao(UserInfoDB.class).queryForAll().get(0);
                    HttpManager.getInstance()
                            .getApi()
                            .login(userInfoDB.user_stu_id, userInfoDB.user_password,
                                    userInfoDB.user_info_version,
                                    new AsyncJsonApiResponseHandle(UserInfo.class) {

                                        @Override
                                        public void onStatusWithData(Status status, Object data) {
                                            Log.i("loginISwust", status.toString());
                                            if (status == Status.SUCCESS) {
                                                uploadResult(term,classNum,recordList);
                                            } else {
                                                Toast.makeText(
                                                        NamedActivity.this,
                                                        R.string.system_busy,
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    /**
     * Turns each record into a CallNameInfo made of its student number, 0, the current time and
     * null, then wraps them with the class number and term in a CallNameList and sends it with
     * syncCallName. The time used is the upload time, not the namedtime string stored in the
     * record. Without any network, the method only shows a toast.
     */
    public void  uploadResult(String term,String classNum,List<Map<String, Object>> records) {

        if (NetworkHelper.isAnyNetworkConnected(this)) {
            List<CallNameInfo> callNameInfos=new ArrayList<>();
            for(int i=0;i<records.size();i++){
                callNameInfos.add(new CallNameInfo(records.get(i).get("stunum").toString(),0,new Timestamp(System.currentTimeMillis()),null));
            }
            CallNameList callNameList=new CallNameList(classNum,term,callNameInfos);

            HttpManager.getInstance().getApi().syncCallName(callNameList,
                    new AsyncJsonApiResponseHandle(CallNameList.class) {

                        @Override
                        public void onStatusWithData(Status status, Object data) {
                            Log.e("NamedActivity", status.toString());
                            if(status==Status.SUCCESS){
                                Log.e("NamedActivity","上传成功");
                                 Toast.makeText(NamedActivity.this,"点名信息同步成功",Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(NamedActivity.this, R.string.network_timeout,
                                        Toast.LENGTH_SHORT).show();
                            }


                        }
                    });
        } else {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT)
                    .show();
        }

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Done is handled only when the list has rows; with an empty list the method returns
            // false and nothing is saved.
            case R.id.action_complete://完成点名


                if (0 == adapterData.size()) {
                    handled = false;
                } else {
                    completeNaming();
                }

                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    //完成点名,保存点名结果
    private void completeNaming() {

        //点名次数记录
        try {
            // Assigning teacherClassDao here is what lets recordAbsent query the term later in
            // this method.
            teacherClassDao = DBManager.getInstance().getDeanTchHelper().getDao(TeacherClassDB.class);

            TeacherClassDB teacherClassInfo=teacherClassDao.queryForId(DeanTchUtils.teacherClassId);
            // Counts one more roll call for this class even when the absences below are not saved
            // for lack of a network.
            teacherClassInfo.ordernum++;
            teacherClassDao.createOrUpdate(teacherClassInfo);

        }catch (SQLException e){
            e.printStackTrace();
        }

        //通知点名主界面
        Message msg=new Message();
        msg.what=4;
        // handler is a static field of NamedMainActivity, null once that activity is destroyed.
        // The message is sent even without a network.
        if (NamedMainActivity.handler != null)
            NamedMainActivity.handler.sendMessage(msg);


        //需要网络才能上传点名结果

        if (NetworkHelper.isAnyNetworkConnected(this)) {

            // 记录缺勤次数

            recordAbsent();

            //跳转到这次点名的缺勤名单

            Intent intent = new Intent();

            // absentList holds the NameListDB rows ticked in this call; finish then removes this
            // screen, so going back from the absent list does not return here.
            intent.setClass(this, ThisTimeAbsentListActivity.class);
            intent.putExtra("absentList", (Serializable) absentList);
            startActivity(intent);


            finish();
        } else {

            // Without a network neither the absences nor the upload are saved, although the call
            // count and the message above already went through; the screen stays open.
            Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();

        }


    }
}
