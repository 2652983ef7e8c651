/*
 * Holds the position, size and fill color of one shape drawable so property animators can drive
 * them through float setters and getters. Size and color go straight into the drawable's shape and
 * paint, so a drawable must be set before those are used. Position is only stored here and is
 * applied by whatever draws the point.
 */
package org.norveria.taskbox.adapter;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * 
 * 具体绘制的圆点
 *
 */
public class ButtonPoint {
	private float x = 0;
	private float y = 0;
	private float width;
	private float height;
	private ShapeDrawable drawable;
	private int color;
	private Paint paint;

	/**
	 * Leaves drawable null, so setColor2, setWidth, setHeight, getWidth and getHeight throw
	 * until setDrawable is called.
	 */
	public ButtonPoint() {
		this.x = 10;
		this.y = 10;
	}

	/**
	 * Position stays at 0,0 here, unlike the no-argument constructor.
	 */
	public ButtonPoint(ShapeDrawable drawable) {
		this.drawable = drawable;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public int getColor() {
		return color;
	}

	/**
	 * 设置颜色
	 */
	public void setColor2(int color) {
		drawable.getPaint().setColor(color);
		this.color = color;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public ShapeDrawable getDrawable() {
		return drawable;
	}

	public void setDrawable(ShapeDrawable drawable) {
		this.drawable = drawable;
	}

	public float getWidth() {
		return drawable.getShape().getWidth();
	}

	/**
	 * Resizes only the width and keeps the shape's current height. The width field is written, but
	 * getWidth reads the shape instead.
	 */
	public void setWidth(float width) {
		Shape shape = drawable.getShape();
		shape.resize(width, shape.getHeight());
		this.width = width;
	}

	public float getHeight() {
		return drawable.getShape().getHeight();
	}

	public void setHeight(float height) {
		Shape shape = drawable.getShape();
		shape.resize(shape.getWidth(), height);
		this.height = height;
	}
}
