// Working replacement for achartengine's chart style, which also draws the chart plainly: the
// background, axes, grid, x text labels, five y labels and each series as a line with points,
// within the axis ranges. Titles, legend, label alignment, panning and zooming are taken and unused.
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private boolean applyBackgroundColor, showGrid;
	private int backgroundColor, axesColor = 0xFF808080, labelsColor = 0xFF808080, gridColor = 0xFFC0C0C0;
	private float labelsTextSize = 10, pointSize = 3;
	private double xMin = 0, xMax = 1, yMin = 0, yMax = 1;
	private int[] margins = { 20, 30, 10, 20 };

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public void addTextLabel(double x, String text) {
		addXTextLabel(x, text);
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	/** Top, left, bottom, right; missing ones keep their default. */
	public void setMargins(int[] margins) {
		System.arraycopy(margins, 0, this.margins, 0, Math.min(4, margins.length));
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setXTitle(String title) {
	}

	public void setYTitle(String title) {
	}

	public void setAxisTitleTextSize(float size) {
	}

	/**
	 * Ignored here, unlike achartengine, which colours the x labels with it; every label drawn
	 * here takes the colour given to setLabelsColor.
	 */
	public void setXLabelsColor(int color) {
	}

	/**
	 * Ignored here, unlike achartengine, which colours the y labels of the given scale with it;
	 * the y labels take the colour from setLabelsColor.
	 */
	public void setYLabelsColor(int scale, int color) {
	}

	/**
	 * Ignored here, unlike achartengine, which draws about this many numeric x labels; here the
	 * only x labels are those added with addXTextLabel or addTextLabel.
	 */
	public void setXLabels(int count) {
	}

	public void setXLabelsAlign(Paint.Align align) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	/**
	 * Ignored here, unlike achartengine, which paints the area around the plot in this colour;
	 * here the margins show the background colour when setApplyBackgroundColor is on, and
	 * otherwise nothing is painted there.
	 */
	public void setMarginsColor(int color) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	public void setPanLimits(double[] limits) {
	}

	public void setInScroll(boolean inScroll) {
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}

	public void setZoomLimits(double[] limits) {
	}

	public void setFitLegend(boolean fit) {
	}

	public void draw(Canvas canvas, XYMultipleSeriesDataset dataset, int width, int height) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (applyBackgroundColor) {
			canvas.drawColor(backgroundColor);
		}
		float left = margins[1] + 2 * labelsTextSize, top = margins[0];
		float right = width - margins[3], bottom = height - margins[2] - 1.5f * labelsTextSize;
		paint.setTextSize(labelsTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		for (Map.Entry<Double, String> label : xTextLabels.entrySet()) {
			float x = left + (float) ((label.getKey() - xMin) / (xMax - xMin)) * (right - left);
			if (x >= left && x <= right) {
				line(canvas, paint, gridColor, x, top, x, bottom);
				paint.setColor(labelsColor);
				canvas.drawText(label.getValue(), x, bottom + 1.2f * labelsTextSize, paint);
			}
		}
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= 4; i++) {
			double value = yMin + (yMax - yMin) * i / 4;
			float y = bottom - (bottom - top) * i / 4;
			line(canvas, paint, gridColor, left, y, right, y);
			paint.setColor(labelsColor);
			canvas.drawText(value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value),
					left - 4, y + labelsTextSize / 3, paint);
		}
		line(canvas, paint, axesColor, left, bottom, right, bottom);
		line(canvas, paint, axesColor, left, top, left, bottom);
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int s = 0; s < dataset.getSeriesCount() && !seriesRenderers.isEmpty(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer style = seriesRenderers.get(Math.min(s, seriesRenderers.size() - 1));
			Path path = new Path();
			paint.setColor(style.color);
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = left + (float) ((series.getX(i) - xMin) / (xMax - xMin)) * (right - left);
				float y = bottom - (float) ((series.getY(i) - yMin) / (yMax - yMin)) * (bottom - top);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
				if (style.pointStyle != null) {
					paint.setStyle(style.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
					canvas.drawCircle(x, y, pointSize, paint);
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(style.lineWidth);
			canvas.drawPath(path, paint);
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
		}
		canvas.restore();
	}

	private static void line(Canvas canvas, Paint paint, int color, float x0, float y0, float x1, float y1) {
		paint.setColor(color);
		canvas.drawLine(x0, y0, x1, y1, paint);
	}
}
