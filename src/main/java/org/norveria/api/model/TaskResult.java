/*
 * Reports the outcome of a task: the coin and experience just earned, the user's coin and
 * experience totals, the current and next titles, and an upgrade experience figure. It has only
 * the implicit constructor, so every int starts at 0 and each title at null until set.
 */
package org.norveria.api.model;

/**
 * 任务结果，封装
 * 
 * 
 *
 */
public class TaskResult {
	/**
	 * These ints are stored as given, and this class derives no total from another field. For
	 * example, setting current_obtain_coin does not change user_coin.
	 */
	private int current_obtain_coin;
	private int obtain_exp_value;
	private int user_coin;
	private int user_exp_value;
	private String user_current_title;
	private String user_next_title;
	private int user_upgrade_exp;

	public int getCurrent_obtain_coin() {
		return current_obtain_coin;
	}

	public void setCurrent_obtain_coin(int current_obtain_coin) {
		this.current_obtain_coin = current_obtain_coin;
	}

	public int getObtain_exp_value() {
		return obtain_exp_value;
	}

	public void setObtain_exp_value(int obtain_exp_value) {
		this.obtain_exp_value = obtain_exp_value;
	}

	public int getUser_coin() {
		return user_coin;
	}

	public void setUser_coin(int user_coin) {
		this.user_coin = user_coin;
	}

	public int getUser_exp_value() {
		return user_exp_value;
	}

	public void setUser_exp_value(int user_exp_value) {
		this.user_exp_value = user_exp_value;
	}

	public String getUser_current_title() {
		return user_current_title;
	}

	public void setUser_current_title(String user_current_title) {
		this.user_current_title = user_current_title;
	}

	public String getUser_next_title() {
		return user_next_title;
	}

	public void setUser_next_title(String user_next_title) {
		this.user_next_title = user_next_title;
	}

	public int getUser_upgrade_exp() {
		return user_upgrade_exp;
	}

	public void setUser_upgrade_exp(int user_upgrade_exp) {
		this.user_upgrade_exp = user_upgrade_exp;
	}
}
