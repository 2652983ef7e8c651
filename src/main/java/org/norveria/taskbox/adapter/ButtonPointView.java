/*
 * Draws one oval that moves and resizes in three animated phases. The constructor scales the start
 * position by screen density, creates the point and builds every animator once. startSequence runs
 * phase one, which moves toward a fraction of the start, and then phase two, which grows the oval
 * far larger and shifts it to negative coordinates. startFinal runs phase three on its own,
 * returning the oval to its start position and original size. The animators write the point
 * through its setters and call back here to invalidate, so onDraw repaints each frame.
 */
package org.norveria.taskbox.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;

/**
 * 
 * 创建圆点视图
 */
public class ButtonPointView extends View implements
		ValueAnimator.AnimatorUpdateListener {
	private ButtonPoint point;
	/** 圆圈的颜色 */
	private int color;
	/** 圆点的初始位置 */
	private int[] position;
	/** 密度 */
	private float density;

	/**
	 * Durations are read only while buildAnimations runs in the constructor, so the setters below
	 * do not change animators that are already built.
	 */
	private int durationSection1;
	private int durationSection2;
	private int durationSection3;

	/** 第一部分动画 */
	private ObjectAnimator stepOneX = null;
	private ObjectAnimator stepOneY = null;
	/** 第二部分动画 */
	private ObjectAnimator stepTwoWidth = null;
	private ObjectAnimator stepTwoX = null;
	private ObjectAnimator stepTwoHeight = null;
	private ObjectAnimator stepTwoY = null;
	/** 第三部分动画 */
	private ObjectAnimator stepThreeX = null;
	private ObjectAnimator stepThreeY = null;
	private ObjectAnimator stepThreeWidth = null;
	private ObjectAnimator stepThreeHeight = null;
	/** 动画集合 */
	AnimatorSet sequenceSet = null;
	AnimatorSet finalSet = null;

	/**
	 * 初始化参数
	 */
	public ButtonPointView(Context context, int[] position, int color,
			int durationSection1, int durationSection2, int durationSection3) {
		super(context);
		this.color = color;
		this.position = position;
		this.durationSection1 = durationSection1;
		this.durationSection2 = durationSection2;
		this.durationSection3 = durationSection3;
		// Density must be set before createPoint and buildAnimations, since both scale sizes and
		// coordinates by it. Color is assigned above for the same reason, because createPoint
		// applies it to the paint.
		density = this.getContext().getResources().getDisplayMetrics().density;
		point = createPoint(position[0] * density, position[1] * density);
		buildAnimations();
	}

	public int getTimeOfAnimationSection1() {
		return durationSection1;
	}

	public void setTimeOfAnimationSection1(int durationSection1) {
		this.durationSection1 = durationSection1;
	}

	public int getTimeOfAnimationSection2() {
		return durationSection2;
	}

	public void setTimeOfAnimationSection2(int durationSection2) {
		this.durationSection2 = durationSection2;
	}

	public int getTimeOfAnimationSection3() {
		return durationSection3;
	}

	public void setTimeOfAnimationSection3(int durationSection3) {
		this.durationSection3 = durationSection3;
	}

	/**
	 * 创建动画集合
	 */
	private void buildAnimations() {
		// 设置动画
		stepOneX = ObjectAnimator.ofFloat(point, "x",
				new float[] { (position[0] / 4) * density }).setDuration(
				durationSection1);
		stepOneX.addUpdateListener(this);
		// Each animator gets only an end value, so its start is read from the point's current
		// property when it starts. The phase-one targets use integer division before scaling:
		// position {100, 200} at density 2 gives x 25*2=50 and y 40*2=80. A position[0] of 10
		// gives 2, not 2.5.
		stepOneY = ObjectAnimator.ofFloat(point, "y",
				new float[] { (position[1] / 5) * density }).setDuration(
				durationSection1);
		stepOneY.addUpdateListener(this);

		stepTwoWidth = ObjectAnimator.ofFloat(point, "width",
				new float[] { 800f * density }).setDuration(durationSection2);
		stepTwoWidth.addUpdateListener(this);
		stepTwoX = ObjectAnimator.ofFloat(point, "x",
				new float[] { -200f * density }).setDuration(durationSection2);
		stepTwoX.addUpdateListener(this);

		stepTwoHeight = ObjectAnimator.ofFloat(point, "height",
				new float[] { 900f * density }).setDuration(durationSection2);
		stepTwoHeight.addUpdateListener(this);
		stepTwoY = ObjectAnimator.ofFloat(point, "y",
				new float[] { -200f * density }).setDuration(durationSection2);
		stepTwoY.addUpdateListener(this);

		stepThreeX = ObjectAnimator.ofFloat(point, "x",
				new float[] { position[0] * density }).setDuration(
				durationSection3);
		stepThreeX.addUpdateListener(this);

		stepThreeY = ObjectAnimator.ofFloat(point, "y",
				new float[] { position[1] * density }).setDuration(
				durationSection3);
		stepThreeY.addUpdateListener(this);

		stepThreeWidth = ObjectAnimator.ofFloat(point, "width",
				new float[] { 50f * density }).setDuration(durationSection3);
		stepThreeWidth.addUpdateListener(this);

		stepThreeHeight = ObjectAnimator.ofFloat(point, "height",
				new float[] { 50f * density }).setDuration(durationSection3);
		stepThreeHeight.addUpdateListener(this);

		// Within each phase the animators run together. sequenceSet starts phase two only after
		// phase one ends, while finalSet is kept apart so callers decide when phase three runs.
		AnimatorSet stepOneSet = new AnimatorSet();
		stepOneSet.playTogether(stepOneX, stepOneY);
		AnimatorSet stepTwoSet = new AnimatorSet();
		stepTwoSet.playTogether(stepTwoWidth, stepTwoX, stepTwoHeight, stepTwoY);
		finalSet = new AnimatorSet();
		finalSet.playTogether(stepThreeX, stepThreeY, stepThreeWidth,
				stepThreeHeight);
		sequenceSet = new AnimatorSet();
		sequenceSet.playSequentially(stepOneSet, stepTwoSet);
	}

	/**
	 * 按设置动画顺序执行
	 */
	public void startSequence() {
		sequenceSet.start();
	}

	/**
	 * 动画最后部分 第三部分动画
	 */
	public void startFinal() {
		finalSet.start();
	}

	/**
	 * 监听
	 */
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		invalidate();
	}

	/**
	 * 绘图动作
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// The drawable is drawn at the canvas origin, so translating by the point's coordinates is
		// what places it. Save and restore keep that translation from affecting later drawing.
		canvas.translate(point.getX(), point.getY());
		point.getDrawable().draw(canvas);
		canvas.restore();
	}

	/**
	 * 创建圆形的圆点
	 * 
	 * @param x
	 *            圆点的x轴的坐标
	 * @param y
	 *            圆点的y轴的坐标
	 * @return 创建的圆点
	 */
	private ButtonPoint createPoint(float x, float y) {
		OvalShape os = new OvalShape();
		os.resize(50f * density, 50f * density);
		ShapeDrawable shapeDrawable = new ShapeDrawable(os);
		point = new ButtonPoint(shapeDrawable);
		point.setX(x);
		point.setY(y);
		point.setColor2(color);
		return point;
	}

}
