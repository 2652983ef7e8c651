/*
 * Shows monthly consumption totals for the last six months as a line chart, caching one row per
 * month in a local database and fetching missing months over the network one month at a time.
 * onCreateView picks, from the stored_finished, starttime and endtime preferences, whether to
 * resume an interrupted fetch, fetch only the months since the last complete run, start over from
 * six months back, or draw straight from the database. fetchRange computes a month's end date,
 * saves the range to the preferences and issues the request. Each success adds a row to chartData
 * and the database, then chains the next fetchRange until monthIndex reaches six. updatePageState
 * switches between the loading, empty and chart views and redraws the chart from chartData.
 */
package org.norveria.ecard;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.norveria.database.ecard.EcardConsumeAllData;
import org.norveria.ecard.util.MonthLineChart;
import org.norveria.ecard.web.ConsumeAll;
import org.norveria.frame.R;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

@SuppressLint("SimpleDateFormat")
public class EcardLineChart extends Fragment{
    /**
     * startDate is the start of the next range to request, in yyyy/MM/dd; fetchRange moves it to
     * the day after endDate once a request is issued.
     */
    private String startDate = null;
    private String endDate = null;
    private String today;
    private String halfYearStart;
    int pageState;
    private int startYear,startMonth;
    private int currentYear,currentMonth;
    private View rootView;
    private LinearLayout chartContainer,emptyView,loadingView;
    /**
     * One map per month with keys tradetime and trademoney, filled first from the database and
     * then from each fetched month; drawChart plots the whole list.
     */
    List<Map<String,Object>> chartData;
    Map<String,Object> currentRow;
    EcardConsumeAllData currentData;
    Dao<EcardConsumeAllData, String> consumeDao;
    /**
     * Mirrors the stored_finished preference: true after a chain of requests completed, false
     * while months are still missing.
     */
    boolean storedFinished;
    /**
     * First the number of months still to fetch, then reused as the fixed bound 6 that monthIndex
     * is compared against.
     */
    int monthsDiff;
    /**
     * Stays -1 until the table is counted; a count of 0 after the last request selects the empty
     * page.
     */
    long recordCount = -1;
    private GraphicalView chartView;
    /**
     * Static, so it is shared by all instances; requests go on while it is below 6, so starting at
     * 7 - n yields n requests.
     */
    public static int monthIndex;
    /**
     * Assigned in drawChart; being static, they can be reached without this fragment instance.
     */
    public static TextView averageMonthView,totalMonthView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ecard_linechart, container, false);

        chartContainer = (LinearLayout)rootView.findViewById(R.id.all_chart);
        emptyView = (LinearLayout)rootView.findViewById(R.id.empty);
        loadingView = (LinearLayout)rootView.findViewById(R.id.all_loding);
        // The loading view shows first; initDates must run before loadConsumeData, which reads
        // today, currentMonth and halfYearStart.
        pageState = 1;
        updatePageState();
        initDates();
        currentData = new EcardConsumeAllData();
        chartData = new ArrayList<>();
        storedFinished = EcardLogin.prefs.getBoolean("stored_finished",false);
        // Offline, nothing is loaded and the page stays on the loading view.
        if (!NetworkHelper.isAnyNetworkConnected(getActivity())){
            Toast.makeText(getActivity(), getResources().getString(R.string.network_error),Toast.LENGTH_SHORT).show();
        }else {
            try {
                loadConsumeData();
            }catch (ParseException |SQLException e){
                e.printStackTrace();
            }
        }
        return rootView;
    }

    final void updatePageState(){
        // Any other pageState value changes no visibility.
        switch (pageState){
            case 1://loading
                chartContainer.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 2://null
                chartContainer.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                break;
            case 3://chart
                chartContainer.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                // Each switch to the chart state rebuilds the chart from all of chartData, so
                // calling this after every fetched month shows the chart growing.
                drawChart();
                break;
        }
    }

    /**
     * Example: in month 3, 3 - 6 = -3 moves to the previous year and 12 - 3 = 9, so halfYearStart
     * is the 1st of month 9 of that year; in month 8 it is the 1st of month 2 of the same year.
     */
    private void initDates(){
        today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        currentMonth = Integer.parseInt(today.substring(5, 7));
        currentYear = Integer.parseInt(today.substring(0, 4));
        //默认显示半年的数据，halfYearStart表示半年前的日期(获得的是月初的日期)
        startMonth = currentMonth - 6;
        startYear = currentYear;
        if (startMonth <= 0) {
            startYear = currentYear - 1;
            startMonth = 12 + startMonth;
        }
        // Zero-pads one-digit months so the text keeps the yyyy/MM/dd layout that the later
        // substring(5,7) and substring(0,4) calls depend on.
        if(startMonth < 10){
            halfYearStart = String.valueOf(startYear) + "/" +"0"+ String.valueOf(startMonth) + "/01";
        }else{
            halfYearStart = String.valueOf(startYear) + "/" + String.valueOf(startMonth) + "/01";
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void loadConsumeData() throws ParseException, SQLException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        // Not finished means no chain has run yet or the last one was interrupted.
        if (!storedFinished){
            //获取点击的时候的开始时间,并记录存储的月份数
            startDate = EcardLogin.prefs.getString("starttime",null);
            // First run: six requests from halfYearStart; monthIndex 1 stops the chain after the
            // sixth.
            if (startDate == null){//第一次没有存储
                monthsDiff = 6;
                startDate = halfYearStart;
                monthIndex = 1;
            }else {//已经存储过数据了
                // Resuming at the saved starttime, the month whose request did not complete, since
                // fetchRange saves starttime before each request. Example: starttime in month 1,
                // now month 4: 3 months, monthIndex 4, so requests run at monthIndex 4, 5 and 6,
                // three in all.
                startMonth = Integer.parseInt(startDate.substring(5,7));
                startYear = Integer.parseInt(startDate.substring(0,4));
                if (startYear == currentYear){
                    monthsDiff = currentMonth - startMonth;
                }else {
                    monthsDiff = currentMonth + (currentYear - startYear)*12 - startMonth;
                }
                monthIndex = 6-monthsDiff + 1;
                monthsDiff = 6;
                //读取数据库中的数据
                consumeDao = DBManager.getInstance().getEcardHelper().getDao(EcardConsumeAllData.class);
                // Rows already saved are loaded so they are charted together with the months still
                // to come.
                recordCount = consumeDao.countOf();
                for (EcardConsumeAllData data:consumeDao){
                    currentRow = new HashMap<>();
                    currentRow.put("tradetime",data.tradeTime);
                    currentRow.put("trademoney",data.tradeMoney);
                    chartData.add(currentRow);
                }
            }
            // The loading view stays until the first reply calls updatePageState.
            pageState = 1;
            fetchRange();
        }else {
            //获取点击的时候的开始时间,并记录需要的存储月份数
            startDate = EcardLogin.prefs.getString("endtime",today);
            // The day after the saved endtime is the first day not yet covered; without an
            // endtime, today gives tomorrow, usually in the current month. 86400000 ms is one day.
            startDate = dateFormat.format(dateFormat.parse(startDate).getTime()+86400000l);
            startMonth = Integer.parseInt(startDate.substring(5,7));
            startYear = Integer.parseInt(startDate.substring(0,4));
            if (startYear == currentYear){
                monthsDiff = currentMonth - startMonth;
            }else {
                monthsDiff = currentMonth + (currentYear - startYear)*12 - startMonth;
            }
            // Example: endtime at the end of month 2, now month 5: startDate is the 1st of month 3
            // and monthsDiff is 2.
            if(monthsDiff != 0){ //需要请求数据
                // The flag is cleared and committed before any request, so an interrupted run
                // takes the unfinished branch next time.
                storedFinished = false;
                SharedPreferences.Editor editor = EcardLogin.prefs.edit();
                editor.putBoolean("stored_finished", storedFinished);
                editor.commit();
                //如果需要获取的月份多于6则，则表明存储时间已超过半年
                if (monthsDiff <= 6){
                    //不清空数据库，获取需要的数据
                    int deleteRows = monthsDiff;
                    // Deletes the first monthsDiff rows that queryForAll returns, as many as the
                    // months about to be added.
                    consumeDao = DBManager.getInstance().getEcardHelper().getDao(EcardConsumeAllData.class);
                    for (EcardConsumeAllData data : consumeDao.queryForAll()){
                        if (deleteRows > 0){
                            consumeDao.delete(data);
                            deleteRows -- ;
                        }else break;
                    }
                    // The rows left after deletion are what the chart starts from.
                    consumeDao = DBManager.getInstance().getEcardHelper().getDao(EcardConsumeAllData.class);
                    for (EcardConsumeAllData data : consumeDao){
                        currentRow = new HashMap<>();
                        currentRow.put("tradetime",data.tradeTime);
                        currentRow.put("trademoney",data.tradeMoney);
                        chartData.add(currentRow);
                    }
                }else {
                    //需要清空数据库
                    ConnectionSource connection = DBManager.getInstance().getEcardHelper().getConnectionSource();
                    // More than six months behind: every cached row is dropped and a full
                    // six-month run starts from halfYearStart.
                    TableUtils.clearTable(connection, EcardConsumeAllData.class);
                    startDate = halfYearStart;
                    monthsDiff = 6;
                }
                // Example: monthsDiff 2 gives monthIndex 5, so requests run at monthIndex 5 and 6,
                // two in all.
                monthIndex = 6-monthsDiff + 1;
                monthsDiff = 6;
                // No updatePageState call follows, so the loading view stays until the first reply
                // redraws.
                pageState = 3;
                fetchRange();
            }else {//直接从数据库读取数据
                // Up to date: no request is made; stored rows are charted, or the empty view is
                // shown when the table has none.
                consumeDao = DBManager.getInstance().getEcardHelper().getDao(EcardConsumeAllData.class);
                recordCount = consumeDao.countOf();
                if (recordCount != 0){
                    for (EcardConsumeAllData data:consumeDao){
                        currentRow = new HashMap<>();
                        currentRow.put("tradetime",data.tradeTime);
                        currentRow.put("trademoney",data.tradeMoney);
                        chartData.add(currentRow);
                    }
                    monthIndex = 6;//全部步长
                    pageState = 3;
                }else {
                    pageState = 2;
                }
                updatePageState();
            }
        }
    }

    /**
     * Saving starttime and endtime before the request lets an interrupted chain resume at this
     * month and lets the next visit start the day after endDate. startDate advances only after
     * requestHalfYear has taken the current range as final parameters, so the callback labels its
     * row with the month it asked for.
     */
    final void fetchRange() throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        // The endDate passed in is overwritten inside computeEndDate; the result depends only on
        // startDate.
        endDate = computeEndDate(startDate,endDate);
        SharedPreferences.Editor editor = EcardLogin.prefs.edit();
        editor.putString("starttime",startDate);
        editor.putString("endtime",endDate);
        editor.commit();
        requestHalfYear(startDate, endDate);
        startDate = dateFormat.format(dateFormat.parse(endDate).getTime()+86400000l);
    }
    
    /**
     * Adds a fixed span to startDate: 30 days for 31-day months, 29 for 30-day months, 28 for a
     * leap February and 27 otherwise, so from the 1st it lands on the month's last day; e.g. the
     * 1st of month 4 plus 29 days is the 30th. It also overwrites the startMonth and startYear
     * fields.
     */
    @SuppressLint("SimpleDateFormat")
    private String computeEndDate(String startDate,String endDate) throws ParseException{
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        startMonth = Integer.parseInt(startDate.substring(5,7));
        startYear = Integer.parseInt(startDate.substring(0,4));
        if (startMonth == 1 || startMonth == 3 || startMonth == 5 || startMonth == 7
                || startMonth == 8 || startMonth == 10 || startMonth == 12){
            endDate = dateFormat.format(dateFormat.parse(startDate).getTime()+2592000000l);
        }else if(startMonth == 4 || startMonth == 6 || startMonth == 9 || startMonth == 11){
            endDate = dateFormat.format(dateFormat.parse(startDate).getTime()+2505600000l);
        }else {//2月
            if (isLeapYear(startYear)){
                endDate = dateFormat.format(dateFormat.parse(startDate).getTime()+2419200000l);
            }else {
                endDate = dateFormat.format(dateFormat.parse(startDate).getTime()+2332800000l);
            }
        }
        return endDate;
    }

    /**
     * 判断某一年是不是闰年 能被400整除的 是闰年 不能被100整除但能被4整除的 是闰年
     *
     * @param year 年份
     * @return 闰年:true 平年false
     */
    public static boolean isLeapYear(int year) {
        // && binds tighter than ||, so this reads divisible by 400, or divisible by 4 and not by
        // 100; a year divisible by 100 but not by 400 gives false.
        return year % 400 == 0 || year % 4 == 0
                && year % 100 != 0;
    }

    private void requestHalfYear(final String startDate,final String endDate){
        // The range is set as attributes on the shared client, and ConsumeAll runs on that same
        // client; results come back through the two callbacks.
        HttpManager.getInstance().getPlainClientAlt().setAttribute("beginDate_halfyear", startDate);
        HttpManager.getInstance().getPlainClientAlt().setAttribute("endDate_halfyear", endDate);
        new ConsumeAll(HttpManager.getInstance().getPlainClientAlt()) {
            @Override
            public void onConsumeAllSuccess() {
                // A reply arriving after the fragment is detached is dropped, which also ends the
                // chain without setting stored_finished.
                if (getActivity() == null)
                    return;
                // The month total is read back from the client's month_money attribute.
                float moneyAll = (Float)HttpManager.getInstance().getPlainClientAlt().getAttribute("month_money");
                currentRow = new HashMap<>();
                // The row is labelled yyyy/MM from the requested start, e.g. the 1st of month 3
                // gives month 3 of that year.
                currentRow.put("tradetime",startDate.substring(0,7));
                currentRow.put("trademoney",moneyAll);
                chartData.add(currentRow);
                //将数据存入数据库
                currentData.tradeTime = (String) currentRow.get("tradetime");
                currentData.tradeMoney = moneyAll;
                try {
                    consumeDao = DBManager.getInstance().getEcardHelper().getDao(EcardConsumeAllData.class);
                    consumeDao.create(currentData);
                    recordCount = consumeDao.countOf();
                }catch (SQLException e){
                    e.printStackTrace();
                }
                // monthsDiff is 6 here, so the chain continues until monthIndex reaches 6.
                if (monthIndex < monthsDiff){//步长总长为请求次数
                    try {
                        fetchRange();
                    }catch (ParseException e){
                        e.printStackTrace();
                    }
                    pageState = 3;
                    monthIndex ++;
                }else {
                    //此时一起数据已经请求完毕
                    storedFinished = true;
                    // Committing true lets the next visit take the branch that fetches only the
                    // months since endtime.
                    SharedPreferences.Editor editor = EcardLogin.prefs.edit();
                    editor.putBoolean("stored_finished",storedFinished);
                    editor.commit();
                    if (recordCount != 0){
                        monthIndex = 6;
                        pageState = 3;
                    }else {
                        pageState = 2;
                    }
                }
                // Redraws after every reply, not only after the last one.
                updatePageState();
            }

            @Override
            public void onConsumeAllFailure(String msg) {
                if (getActivity() == null)
                    return;
                // On failure the chain stops and whatever chartData holds is drawn;
                // stored_finished stays false, so the next visit resumes at the saved starttime.
                Toast.makeText(getActivity(), R.string.system_busy, Toast.LENGTH_SHORT).show();
                pageState = 3;
                updatePageState();
            }
        }.run();
    }

    /**
     * The layout is emptied first so repeated calls replace the chart instead of stacking copies;
     * MonthLineChart builds the dataset and renderer from all of chartData.
     */
    private void drawChart() {

        averageMonthView = (TextView)rootView.findViewById(R.id.aver_month_money);
        totalMonthView = (TextView)rootView.findViewById(R.id.all_month_money);

        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.chart);
        layout.removeAllViews();
        // Skipped while detached, since the chart view needs an activity context.
        if(getActivity() != null){
            chartView = ChartFactory.getLineChartView(getActivity(), MonthLineChart.buildDataset(chartData),
                    MonthLineChart.buildRenderer(chartData));
            layout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
