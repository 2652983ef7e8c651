/*
 * Static helpers for formatting, parsing and shifting dates, most taking strings in the fixed
 * "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" layout. The string-based shifters read each field by fixed
 * character positions and load it into a Calendar from getInstance. They push one field past its
 * normal range and rely on the Calendar's default lenient handling to roll into neighbouring
 * months or years before formatting back. An empty input string stands for the current moment via
 * formatNow. Each call builds its own SimpleDateFormat, so no formatter is shared between calls.
 */
package org.norveria.library.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 时间工具类　
 */
public class DateUtil {

	/**
	 * These fields are computed once, when the class loads, and never advance. currentMonth is
	 * 1-based, and currentWeekday runs from 0 for Sunday to 6 for Saturday.
	 */
	public static Calendar currentCalendar = new GregorianCalendar();
	public static int currentYear = currentCalendar.get(Calendar.YEAR);
	public static int currentMonth = currentCalendar.get(Calendar.MONTH) + 1;
	public static int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
	public static int currentWeekday = currentCalendar.get(Calendar.DAY_OF_WEEK) - 1;

	public static Date now() {
		return new Date();
	}

	/**
	 * 当前日期的字符串
	 */
	public static String formatNow(String format) {
		Date date = new Date();
		// Pattern letters follow SimpleDateFormat, using the default locale and time zone.
		SimpleDateFormat dt = new SimpleDateFormat(format);
		return dt.format(date);
	}

	/**
	 * 日期转化为string
	 * 
	 * @param date
	 *            日期
	 * @param format
	 *            日期模式
	 * @return
	 */
	public static String format(Date date, String format) {
		SimpleDateFormat dt = new SimpleDateFormat(format);
		return dt.format(date);
	}

	/**
	 * string转化为Date
	 * 
	 * @param dateString
	 *            日期的字符串
	 * @param format
	 *            日期模式
	 * @return date
	 */
	public static Date parse(String dateString, String format) {
		DateFormat df = new SimpleDateFormat(format);
		Date date = null;
		try {
			// On a ParseException the message is printed and null is returned, so callers must
			// check for null. Parsing starts at the beginning of the string and may ignore
			// trailing text.
			date = df.parse(dateString);
		} catch (ParseException e) {
			System.out.println("格式不一致，返回null");
		}
		return date;
	}

	/**
	 * 判断结束时间与起始时间之差是否不小于给定值，如果是返回true,否则返回false
	 * 
	 * @param startDate
	 * @param endDate
	 * @param specifiedDate
	 * @return boolean
	 */
	public static boolean isIntervalAtLeast(Long startDate, Long endDate, Long specifiedDate) {
		Long interval;
		interval = endDate - startDate;
		// All three values must use the same unit, whichever the caller picks, and a null argument
		// throws NullPointerException on unboxing.
		if (interval >= specifiedDate) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 两个日期相减得到的天数
	 * 
	 * @param date
	 * @param otherDate
	 * @return
	 */
	public static int daysBetween(Date date, Date otherDate) {
		// The result is the first date minus the second, counted in whole 24-hour blocks and
		// truncated toward zero. A 36-hour difference gives 1 and a -36-hour difference gives -1,
		// whatever calendar days are crossed.
		long diff = date.getTime() - otherDate.getTime();

		long nd = 1000 * 24 * 60 * 60;

		long day = diff / nd;// 计算差多少天

		return (int) day;
	}

	/**
	 * 返回当前日期是哪一年的第几周
	 * 
	 * @param String
	 *            dateString 指定日期
	 * @return int
	 */
	public static int getWeekOfYear(String dateString) {
		// Substrings 0-4, 5-7 and 8-10 assume the "yyyy-MM-dd" layout. Shorter strings throw
		// StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
		int year = new Integer(dateString.substring(0, 4));
		int month = new Integer(dateString.substring(5, 7)) - 1;
		int day = new Integer(dateString.substring(8, 10));
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		// The week number follows the default locale's first day of week and minimal days in the
		// first week.
		return c.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * 返回当前日期属于哪一年的第几季度
	 * 
	 * @param String
	 *            dateString
	 * @return int
	 */
	public static int getQuarter(String dateString) {
		int quarter = 1;
		// Months outside 1 to 12 match no case and keep the initial quarter 1. For example,
		// "2013-08-15" gives 3.
		int month = new Integer(dateString.substring(5, 7));

		switch (month) {
		case 1:
			quarter = 1;
			break;
		case 2:
			quarter = 1;
			break;
		case 3:
			quarter = 1;
			break;
		case 4:
			quarter = 2;
			break;
		case 5:
			quarter = 2;
			break;
		case 6:
			quarter = 2;
			break;
		case 7:
			quarter = 3;
			break;
		case 8:
			quarter = 3;
			break;
		case 9:
			quarter = 3;
			break;
		case 10:
			quarter = 4;
			break;
		case 11:
			quarter = 4;
			break;
		case 12:
			quarter = 4;
			break;
		}

		return quarter;

	}

	/**
	 * 返回当前月份位于哪一学期
	 * 
	 * @param String
	 *            dateString
	 * @return int
	 */
	public static int getSemester(String dateString) {
		int month = new Integer(dateString.substring(5, 7));
		// Months 1 to 6 give 0, and every other value, out-of-range months included, gives 1.
		return month <= 6 && 1 <= month ? 0 : 1;
	}

	/**
	 * 获得之前一天的日期
	 * 
	 * @param String
	 *            dateString
	 * @return String
	 */

	public static String getPreviousDay(String dateString) {
		// A null string throws NullPointerException here, and only the empty string falls back to
		// today.
		if (dateString.equals("")) {
			dateString = formatNow("yyyy-MM-dd");
		}
		int year = new Integer(dateString.substring(0, 4));
		int month = new Integer(dateString.substring(5, 7)) - 1;
		int day = new Integer(dateString.substring(8, 10));
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		// Day 0 is rolled back by the lenient Calendar, so "2013-03-01" yields "2013-02-28". The
		// time of day from getInstance stays current, and the date-only format drops it.
		c.set(Calendar.DAY_OF_MONTH, day - 1);
		return format(c.getTime(), "yyyy-MM-dd");
	}

	/**
	 * 获得第二天日期
	 * 
	 * @param String
	 *            dateString
	 * @return String
	 */

	public static String getNextDay(String dateString) {
		if (dateString.equals("")) {
			dateString = formatNow("yyyy-MM-dd");
		}
		int year = new Integer(dateString.substring(0, 4));
		int month = new Integer(dateString.substring(5, 7)) - 1;
		int day = new Integer(dateString.substring(8, 10));
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		// Overflow rolls forward, so "2013-12-31" yields "2014-01-01".
		c.set(Calendar.DAY_OF_MONTH, day + 1);
		return format(c.getTime(), "yyyy-MM-dd");
	}

	/**
	 * 获得一星期前的日期
	 * 
	 * @param String
	 *            dateString
	 * @return String
	 */

	public static String getDayOneWeekAgo(String dateString) {
		if (dateString.equals("")) {
			dateString = formatNow("yyyy-MM-dd");
		}
		int year = new Integer(dateString.substring(0, 4));
		int month = new Integer(dateString.substring(5, 7)) - 1;
		int day = new Integer(dateString.substring(8, 10));
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		// For "2013-03-03" the day becomes -4, which rolls back to "2013-02-24".
		c.set(Calendar.DAY_OF_MONTH, day - 7);
		return format(c.getTime(), "yyyy-MM-dd");
	}

	/**
	 * 获得前一月的同一天
	 * 
	 * @param String
	 *            dateString
	 * @return String
	 */

	public static String getSameDayPreviousMonth(String dateString) {
		if (dateString.equals("")) {
			dateString = formatNow("yyyy-MM-dd");
		}
		int year = new Integer(dateString.substring(0, 4));
		int month = new Integer(dateString.substring(5, 7)) - 1;
		int day = new Integer(dateString.substring(8, 10));
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		// January gives month -1, which rolls to December of the previous year. A day past the
		// target month's end spills forward, so "2013-03-31" becomes 31 February 2013 and yields
		// "2013-03-03".
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		return format(c.getTime(), "yyyy-MM-dd");
	}

	public static String minusDays(String dateString, int days){
		if (dateString.equals("")){
			dateString = formatNow("yyyy-MM-dd");
		}
		int year = new Integer(dateString.substring(0,4));
		int month = new Integer(dateString.substring(5,7)) - 1;
		int day = new Integer(dateString.substring(8,10));
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR,year);
		c.set(Calendar.MONTH,month);
		// A negative days moves the date forward, making this mirror addDays.
		c.set(Calendar.DAY_OF_MONTH,day-days);
		return format(c.getTime(), "yyyy-MM-dd");
	}

	public static String addDays(String dateString, int days){
		if (dateString.equals("")){
			dateString = formatNow("yyyy-MM-dd");
		}
		int year = new Integer(dateString.substring(0,4));
		int month = new Integer(dateString.substring(5,7)) - 1;
		int day = new Integer(dateString.substring(8,10));
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR,year);
		c.set(Calendar.MONTH,month);
		c.set(Calendar.DAY_OF_MONTH,day+days);
		return format(c.getTime(), "yyyy-MM-dd");
	}

	/**
	 * 给指定时间减去若干秒
	 * 
	 * @param String
	 *            dateString
	 * @param int
	 *            seconds 秒数
	 * @return String 新的时间字符串
	 */
	public static String minusSeconds(String dateString, int seconds){
		if (dateString.equals("")){
			// Substrings 11 to 19 assume the time part of "yyyy-MM-dd HH:mm:ss", so a date-only
			// string throws StringIndexOutOfBoundsException.
			dateString = formatNow("yyyy-MM-dd HH:mm:ss");
		}
		int year = new Integer(dateString.substring(0,4));
		int month = new Integer(dateString.substring(5,7)) - 1;
		int day = new Integer(dateString.substring(8,10));
		int hour = new Integer(dateString.substring(11,13));
		int minute = new Integer(dateString.substring(14,16));
		int second = new Integer(dateString.substring(17,19));
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR,year);
		c.set(Calendar.MONTH,month);
		c.set(Calendar.DAY_OF_MONTH,day);
		c.set(Calendar.HOUR_OF_DAY,hour);
		c.set(Calendar.MINUTE,minute);
		// Seconds outside 0 to 59 roll through minutes, hours and days. For example, "2013-02-03
		// 00:00:10" minus 20 gives "2013-02-02 23:59:50".
		c.set(Calendar.SECOND,second-seconds);
		return format(c.getTime(), "yyyy-MM-dd HH:mm:ss");
	}

	public static String addSeconds(String dateString, int seconds){
		if (dateString.equals("")){
			dateString = formatNow("yyyy-MM-dd HH:mm:ss");
		}
		int year = new Integer(dateString.substring(0,4));
		int month = new Integer(dateString.substring(5,7)) - 1;
		int day = new Integer(dateString.substring(8,10));
		int hour = new Integer(dateString.substring(11,13));
		int minute = new Integer(dateString.substring(14,16));
		int second = new Integer(dateString.substring(17,19));
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR,year);
		c.set(Calendar.MONTH,month);
		c.set(Calendar.DAY_OF_MONTH,day);
		c.set(Calendar.HOUR_OF_DAY,hour);
		c.set(Calendar.MINUTE,minute);
		c.set(Calendar.SECOND,second+seconds);
		return format(c.getTime(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 一个月第一天和最后一天的后一天
	 * 
	 * @param date
	 * @return
	 */
	public static List<Date> getMonthRange(String date) {
		// Expects "yyyy-MM". For "2013-02", maxDate is 28, so the list holds 2013-02-01 and
		// 2013-02-28 plus one day, which is 2013-03-01, both at midnight.
		String[] strs = date.split("-");
		// 得到一个Calendar类的实例对象
		Calendar calendar = Calendar.getInstance();
		// 设置calendar的年份和月份
		calendar.set(Calendar.YEAR, Integer.parseInt(strs[0]));
		calendar.set(Calendar.MONTH, Integer.parseInt(strs[1]) - 1);
		// The day is set to 1 before getActualMaximum, so that today's day of month (say 31)
		// cannot roll a shorter month into the next one.
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		// 得到当前calendar对象中的Calendar.DATE所对应的最大值
		int maxDate = calendar.getActualMaximum(Calendar.DATE);
		List<Date> dates = new ArrayList<Date>();
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(parse(date + "-" + maxDate, "yyyy-MM-dd"));
		calendar2.set(Calendar.DAY_OF_MONTH, calendar2.get(Calendar.DAY_OF_MONTH) + 1);

		dates.add(parse(date + "-" + "01", "yyyy-MM-dd"));
		dates.add(calendar2.getTime());
		// 返回本月第一天和下月第一天
		return dates;
	}

	/**
	 * 把指定的时间加几天或者减几天
	 * 
	 * @param Date
	 *            date 要添加减的日期
	 * @param int
	 *            days 天数,正整数表示添加,负数表示减少
	 * @return 日期
	 */
	public static Date addDaysToDate(Date date, int days) {
		// 得到一个Calendar类的实例对象
		Calendar calendar = Calendar.getInstance();
		// 将calendar的时间设置为date
		calendar.setTime(date);
		// 给当前的天数加上传过来的days
		// 由于可以给定负数,所以最终的时间可能加也可能减一个时间
		long thisday = calendar.get(Calendar.DAY_OF_YEAR) + days;
		// Past the year's length, lenient rollover carries into the next or previous year. For
		// example, day 365 plus 1 in a non-leap year becomes 1 January, and the time of day is
		// kept from date.
		calendar.set(Calendar.DAY_OF_YEAR, (int) thisday);
		return calendar.getTime();
	}

	/**
	 * 把指定的时间减几天
	 * 
	 * @param Date
	 *            date 要减小的日期
	 * @param int
	 *            days 天数
	 * @return 新的日期
	 */
	public static Date minusDaysFromDate(Date date, int days) {
		// 得到一个Calendar类的实例对象
		Calendar calendar = Calendar.getInstance();
		// 将calendar的时间设置为date
		calendar.setTime(date);
		// 给当前的天数减去传过来的days
		long thisday = calendar.get(Calendar.DAY_OF_YEAR) - days;
		// Rolls over year boundaries the same way as addDaysToDate, with days negated.
		calendar.set(Calendar.DAY_OF_YEAR, (int) thisday);
		return calendar.getTime();
	}

	/**
	 * 合并日期和时间，例如 2013-02-03 10：05：59
	 * 
	 * @param date
	 *            日期
	 * @param time
	 *            时间
	 * @return date
	 */
	public static Date combineDateAndTime(Date date, Date time) {
		// 设置转换日期格式
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
		// 设置转换时间格式
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
		// 设置日期解析格式
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date combineDate = null;
		// Only second precision survives the trip through strings, so the milliseconds of both
		// inputs are dropped. A parse failure prints the stack trace and returns null.
		String dateStr = sdfDate.format(date);
		String timeStr = sdfTime.format(time);

		String dateTimeStr = dateStr + " " + timeStr;

		// 合并日期和时间
		try {
			combineDate = df.parse(dateTimeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return combineDate;
	}

	public static void main(String[] args) {
		// Prints the current date and time, shifted by zero days.
		System.out.println(addDaysToDate(new Date(),0));
	}

}
