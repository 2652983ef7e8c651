/*
 * Reads the current teaching week from a public page and stores how far it is from the calendar
 * week of the year. The value goes into the frame preferences, so the teaching week can be derived
 * later without another request.
 */
package org.norveria.dean.web;

import android.content.Context;

import java.util.Calendar;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.norveria.frame.AideApplication;
import org.norveria.frame.util.FrameUtils;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;

/**
 * 获取当前教学周 (教务处公开页面, 无需登录), 保存为本年第几周与教学周之差 (teach_week_difference)
 */
public class WeekWebPage extends JsoupHttpRequestResponse {

    private static final String weekUrl = "https://matrix.dean.swust.edu.cn/acadmicManager/index.cfm";

    @Override
    public void buildRequest(AsyncWaeHttpRequest request) {
        request.setUrl(weekUrl);
        request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
        request.getParams().put("event", "public:teachWeek");
    }

    @Override
    public void onDocument(int statusCode, Header[] headers, Document document) {
        Element week = document == null ? null : document.getElementById("teachWeek");
        // Only text made of digits is accepted, so Integer.parseInt below receives only digits.
        if (week == null || !week.text().matches("\\d+"))
            return;
        // Example: calendar week 40 in teaching week 5 stores 35, and subtracting 35 from a later
        // WEEK_OF_YEAR gives that moment's teaching week. The value can be negative, for example
        // -16 for calendar week 2 in teaching week 18.
        int difference = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) - Integer.parseInt(week.text());
        // apply writes the preference asynchronously, and the new value is visible in memory at
        // once.
        AideApplication.getInstance().getSharedPreferences(FrameUtils.FRAME_CONFIG_PREFS, Context.MODE_PRIVATE)
                .edit().putInt(FrameUtils.TEACH_WEEK_DIFFERENCE_KEY, difference).apply();
    }
}
