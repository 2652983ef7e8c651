/*
 * Shows one row per ScoreDB entry in the list passed to the constructor. Each row has a large
 * coloured badge, the course name and four labelled values. getView picks one of two label sets
 * and pass rules from whether the course name contains "CET". It paints every value red for an
 * absent or failing result and black otherwise. The badge shows the numeric score, a sad face for
 * an absent exam, or a smile face for anything else. A score that contains the evaluate marker is
 * swapped for a prompt, with an arrow shown. Views are cached in a ViewHolder stored as each row's
 * tag.
 */
package org.norveria.dean.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.norveria.database.dean.ScoreDB;
import org.norveria.dean.util.DeanUtils;
import org.norveria.frame.R;

@SuppressLint("InflateParams")
public class ScoreAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept as given; getCount and getView read it on each call, so its size
	 * must not change while the list shows it.
	 */
	private List<ScoreDB> scores;
	private int[] colors;

	public ScoreAdapter(Context context, List<ScoreDB> scores) {
		this.context = context;
		this.scores = scores;
		colors = new int[] { R.color.pale_violet_red, R.color.slate_blue,
				R.color.slate_grey, R.color.dark_cyan, R.color.dark_sea_green,
				R.color.dark_khaki, R.color.dark_goldenrod, R.color.tan,
				R.color.dark_orange, R.color.dark_grey };
	}

	@Override
	public int getCount() {
		// getItem returns null and getItemId returns 0; rows are read from scores by position
		// inside getView.
		return scores.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int positon) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// These three values are read before the row is set up; score may be replaced further down
		// by the evaluation prompt.
		String course_name = scores.get(position).course_name;
		String score = scores.get(position).score;
		String makeup_score = scores.get(position).makeup_score;
		ViewHolder viewholder;
		// A new row is inflated only when there is none to recycle; its child views are looked up
		// once and kept in the holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dean_score_list_item, null);
			viewholder = new ViewHolder();

			viewholder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.score_list_item_layout);
			viewholder.bigScore = (TextView) convertView
					.findViewById(R.id.big_score);
			viewholder.arrow = (ImageView) convertView
					.findViewById(R.id.list_arrow);

			viewholder.courseName = (TextView) convertView
					.findViewById(R.id.course_name);

			viewholder.scoreText = (TextView) convertView
					.findViewById(R.id.score_text);
			viewholder.score = (TextView) convertView.findViewById(R.id.score);

			viewholder.makeupScoreText = (TextView) convertView
					.findViewById(R.id.makeup_score_text);
			viewholder.makeupScore = (TextView) convertView
					.findViewById(R.id.makeup_score);

			viewholder.creditText = (TextView) convertView
					.findViewById(R.id.credit_text);
			viewholder.credit = (TextView) convertView.findViewById(R.id.credit);

			viewholder.pointText = (TextView) convertView
					.findViewById(R.id.point_text);
			viewholder.point = (TextView) convertView.findViewById(R.id.point);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		/**
		 * 不及格的地方显示红色
		 */
		int color = context.getResources().getColor(R.color.black);
		// 判断是四六级成绩还是课程成绩
		if (scores.get(position).course_name.contains("CET")) {
			// CET rows relabel the four value columns as total, listening, reading and writing
			// instead of score, makeup, credit and point.
			viewholder.scoreText.setText(context.getResources().getString(
					R.string.score_total_score));
			viewholder.makeupScoreText.setText(context.getResources()
					.getString(R.string.score_listening));
			viewholder.creditText.setText(context.getResources().getString(
					R.string.score_reading));
			viewholder.pointText.setText(context.getResources().getString(
					R.string.score_writing));
			try {
				// The absent check runs first, so an absent score is never parsed. Otherwise a
				// total below 425 turns red, for example 410 is red and 425 is black.
				if (context.getResources().getString(R.string.score_absent)
						.equals(score)
						|| Integer.parseInt(score) < 425) {
					color = context.getResources().getColor(R.color.red);
				} else {
					color = context.getResources().getColor(R.color.black);
				}
			} catch (NumberFormatException e) {
				// A score that is neither the absent text nor an integer leaves color at the black
				// set before the branch.
				Log.e("ScoreAdapter", e.getMessage());
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			// All five value views are coloured in both branches, because a recycled row may still
			// carry red from an earlier item.
			viewholder.courseName.setTextColor(color);
			viewholder.score.setTextColor(color);
			viewholder.makeupScore.setTextColor(color);
			viewholder.credit.setTextColor(color);
			viewholder.point.setTextColor(color);
		} else {
			// Ordinary courses use the score, makeup, credit and point labels.
			viewholder.scoreText.setText(context.getResources().getString(
					R.string.score_score));
			viewholder.makeupScoreText.setText(context.getResources()
					.getString(R.string.score_makeup_score));
			viewholder.creditText.setText(context.getResources().getString(
					R.string.score_credit));
			viewholder.pointText.setText(context.getResources().getString(
					R.string.score_point));

			// A row is red if either score is the absent text, or the score is below 60 with no
			// makeup or a makeup below 60. For example, 55 with makeup 70 is black, and 55 with an
			// empty makeup is red.
			try {
				// 缺考，或不及格且补考未通过时显示红色
				if (context.getResources().getString(R.string.score_absent)
						.equals(score)
						|| context.getResources()
								.getString(R.string.score_absent)
								.equals(makeup_score)
						|| (Float.parseFloat(score) < 60 && (makeup_score == null
								|| makeup_score.length() == 0 || Float
								.parseFloat(makeup_score) < 60))) {
					color = context.getResources().getColor(R.color.red);
				} else {
					color = context.getResources().getColor(R.color.black);
				}
			} catch (NumberFormatException e) {
				// A non-numeric score or makeup that is not the absent text leaves the colour
				// black.
				Log.e("ScoreAdapter", e.getMessage());
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			viewholder.courseName.setTextColor(color);
			viewholder.score.setTextColor(color);
			viewholder.makeupScore.setTextColor(color);
			viewholder.credit.setTextColor(color);
			viewholder.point.setTextColor(color);
		}

		// The arrow is set in both branches so a recycled row never keeps a stale arrow. INVISIBLE
		// still keeps the arrow's space in the layout.
		if (score != null
				&& score.contains(context.getResources().getString(
						R.string.score_evaluate))) {
			score = context.getResources().getString(
					R.string.score_evaluate_please);
			viewholder.arrow.setVisibility(View.VISIBLE);
		} else {
			viewholder.arrow.setVisibility(View.INVISIBLE);
		}

		// For a numeric score the badge drops ".0", so "85.0" shows as "85". A score already
		// replaced by the evaluation prompt falls through to the later branches.
		if (DeanUtils.isNumeric(score)) {
			// 不显示末尾的.0
			viewholder.bigScore.setText(score.replace(".0", ""));
		} else if (context.getResources().getString(R.string.score_absent)
				.equals(score)) {
			// Absent scores get the sad face; any other non-numeric text, such as the evaluation
			// prompt, gets the smile face.
			viewholder.bigScore.setText(context.getResources().getString(
					R.string.score_face_sad));
		} else {
			viewholder.bigScore.setText(context.getResources().getString(
					R.string.score_face_smile));
		}

		// This uses the same ten-colour cycle as the exam list, so position 12 uses index 2
		// (slate_grey).
		int index = position >= colors.length ? position % colors.length
				: position;
		viewholder.bigScore.setBackgroundResource(colors[index]);
		viewholder.courseName.setText(course_name);
		viewholder.score.setText(score);
		// The makeup score is set from the original field, and a null or empty value shows as
		// empty text.
		viewholder.makeupScore.setText(makeup_score);
		viewholder.credit.setText(scores.get(position).credit);
		viewholder.point.setText(scores.get(position).point);

		return convertView;
	}

	class ViewHolder {
		RelativeLayout itemLayout;
		TextView bigScore;
		ImageView arrow;
		TextView courseName;
		TextView scoreText;
		TextView score;
		TextView makeupScoreText;
		TextView makeupScore;
		TextView creditText;
		TextView credit;
		TextView pointText;
		TextView point;
	}

}
