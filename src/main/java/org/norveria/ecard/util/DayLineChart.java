/*
 * Builds the renderer and dataset for a single-line achartengine chart of daily spending, both
 * from the same list of maps. The item at list position n, counting from 1, is placed at x = n.
 * buildRenderer labels that x with the item's tradetime text, and buildDataset plots its
 * trademoney there. Both methods must therefore get the same list in the same order for labels and
 * points to line up.
 */
package org.norveria.ecard.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.util.List;
import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 一卡通月时间线性图表
 */
public class DayLineChart {
	
	/**
	 * 一条线
	 */
	private static final int SERIES_COUNT = 1;
	
	/**
	 * 定义数据集
	 */
	private static XYSeries series;
	
	/**
	 * 打印日志使用的TAG
	 */
	private static String logTag="message";

	public static XYMultipleSeriesRenderer buildRenderer(
			List<Map<String, Object>> items) {
		/**
		 * 定义图表整体属性
		 */
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();

		/**
		 * 背景颜色
		 */
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.WHITE);

		/**
		 * 标题大小
		 */
		mRenderer.setChartTitleTextSize(24);

		/**
		 * X轴和Y轴上面的标题
		 */
		mRenderer.setXTitle("时间/月-日");
		mRenderer.setYTitle("消费/元");
		mRenderer.setAxisTitleTextSize(16);

		/**
		 * 坐标轴的颜色
		 */
		mRenderer.setAxesColor(Color.GRAY);
		/**
		 * 坐标轴上的数字
		 */
		mRenderer.setLabelsTextSize(14);
		mRenderer.setLabelsColor(Color.GRAY);
		mRenderer.setXLabelsColor(Color.GRAY);
		mRenderer.setYLabelsColor(0, Color.GRAY);
		/**
		 * 坐标轴上的线
		 */
		mRenderer.setShowGrid(true);
		mRenderer.setGridColor(Color.GRAY);
		/**
		 * 坐标轴的范围
		 */
		mRenderer.setYAxisMax(20);
		mRenderer.setXAxisMax(10);
		mRenderer.setYAxisMin(0);
		mRenderer.setXAxisMin(1);
		// Turns off numeric x labels, so only the text labels added below appear.
		mRenderer.setXLabels(0);
		mRenderer.setXLabelsAlign(Paint.Align.CENTER);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		/**
		 * 图表的外边框
		 */
		mRenderer.setMargins(new int[] { 20, 35, 10, 10 });
		mRenderer.setMarginsColor(Color.WHITE);
		/**
		 * 手势操作
		 */
		mRenderer.setPanEnabled(true, true);
		mRenderer.setPanLimits(new double[] { 0, 100, 0, 100 });
		mRenderer.setInScroll(true);
		mRenderer.setZoomEnabled(true, true);
		mRenderer.setZoomLimits(new double[] { 0, 100, 0, 100 });
		mRenderer.setFitLegend(true);

		/**
		 * 点的大小
		 */
		mRenderer.setPointSize(5f);

		XYSeriesRenderer r = new XYSeriesRenderer();
		/**
		 * 线的颜色
		 */
		r.setColor(Color.rgb(0, 102, 204));
		/**
		 * 数据标注
		 */
		r.setChartValuesTextSize(15);
		r.setChartValuesSpacing(5);
		r.setDisplayChartValues(true);
		/**
		 * 线的粗细
		 */
		r.setLineWidth(4f);
		/**
		 * 点的风格
		 */
		r.setPointStyle(PointStyle.CIRCLE);
		/**
		 * 填充点与线
		 */
		r.setFillBelowLine(true);
		r.setFillBelowLineColor(Color.rgb(230, 230, 250));
		r.setFillPoints(true);
		/**
		 * 将该线加入到集合中
		 */
		mRenderer.addSeriesRenderer(r);
		
		/**
		 * 加入文字标签
		 */
		int index=1;
		// index starts at 1 to match the x values assigned in buildDataset.
		for(Map<String, Object> map:items){
			mRenderer.addTextLabel(index, (String) map.get("tradetime"));
			index++;
		}

		return mRenderer;
	}

	public static XYMultipleSeriesDataset buildDataset(
			List<Map<String, Object>> items) {
		/**
		 * 定义数据的总集合
		 */
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// SERIES_COUNT is 1, so this loop builds exactly one series.
		for (int i = 0; i < SERIES_COUNT; i++) {
			series = new XYSeries("近日消费");
			int x = 1;
			for (Map<String, Object> map : items) {
				// Each trademoney value must be a Float. It is rounded to two decimals: 3.456
				// times 100 is 345.6, which rounds to 346, and 346 divided by 100 is 3.46.
				float y = Math.round(((Float) map.get("trademoney")) * 100f) / 100f;
				series.add(x, y);
				x++;
			}
			dataset.addSeries(series);
		}
		Log.i(logTag, dataset.toString());
		return dataset;
	}

}
