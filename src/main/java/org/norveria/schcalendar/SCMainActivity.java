/*
 * Shows the school calendar as an eight-column grid: a school-week label, then the seven days of
 * that week. buildDayItems flattens SCInfo.scList into one list of cell maps, and GridViewAdapter
 * renders that list. A global-layout listener measures the screen area once and resizes the cells
 * to one eighth of its height. Scrolling updates the year-month title from the top row. The
 * refresh menu item fetches the calendar through SCWebPage, reloads it from SCDBTools and rebuilds
 * the grid.
 */
package org.norveria.schcalendar;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.schcalendar.adapter.GridViewAdapter;
import org.norveria.schcalendar.network.SCWebPage;
import org.norveria.schcalendar.util.SCDBTools;
import org.norveria.schcalendar.util.SCInfo;
import org.norveria.schcalendar.util.Tools;

public class SCMainActivity extends BaseActivity {

    GridView calendarView;
    //Grid的高度
    int gridHeight=0;
    TextView yearMonthText;
    GridViewAdapter adapter;

    //用于获取数据
    private AsyncWaeHttpClient httpClient;

    /**
     * Rebuilt by every buildDayItems call; the scroll listener and title code read this field, so
     * they always see the latest list.
     */
    ArrayList<Map<String,Object>> dayItems=null;
    private int currentIndex=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sc_activity_main);
        yearMonthText=(TextView)findViewById(R.id.year_month_text);

        calendarView=(GridView)findViewById(R.id.calendar);

        setupMeasureListener();
        SCInfo.init();
        adapter=new GridViewAdapter(buildDayItems(),this,gridHeight/8);
        calendarView.setAdapter(adapter);
        // The first item is either a month-header cell or a week cell, and buildDayItems gives
        // both kinds year and month. The title becomes the year text followed by the month text.
        yearMonthText.setText(dayItems.get(0).get("year")+dayItems.get(0).get("month").toString());

        calendarView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState){
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        int firstPosition=calendarView.getFirstVisiblePosition();
                        // When firstPosition starts a row, eight cells on is the first column of
                        // the next row. That cell always carries year and month, whether it is a
                        // week cell or a month header.
                        yearMonthText.setText(dayItems.get(firstPosition+8).get("year")
                                +dayItems.get(firstPosition+8).get("month").toString());
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void setupMeasureListener(){
        final RelativeLayout layout=(RelativeLayout)findViewById(R.id.measure_layout);
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removed at once so the measurement and the notifyDataSetChanged call run only
                // after the first layout.
                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                gridHeight=layout.getHeight();
                // With a height of 800 px each row gets 100 px, so eight rows fill the measured
                // layout.
                int itemHeight=gridHeight/8;
                adapter.setItemHeight(itemHeight);
            }
        });
    }

    /**
     * Every scList entry becomes one row of eight cells: the week label, then the seven values of
     * its dayArray. Each 1 in that array means a month begins that week, and it adds an eight-cell
     * header row before the week. Keeping every row at eight cells is what lets the adapter and
     * scroll listener work out columns with position % 8 and position + 8.
     */
    private ArrayList<Map<String,Object>> buildDayItems(){
        dayItems=new ArrayList<Map<String,Object>>();

        Map<String,Object> dayItem=null;
        // currentIndex is a field, so it must be reset here or a second build would start past the
        // end of the list.
        currentIndex=0;
        while (currentIndex<SCInfo.scList.size()){
            dayItem=new HashMap<String,Object>();

            // A zero in dayNums stands for an empty day cell; GridViewAdapter shows "0" as blank
            // text.
            int[] dayNums=Tools.stringToIntArray(SCInfo.scList.get(currentIndex).get("dayArray").toString());
            for (int i=0;i<dayNums.length;i++){
                if (dayNums[i]==1){
                    // The header's first cell carries year and month so that the title code can
                    // read them when this row is on top.
                    dayItem=new HashMap<String,Object>();
                    dayItem.put("text", "");
                    dayItem.put("year",SCInfo.scList.get(currentIndex).get("year"));
                    dayItem.put("month",SCInfo.scList.get(currentIndex).get("month"));
                    dayItems.add(dayItem);
                    dayItem=new HashMap<String,Object>();
                    dayItem.put("text","");
                    dayItems.add(dayItem);
                    dayItem=new HashMap<String,Object>();
                    dayItem.put("text","");
                    dayItems.add(dayItem);
                    // Cuts the month text at 月 and keeps the part before it. For example, "9月"
                    // gives "9". That number fills column 3 and the literal 月 fills column 4.
                    String[] newMonths=SCInfo.scList.get(currentIndex).get("month").toString().split("月");
                    dayItem=new HashMap<String,Object>();
                    dayItem.put("text",newMonths[0]);
                    dayItems.add(dayItem);
                    dayItem=new HashMap<String,Object>();
                    dayItem.put("text","月");
                    dayItems.add(dayItem);
                    dayItem=new HashMap<String,Object>();
                    dayItem.put("text","");
                    dayItems.add(dayItem);
                    dayItem=new HashMap<String,Object>();
                    dayItem.put("text","");
                    dayItems.add(dayItem);
                    dayItem=new HashMap<String,Object>();
                    dayItem.put("text","");
                    dayItems.add(dayItem);
                }
            }
            // Column 0 of each week row holds the school-week label and also carries year and
            // month for the title.
            dayItem=new HashMap<String,Object>();
            dayItem.put("text",SCInfo.scList.get(currentIndex).get("schoolWeek"));
            dayItem.put("year",SCInfo.scList.get(currentIndex).get("year"));
            dayItem.put("month",SCInfo.scList.get(currentIndex).get("month"));
            dayItems.add(dayItem);
            for (int i=0;i<dayNums.length;i++){
                dayItem=new HashMap<String,Object>();
                dayItem.put("text",dayNums[i]);
                dayItems.add(dayItem);
            }
            currentIndex++;
        }
        return dayItems;
    }

    private void loadCalendarData(){
        httpClient=new AsyncWaeHttpClient();
        httpClient.sendRequest(new SCWebPage(){
            @Override
            public void onSuccess(int i, Header[] headers, Document document) {
                super.onSuccess(i,headers,document);
                // SCWebPage has saved the fetched calendar: show it in place of the built-in one
                SCDBTools.load();
                SCInfo.scList=SCDBTools.scList;
                // By now the layout has been measured, so gridHeight/8 gives the real row height
                // at once.
                adapter=new GridViewAdapter(buildDayItems(),SCMainActivity.this,gridHeight/8);
                calendarView.setAdapter(adapter);
                yearMonthText.setText(dayItems.get(0).get("year")+dayItems.get(0).get("month").toString());
            }

            @Override
            public void onFailure(int i, Header[] headers, Document document, Throwable throwable) {
                super.onFailure(i,headers,document,throwable);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_schcalendar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isReturn=true;

        // action_refresh fetches the calendar and is reported as handled. Every other item goes to
        // the base class.
        switch (item.getItemId()){
            case R.id.action_refresh:
                loadCalendarData();
                break;
            default:
                isReturn=super.onOptionsItemSelected(item);
                break;
        }

        return isReturn;
    }
}
