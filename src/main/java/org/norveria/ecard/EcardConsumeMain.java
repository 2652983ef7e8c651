/*
 * Lets the user pick a start and end date, checks the range and the network, then runs a
 * ConsumeDetail query and opens either the result list or the empty page. The dates live in public
 * static fields: the two TextViews, the year, month and day of each end, and the records list that
 * EcardConsume reads after the query. onCreateView wires the query button, then sets up the
 * pickers and fills in both dates. Clicks on a date view go through a Handler that opens the
 * matching picker fragment.
 */
package org.norveria.ecard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.norveria.ecard.util.DatePickerFragment;
import org.norveria.ecard.web.ConsumeDetail;
import org.norveria.frame.R;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

/**
 * 消费查询主界面,操作界面包括时间选择与查询按钮.
 * 系统判断输入时间合法后,获取用户流水信息.
 */

@SuppressLint({"SimpleDateFormat", "HandlerLeak"})
public class EcardConsumeMain extends Fragment {

    // Each view shows text of the form yyyy年MM月dd日, then two spaces and a weekday. The click and
    // init code read fixed substrings of it.
    public static TextView startDateView, endDateView;
    /**
     * 消费流水信息.
     */
    public static List<Map<String, String>> records;
    public static boolean isLoading = false;
    // Months are zero-based like Calendar.MONTH, and the text code adds 1 when writing them.
    public static int startYear, startMonth, startDay, endYear, endMonth, endDay;
    private static final int START_PICKER = 0, END_PICKER = 1;
    /**
     * 进入消费详情界面按钮.
     */
    private Button queryButton;
    // Dates in yyyy/MM/dd form, which is the format daysBetween parses and the query params use.
    String beginDate, endDate, today;
    int spanDays, daysUntilToday;
    /**
     * 自定义进度条构造对象.
     */
    MyProgressDialog progressDialog;
    @SuppressWarnings("FieldCanBeLocal")
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ecard_consume_query_operation, container, false);
        // A new list replaces the shared one each time the view is created.
        records = new ArrayList<>();
        queryButton = (Button) rootView.findViewById(R.id.consume_query_button);
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds yyyy/MM/dd from the shown text: characters 0 to 3 are the year, 5 to 6
                // the month and 8 to 9 the day.
                beginDate = startDateView.getText().toString().substring(0, 4) +
                        "/" +
                        startDateView.getText().toString().substring(5, 7) +
                        "/" +
                        startDateView.getText().toString().substring(8, 10);
                endDate = endDateView.getText().toString().substring(0, 4) +
                        "/" +
                        endDateView.getText().toString().substring(5, 7) +
                        "/" +
                        endDateView.getText().toString().substring(8, 10);
                spanDays = daysBetween(beginDate, endDate);
                daysUntilToday = daysBetween(endDate, today);
                // Checks run in order and only the first failure is shown: start after end, a span
                // over 60 days, an end after today, then no network. A span of exactly 60 days
                // passes.
                if (spanDays < 0) {
                    Toast.makeText(getActivity(), "开始日期不能晚于结束日期！",
                            Toast.LENGTH_SHORT).show();
                } else if (spanDays > 60) {
                    Toast.makeText(getActivity(), "流水查询最大期限为60天",
                            Toast.LENGTH_SHORT).show();
                } else if (daysUntilToday < 0) {
                    Toast.makeText(getActivity(), "结束日期不能晚于今天",
                            Toast.LENGTH_SHORT).show();
                } else if (NetworkHelper.isAnyNetworkConnected(getActivity()) == false) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.network_error),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (records.isEmpty() == false)
                        records.clear();

                    showProgress();
                    // The range is passed as params on the shared plain client that ConsumeDetail
                    // is built with.
                    HttpManager.getInstance().getPlainClientAlt().setParam("beginDate", beginDate);
                    HttpManager.getInstance().getPlainClientAlt().setParam("endDate", endDate);
                    ConsumeDetail consumeDetail = new ConsumeDetail(
                            HttpManager.getInstance().getPlainClientAlt()) {
                        @Override
                        public void onDetailLoaded() {
                            // After loading, the client's empty param picks the screen: any value
                            // other than "true" opens EcardConsume, and "true" opens
                            // EcardConsumeEmpty. Both paths first close the dialog opened by
                            // showProgress.
                            if (!HttpManager.getInstance().getPlainClientAlt().getParam("empty").equals("true")) {
                                progressDialog.cancel();
                                Intent resultsListIntent = new Intent();
                                resultsListIntent.setClass(getActivity(), EcardConsume.class);
                                startActivity(resultsListIntent);
                            } else {
                                progressDialog.cancel();
                                Intent resultsListIntent = new Intent();
                                resultsListIntent.setClass(getActivity(), EcardConsumeEmpty.class);
                                startActivity(resultsListIntent);
                            }
                        }

                        @Override
                        public void onDetailError(String error) {
                            // On error the dialog is closed and a busy message is shown, and no
                            // screen is opened.
                            progressDialog.cancel();
                            Toast.makeText(getActivity(), R.string.system_busy, Toast.LENGTH_SHORT).show();
                        }
                    };
                    consumeDetail.run();
                }
            }
        });

        // Order matters: the views must be found before initDefaultDates writes and reparses the
        // start text. The end fields must also be set before updateEndDateText formats them.
        initDatePickers();
        initDefaultDates();
        updateStartDateText();
        initCalendarFields();
        updateEndDateText();

        return this.rootView;
    }

    /**
     * 开始与结束日期选择器.
     */
    DatePickerFragment startPicker, endPicker;

    /**
     * Handler标志处理按钮对应的事件监听.
     */
    Handler handler = new Handler() {
        // The message's what selects the picker. Each picker is seeded with the current fields for
        // its end, and the boolean passed differs between the start and end pickers.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_PICKER:
                    startPicker.setDate(startYear, startMonth, startDay, true);
                    startPicker.show(getActivity().getSupportFragmentManager(), "datePicker_start");
                    break;
                case END_PICKER:
                    endPicker.setDate(endYear, endMonth, endDay, false);
                    endPicker.show(getActivity().getSupportFragmentManager(), "datePicker_end");
                    break;
            }
        }
    };

    /**
     * 初始化时间选择器及其点击监听.
     */
    private void initDatePickers() {
        startDateView = (TextView) rootView.findViewById(R.id.showdate_start);
        endDateView = (TextView) rootView.findViewById(R.id.showdate_end);
        startPicker = new DatePickerFragment();
        endPicker = new DatePickerFragment();

        startDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new Message has what 0, which equals START_PICKER.
                Message m = new Message();
                if (startDateView.equals(v)) {
                    m.what = START_PICKER;
                }
                handler.sendMessage(m);
            }
        });

        endDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Message m = new Message();
                if (endDateView.equals(v)) {
                    m.what = END_PICKER;
                }
                handler.sendMessage(m);
            }
        });
    }

    /**
     * 默认选定一周时间.
     */
    private void initDefaultDates() {
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        // The start defaults to seven days ago: 24*3600*1000*7 is 604,800,000 ms, which still fits
        // an int. Seven days back falls on the same weekday, so today's weekday name matches.
        startDateView.setText(dateFormat.format(now.getTime() - 24 * 3600 * 1000 * 7)
                + "  " + getWeekdayName(now));
        //保存日期数值
        startYear = Integer.parseInt(startDateView.getText().toString().substring(0, 4));
        // The start fields are then parsed back from that text, so a month of "03" becomes 2.
        startMonth = Integer.parseInt(startDateView.getText().toString().substring(5, 7)) - 1;
        startDay = Integer.parseInt(startDateView.getText().toString().substring(8, 10));

        SimpleDateFormat tempDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        // today is kept in yyyy/MM/dd form for the end-date check in the click handler.
        today = tempDateFormat.format(new Date());
    }

    /**
     * 更新开始时间.
     */
    private void updateStartDateText() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        Date d = null;
        try {
            // The date string is built with a two-digit month and day so it matches the pattern
            // and can be parsed for the weekday. The same text is then shown in the view.
            d = dateFormat.parse(startYear + "年"
                    + ((startMonth + 1 < 10) ? ("0" + (startMonth + 1)) : (startMonth + 1))
                    + "月" + ((startDay < 10) ? ("0" + startDay) : (startDay)) + "日");
        } catch (Exception e) {
        }
        startDateView.setText(startYear + "年"
                + ((startMonth + 1 < 10) ? ("0" + (startMonth + 1)) : (startMonth + 1))
                + "月" + ((startDay < 10) ? ("0" + startDay) : (startDay)) + "日"
                + "  " + getWeekdayName(d));
    }

    private void initCalendarFields() {
        // The end date defaults to the current day.
        Calendar calendar = Calendar.getInstance();
        // Get calendar fields
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 更新结束时间.
     */
    private void updateEndDateText() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        Date d = null;
        try {
            // Same formatting as the start text, built from the end fields.
            d = dateFormat.parse(endYear + "年"
                    + ((endMonth + 1 < 10) ? ("0" + (endMonth + 1)) : (endMonth + 1))
                    + "月" + ((endDay < 10) ? ("0" + endDay) : (endDay)) + "日");
        } catch (Exception e) {
        }
        endDateView.setText(endYear + "年"
                + ((endMonth + 1 < 10) ? ("0" + (endMonth + 1)) : (endMonth + 1))
                + "月" + ((endDay < 10) ? ("0" + endDay) : (endDay)) + "日"
                + "  " + getWeekdayName(d));
    }

    /**
     * 返回对应星期.
     */
    public static String getWeekdayName(Date date) {
        String[] weekdayNames = {"周日", "周一", "周二",
                "周三", "周四", "周五", "周六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
        // starting at 周日.
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return weekdayNames[index >= 0 ? index : 0];
    }

    /**
     * 计算两时间之间相隔天数.
     */
    public int daysBetween(String date1, String date2) {
        Date fromDate = null, toDate = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        try {
            fromDate = dateFormat.parse(date1);
            toDate = dateFormat.parse(date2);
        } catch (Exception e) {
        }
        // Both strings must parse as yyyy/MM/dd, or a null date is dereferenced. Both are local
        // midnights, so rounding absorbs a daylight-saving hour. The result is negative when date2
        // is earlier.
        return (int) Math.round((toDate.getTime() - fromDate.getTime()) / (24 * 3600 * 1000.0));
    }

    /**
     * 进度条显示方法.
     */
    final void showProgress() {
        // A new dialog is made for each query, and the load and error callbacks cancel it.
        progressDialog = new MyProgressDialog(getActivity());
        progressDialog.show();
    }
}
