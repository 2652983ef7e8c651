/*
 * Holds one leaderboard row: when points were obtained, the user's number, coin and experience
 * totals, current title, nickname, photo link and signature. It has only the implicit constructor,
 * so the ints start at 0 and the references at null until set.
 */
package org.norveria.api.model;

import java.sql.Timestamp;

/**
 * 任务等级信息，封装
 * 
 * 
 *
 */
public class TaskRankInfo {

	/**
	 * A mutable java.sql.Timestamp, shared by reference through its getter and setter.
	 */
	private Timestamp obtain_point_time;
	private String user_number;
	/**
	 * task_coin and task_exp_value are unchecked ints. This class neither orders rows by them nor
	 * computes them.
	 */
	private int task_coin;
	private int task_exp_value;
	private String user_current_title;
	private String user_nickname;
	private String user_photo_link;

	/**
	 * Has the same getter and setter pattern as the other user display fields above it.
	 */
	private String user_signature;

	public String getUser_nickname() {
		return user_nickname;
	}

	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}

	public String getUser_photo_link() {
		return user_photo_link;
	}

	public void setUser_photo_link(String user_photo_link) {
		this.user_photo_link = user_photo_link;
	}

	public String getUser_signature() {
		return user_signature;
	}

	public void setUser_signature(String user_signature) {
		this.user_signature = user_signature;
	}

	public Timestamp getObtain_point_time() {
		return obtain_point_time;
	}

	public void setObtain_point_time(Timestamp obtain_point_time) {
		this.obtain_point_time = obtain_point_time;
	}

	public String getUser_number() {
		return user_number;
	}

	public void setUser_number(String user_number) {
		this.user_number = user_number;
	}

	public int getTask_coin() {
		return task_coin;
	}

	public void setTask_coin(int task_coin) {
		this.task_coin = task_coin;
	}

	public int getTask_exp_value() {
		return task_exp_value;
	}

	public void setTask_exp_value(int task_exp_value) {
		this.task_exp_value = task_exp_value;
	}

	public String getUser_current_title() {
		return user_current_title;
	}

	public void setUser_current_title(String user_current_title) {
		this.user_current_title = user_current_title;
	}
}
