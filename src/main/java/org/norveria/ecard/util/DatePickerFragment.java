/*
 * Shows a date picker seeded by setDate. When the user picks a date, it writes the result into the
 * start or end static fields and text view of EcardConsumeMain. setDate must run before the dialog
 * is created, because onCreateDialog reads year, month and day, and onDateSet reads the flag. The
 * shown label is the year, zero-padded month and day, followed by the weekday from getWeekdayName.
 */
package org.norveria.ecard.util;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.norveria.ecard.EcardConsumeMain;

/**
 * 自定义日期选择对话框
 */
@SuppressLint("SimpleDateFormat")
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	/**
	 * month is zero-based, as DatePickerDialog expects; these defaults apply only if setDate is
	 * never called.
	 */
	int year=1970;
	int month=0;
	int day=0;
	//标志位，是起始日期 还是 结束日期
	boolean isStartDate;
	
	public void setDate(int year,int month,int day,boolean isStartDate){
		this.year=year;
		this.month=month;
		this.day=day;
		this.isStartDate=isStartDate;
	}

	/**
	 * 实现onCreateDialog，返回一个DatePickerDialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new DatePickerDialog(getActivity(), this, year, month,day);
	}

	/**
	 * 更新数据
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		this.year = year;
		this.month = monthOfYear;
		this.day = dayOfMonth;
		SimpleDateFormat format=new SimpleDateFormat("yyyy年MM月dd日");
		Date date=null;
		try {
			// The month is shifted by one and both month and day are zero-padded, so month 2 and
			// day 5 become 03月05日. A parse failure is swallowed and leaves date null.
			date = format.parse(this.year+ "年"+ 
					((this.month+1) < 10 ? "0" + (this.month+1) : (this.month+1)) + "月"
					+ ((this.day < 10) ? "0" + this.day : this.day) + "日");
		} catch (Exception e) {}
		if(isStartDate){
			EcardConsumeMain.startYear=this.year;
			EcardConsumeMain.startMonth=this.month;
			EcardConsumeMain.startDay=this.day;
			EcardConsumeMain.startDateView.setText(this.year + "年"
					+ (((this.month+1) < 10) ? "0" + (this.month+1) : (this.month+1))
					+ "月" + ((this.day < 10) ? "0" + this.day : this.day)
					+ "日" + "  "+getWeekdayName(date));
		}else{
			EcardConsumeMain.endYear=this.year;
			EcardConsumeMain.endMonth=this.month;
			EcardConsumeMain.endDay=this.day;
			EcardConsumeMain.endDateView.setText(this.year + "年"
					+ (((this.month+1) < 10) ? "0" + (this.month+1) : (this.month+1))
					+ "月" + ((this.day < 10) ? "0" + this.day : this.day)
					+ "日" + "  "+getWeekdayName(date));
		}	
	}
	
	public static String getWeekdayName(Date date) {
		String[] weekdays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes the array starting
		// at 周日.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayOfWeek < 0) {
			dayOfWeek = 0;
		}
		return weekdays[dayOfWeek];
	}
}
