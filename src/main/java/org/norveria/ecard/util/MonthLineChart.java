/*
 * Builds the two achartengine objects for a monthly spending line chart from a list of row maps.
 * buildRenderer styles the axes and two series and places each row's "tradetime" text as an x
 * label. buildDataset turns each row's "trademoney" into a point, adds a flat average line, and
 * writes the total and the average into EcardLineChart's text views. Both methods put row k
 * (counting from 0) at x = k + 2, after a leading zero point at x = 1, so labels and points line
 * up only when both get the same list. The static totalMoney is shared between calls and reset to
 * zero at the end of buildDataset.
 */
package org.norveria.ecard.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.norveria.ecard.EcardLineChart;

public class MonthLineChart {
	/**
	 * Overwritten by each buildDataset call.
	 */
	private static XYSeries consumeSeries;
	private static XYSeries averageSeries;

	private static String logTag = "message";

	/**
	 * Running sum of rounded monthly amounts during buildDataset; it must be zero on entry, which
	 * the reset at the end of that method keeps.
	 */
	private static float totalMoney = 0;

	public static XYMultipleSeriesRenderer buildRenderer(
			List<Map<String, Object>> data) {

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.WHITE);

		// 设置XY轴名字
		renderer.setXTitle("");
		renderer.setYTitle("");
		renderer.setAxisTitleTextSize(16);

		// 设置XY轴颜色
		renderer.setAxesColor(Color.GRAY);

		// 设置XY轴上文字
		renderer.setLabelsTextSize(14);
		renderer.setLabelsColor(Color.GRAY);
		renderer.setXLabelsColor(Color.GRAY);
		renderer.setYLabelsColor(0, Color.GRAY);

		// 设置网格和刻度
		renderer.setShowGrid(true);
		renderer.setGridColor(Color.GRAY);

		// 设置XY轴Max，Min值
		renderer.setYAxisMax(700);
		renderer.setXAxisMax(8);
		renderer.setYAxisMin(0);
		renderer.setXAxisMin(1);

		// 把X轴的刻度换成对应的X的轴内容
		renderer.setXLabels(0);

		renderer.setXLabelsAlign(Paint.Align.CENTER);// 值对齐方式
		renderer.setYLabelsAlign(Paint.Align.RIGHT);

		// achartengine reads the margins as top, left, bottom, right.
		renderer.setMargins(new int[] { 20, 35, 10, 10 });

		// 图周围背景和外聊背景
		renderer.setMarginsColor(Color.WHITE);

		// 放大缩放
		renderer.setPanEnabled(false, false);// 设置是否能平移，x轴，y轴
		renderer.setPanLimits(new double[] { 0, 1000, 0, 100 });
		renderer.setInScroll(false);

		renderer.setZoomEnabled(false, false);

		// 设置图例显示位置
		renderer.setFitLegend(true);

		// 设置X轴上的点
		renderer.setPointSize(6);

		// XYSeries渲染器
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(Color.RED);
		r.setChartValuesTextSize(15);
		r.setChartValuesSpacing(10);
		r.setPointStyle(PointStyle.CIRCLE);// 显示点
		r.setFillBelowLine(true);
		r.setFillBelowLineColor(Color.rgb(255, 228, 225));
		r.setFillPoints(true);
		r.setDisplayChartValues(true);

		// 线粗细
		r.setLineWidth(4);
		renderer.addSeriesRenderer(r);

		r = new XYSeriesRenderer();
		r.setColor(Color.GRAY);
		r.setChartValuesTextSize(15);
		r.setChartValuesSpacing(5);
		r.setFillBelowLine(true);
		r.setFillBelowLineColor(Color.TRANSPARENT);
		r.setLineWidth(2);
		renderer.addSeriesRenderer(r);

		// Starts at 2 because x = 1 holds the zero point added in buildDataset; three rows get
		// labels at x = 2, 3 and 4.
		int j = 2;
		for (Map<String, Object> temp : data) {
			renderer.addXTextLabel(j, (String) temp.get("tradetime"));
			j++;
		}

		return renderer;
	}

	public static XYMultipleSeriesDataset buildDataset(
			List<Map<String, Object>> data) {

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		float money = 0;
		int i = 1;

		// 每月消费
		consumeSeries = new XYSeries("最近半年月消费");

		Iterator<Map<String, Object>> allIter = data.iterator();

		// Leading zero point at x = 1, so the spending line starts from the baseline.
		consumeSeries.add(i, 0);
		i++;

		while (allIter.hasNext()) {
			Map<String, Object> rowMap = allIter.next();
			// 保留两位小数
			money = Math.round((Float) rowMap.get("trademoney") * 100) / 100f;
			consumeSeries.add(i, money);
			totalMoney += money;
			i++;
		}
		dataset.addSeries(consumeSeries);

		// 月平均消费
		totalMoney = Math.round(totalMoney * 100) / 100f;
		EcardLineChart.totalMonthView.setText(totalMoney + "");// 半年总
		averageSeries = new XYSeries("");
		// The average divides by EcardLineChart.monthIndex, not by the row count. The loop runs to
		// i inclusive, and i is now rows + 2, so with six rows the spending series spans x = 1..7
		// and the average line spans x = 1..8.
		money = Math.round(totalMoney / EcardLineChart.monthIndex * 100) / 100f;
		for (int j = 1; j <= i; j++) {
			averageSeries.add(j, money);
		}
		dataset.addSeries(averageSeries);

		EcardLineChart.averageMonthView.setText(money + "");// 月平均

		// 清零
		totalMoney = 0;

		Log.i(logTag, dataset.toString());
		return dataset;
	}
}
