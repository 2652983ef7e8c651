/*
 * A menu of roll-call modes for one course, which receives the course number and order as intent
 * extras. Each mode stores its code in DeanTchUtils.namedWay (1 random, 2 previously absent
 * students, 3 in order) before starting NamedActivity, which reads that static. Random mode first
 * asks for a head count and draws that many distinct roster positions. Other items open
 * StuListActivity for all students or for absent ones, passing the class term, or export this
 * course's roster and absence records to an .xls file and open it.
 */
package org.norveria.deantch.namedclass;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.norveria.database.deantch.AbsentRecordDB;
import org.norveria.database.deantch.NameListDB;
import org.norveria.database.deantch.TeacherClassDB;
import org.norveria.deantch.util.DeanTchUtils;
import org.norveria.deantch.util.ExportNamedResult;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.util.FrameUtils;
import org.norveria.util.DBManager;

//点名方式列表
public class NamedWayActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Values of the queryWay extra sent to StuListActivity to choose which students it lists.
     */
    public static final String ALL_STU_QUERY = "all_stu";
    public static final String ABSENT_STU_QUERY = "absent_stu";
    /**
     * pickRandom fills the first count slots with distinct values, growing the array when count exceeds its length.
     */
    int[] randomIndexes = new int[100];//存放随机的序号
    /**
     * Forwarded to NamedActivity by random and ordered mode.
     */
    String courseOrder;     //从上一个Activity传过来的课程序号,供选中第几节用

    private RelativeLayout randomLayout = null;
    private RelativeLayout absentLayout = null;
    private RelativeLayout allStuLayout = null;
    private RelativeLayout orderLayout = null;
    private RelativeLayout absentListLayout = null;
    private RelativeLayout exportLayout = null;

    private Dao<NameListDB, String> nameListDao = null;
    private Dao<AbsentRecordDB, String> absentRecordDao = null;
    private Dao<TeacherClassDB, String> teacherClassDao = null;
    private List<NameListDB> nameList = new ArrayList<NameListDB>();
    private List<AbsentRecordDB> absentRecords = new ArrayList<AbsentRecordDB>();
    private String currentTerm;
    private String courseNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deantch_named_ways);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 显示返回键

        setTitle(getResources().getString(R.string.named_allways));


        randomLayout = (RelativeLayout) findViewById(R.id.randomlayout);
        absentLayout = (RelativeLayout) findViewById(R.id.absentlayout);
        absentListLayout = (RelativeLayout) findViewById(R.id.absentlist);
        allStuLayout = (RelativeLayout) findViewById(R.id.allStuList);
        orderLayout = (RelativeLayout) findViewById(R.id.orderlayout);
        exportLayout = (RelativeLayout) findViewById(R.id.export);

        randomLayout.setOnClickListener(this);
        absentLayout.setOnClickListener(this);
        absentListLayout.setOnClickListener(this);
        allStuLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        exportLayout.setOnClickListener(this);

        Intent intent = getIntent();
        // courseNum filters the rows in exportResult and is forwarded to StuListActivity.
        courseNum = intent.getStringExtra("courseNum");
        courseOrder = intent.getStringExtra("courseOrder");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.allStuList:
                openStuList(ALL_STU_QUERY);
                break;
            case R.id.absentlist:
                openStuList(ABSENT_STU_QUERY);
                break;
            case R.id.export:
                exportResult();
                break;
            case R.id.randomlayout:
                showCountDialog();
                break;
            case R.id.absentlayout:
                openAbsentMode();
                break;
            case R.id.orderlayout:
                openOrderMode();
                break;
        }
    }

    //请输入点名人数
    //随机点名
    @SuppressLint("InflateParams")
    private void showCountDialog() {
        // Set before the dialog appears, so it stays 1 even if the dialog is cancelled.
        DeanTchUtils.namedWay = 1;
        View view = getLayoutInflater().inflate(R.layout.dialog_view_edittext,
                null);
        final EditText text = (EditText) view.findViewById(R.id.edit_text);
        text.setEms(10);
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Proposes a fifth of the class, rounded down by integer division: stuCount 23 gives 4,
        // and fewer than 5 students give 0, which the check below refuses.
        text.setText((DeanTchUtils.stuCount / 5) + "");//默认1/5勾选
        text.setSelection(text.length());
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle("请输入点名人数");
        dialog.setView(view);
        dialog.setPositiveButton(getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String countStr = text.getText().toString(); //获取编辑框的数值
                        int count = 0;
                        // An empty field has length 0 and is refused here; the cap of 5 characters
                        // keeps the parsed number well inside int range.
                        if (countStr.length() < 1 || countStr.length() > 5) {
                            Toast.makeText(getApplicationContext(), "请在1~" + DeanTchUtils.stuCount + "之间选择人数", Toast.LENGTH_SHORT).show();

                        } else {
                            count = Integer.parseInt(countStr);
                            // Accepts 1 to stuCount; for example, with 30 students, 0 and 31 are
                            // refused and 12 goes on.
                            if (0 == count || count > DeanTchUtils.stuCount) {
                                Toast.makeText(getApplicationContext(), "请在1~" + DeanTchUtils.stuCount + "之间选择人数", Toast.LENGTH_SHORT).show();
                            } else {
                                DeanTchUtils.randomCount = count; //记录点名人数
                                // Fills randomIndexes before the array is put into the intent;
                                // NamedActivity uses only its first randomCount entries.
                                pickRandom(DeanTchUtils.stuCount, count);
                                Intent intent = new Intent();
                                intent.putExtra("number", randomIndexes);
                                intent.putExtra("courseOrder", courseOrder);
                                intent.setClass(NamedWayActivity.this, NamedActivity.class);
                                startActivity(intent);
                                // Only random mode closes this screen; the other modes leave it on
                                // the back stack.
                                finish();
                            }

                        }

                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
        dialog.setCancelable(false);// 点击屏幕之外的区域对话框不消失
        dialog.show();
    }

    //    count次不重复地选择
    final void pickRandom(int total, int count) {
        boolean isRepeat = false;
        if (count > randomIndexes.length) {
            randomIndexes = new int[count];
        }

        for (int index = 0; index < count; index++) {
            randomIndexes[index] = (int) (Math.random() * total);

            for (int i = 0; i < index; i++) {
                if ((randomIndexes[index]) == randomIndexes[i]) {
                    // 如果产生的数相同继续循环
                    index--;
                    isRepeat = true;

                }
            }
        }
    }


    //重点关注
    private void openAbsentMode() {
        // No extras are sent; NamedActivity finds the students from the database by their stored
        // absence counts.
        DeanTchUtils.namedWay = 2;
        Intent intent = new Intent();
        intent.setClass(this, NamedActivity.class);
        startActivity(intent);

    }

    //顺序点名
    private void openOrderMode() {
        DeanTchUtils.namedWay = 3;
        Intent intent = new Intent();
        intent.putExtra("courseOrder", courseOrder);
        intent.setClass(this, NamedActivity.class);
        startActivity(intent);

    }

    private void openStuList(String query) {
        try {
            teacherClassDao = DBManager
                    .getInstance()
                    .getDeanTchHelper()
                    .getDao(TeacherClassDB.class);
            // The term of the class chosen on the list; it stays null if that row is gone.
            TeacherClassDB info = teacherClassDao.queryForId(DeanTchUtils.teacherClassId);
            if (info != null)
                currentTerm = info.courseterm;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.putExtra("currentTerm", currentTerm);
        intent.putExtra("courseNum", courseNum);
        intent.putExtra("queryWay", query);
        intent.setClass(this, StuListActivity.class);
        startActivity(intent);
    }

    //点名结果导出至指定文件夹

    //保存时以课程名称和时间来命名
    @SuppressLint("SimpleDateFormat")
    private void exportResult() {


        // Gathers this course's roster and absence records; a SQLException is only printed, and
        // the lists keep whatever was read before it.
        try {
            nameListDao = DBManager.getInstance()
                    .getDeanTchHelper().getDao(NameListDB.class);
            nameList = new ArrayList<NameListDB>();
            for (NameListDB info : nameListDao) {
                if (courseNum.equals(info.classnum)) {
                    nameList.add(info);
                }
            }

            absentRecordDao = DBManager.getInstance()
                    .getDeanTchHelper().getDao(AbsentRecordDB.class);

            absentRecords = new ArrayList<AbsentRecordDB>();

            for (AbsentRecordDB info : absentRecordDao) {
                if (courseNum.equals(info.coursenum)) {
                    absentRecords.add(info);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        //如果absentRecord.size为0则不允许导出

        if (0 == absentRecords.size()) {
            // Export needs at least one absence record, since the file name takes the course name
            // from the first of them.
            Toast.makeText(NamedWayActivity.this, "尚无最新点名信息,请点名后再导出", Toast.LENGTH_SHORT).show();
        } else if (!FrameUtils.isExternalStorageMounted()) {//不存在SD卡

            Toast.makeText(NamedWayActivity.this, R.string.regist_sdcard_error, Toast.LENGTH_SHORT).show();
        } else {

            //获取课程名
            String coursename = absentRecords.get(0).coursename;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH-mm-ss");
            Date date = new Date(System.currentTimeMillis());
            String[] titles = new String[]{"点名结果", "缺勤记录"};
            // The name is the course name, then "点名结果", then the date and time, with dashes in
            // place of colons in the time.
            String targetName = coursename + "点名结果" + dateFormat.format(date);
            // Both lists go to ExportNamedResult with the two sheet titles and indexes {0, 1}; the
            // check below reads its static exportSuccess flag as soon as this call returns.
            ExportNamedResult.export(nameList, absentRecords, targetName, titles, new int[]{0, 1});

            Toast.makeText(NamedWayActivity.this, "正在导出...", Toast.LENGTH_SHORT).show();

            if (ExportNamedResult.exportSuccess) {
                SharedPreferences pref = getSharedPreferences("export_result", Context.MODE_PRIVATE);
                // Clears the flag that NamedActivity sets when a roll call is recorded.
                pref.edit().putBoolean("isnamed", false).commit();
                //导出成功,打开导出的文件
                Intent target = new Intent("android.intent.action.VIEW");
                target.addCategory("android.intent.category.DEFAULT");
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Rebuilds the written file's path from the document directory, the same
                // targetName and the .xls extension.
                String targetFile = FrameUtils.getDocumentDir() + targetName + ".xls";
                target.setDataAndType(Uri.fromFile(new File(targetFile)), "application/vnd.ms-excel");
                startActivity(target);

                Toast.makeText(NamedWayActivity.this, "点名结果已成功导出到SD卡/norveria/document/" + targetName + ".xls", Toast.LENGTH_SHORT).show();

            }
        }

    }
}
