/*
 * Shows the card transactions held in EcardConsumeMain.records, both as a list and as a line chart
 * of spending per day. onCreate sorts that shared list in place by tradeorder and binds it to an
 * EcardListAdapter. It then folds the list into per-day totals, which DayLineChart turns into the
 * chart's dataset and renderer. The options menu offers a screen share with a fixed message.
 */
package org.norveria.ecard;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.norveria.ecard.util.DayLineChart;
import org.norveria.ecard.util.EcardListAdapter;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.share.Share;

/**
 * 一卡通消费小项目启动Activity.
 * 完成消费流水信息展示,背景表格与折线图展示功能.
 */
public class EcardConsume extends BaseActivity {

    /**
     * 流水信息展示ListView.
     */
    private ListView resultList = null;

    /**
     * Chart built in onCreate and added to the layout with id chart.
     */
    private GraphicalView chartView;
    /**
     * 保存折线显示所用的数据.
     */
    private List<Map<String, Object>> dailyTotals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecard_consume_query_result);
        setTitle(getResources().getString(R.string.ecard_consume));
        resultList = (ListView) findViewById(R.id.ecard_consume_result_list);
        dailyTotals = new ArrayList<>();
        // 根据交易序号排序
        Collections.sort(EcardConsumeMain.records, new MapComparator());
        EcardListAdapter adapter = new EcardListAdapter(EcardConsume.this,
                EcardConsumeMain.records);
        resultList.setAdapter(adapter);

        // Totals must be built after the sort, because only adjacent records of the same day are
        // merged.
        dailyTotals = buildDailyTotals();
        //获取折线图容器
        LinearLayout layout = (LinearLayout) findViewById(R.id.chart);

        // 获取图表
        chartView = ChartFactory.getLineChartView(EcardConsume.this,
                DayLineChart.buildDataset(dailyTotals), DayLineChart.buildRenderer(dailyTotals));
        layout.addView(chartView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ecard_consume_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        int id = item.getItemId();
        switch (id) {
            // Shares a capture of the screen with a fixed text and returns true to mark the item
            // handled; other items go to the superclass.
            case R.id.action_share:
                Share share = new Share(this);
                String imageContent = "我正在使用i西科查询我的一卡通消费信息，还有图表展示哟，" +
                        "小伙伴们快来试试吧！";
                share.shareScreen(imageContent);
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * 根据消费记录计算每天合计.
     */
    private List<Map<String, Object>> buildDailyTotals() {
        List<Map<String, Object>> dailyTotals = new ArrayList<>();
        Map<String, Object> dayEntry = null;
        String currentDay = " ";
        float dayTotal = 0.00f;
        // Records are walked in list order, and a day's total is closed when the day changes. With
        // an empty list only the final entry, day " " with total 0, is returned.
        for (Map<String, String> record : EcardConsumeMain.records) {

            dayEntry = new HashMap<>();
            // Characters 5 to 9 of tradetime form the day key.
            String recordDay = record.get("tradetime").substring(5, 10);
            // Spending is negative in trademoney, so it is negated. Incoming money would then
            // become negative and is counted as 0.
            float dayMoney = Float.parseFloat(record.get("trademoney")) * (-1.0f);
            if (dayMoney < 0) {
                dayMoney = 0;
            }
            if (recordDay.equals(currentDay)) {
                dayMoney += dayTotal;
                recordDay = currentDay;
            } else {
                // On a day change the previous day's total is written, so the first record always
                // writes the starting entry, day " " with 0. Example: A -5, A -2.5, B +10 writes
                // [(" ", 0), (A, 7.5)] here, and (B, 0) is added after the loop.
                dayEntry.put("tradetime", currentDay);
                dayEntry.put("trademoney", dayTotal);
                dailyTotals.add(dayEntry);
            }
            dayTotal = dayMoney;
            currentDay = recordDay;
        }

        // The last day is written out after the loop, in a map of its own.
        dayEntry = new HashMap<>();
        dayEntry.put("tradetime", currentDay);
        dayEntry.put("trademoney", dayTotal);
        dailyTotals.add(dayEntry);
        return dailyTotals;
    }


    /**
     * 自定义比较器,根据"tradeorder"排序.
     */
    @SuppressWarnings("rawtypes")
    static class MapComparator implements Comparator {

        @SuppressWarnings("unchecked")
        @Override
        public int compare(Object object1, Object object2) {
            // The Comparator is raw, so both arguments are cast to string maps before comparing.
            return compareTradeOrder((Map<String, String>) object1,
                    (Map<String, String>) object2);
        }

        public int compareTradeOrder(Map<String, String> map1,
                                     Map<String, String> map2) {
            // Compared as numbers, so "999" sorts before "1000". A null or non-numeric
            // tradeorder makes parseInt throw.
            return Integer.compare(Integer.parseInt(map1.get("tradeorder")),
                    Integer.parseInt(map2.get("tradeorder")));
        }
    }

}
