/*
 * Describes one task: id, name, icon URL, description, coin and experience rewards, an int status
 * and a type name. It has only the implicit no-argument constructor, so ints start at 0 and
 * Strings at null until their setters run.
 */
package org.norveria.api.model;

/**
 * 任务，封装类
 * 
 * 
 *
 */
public class TaskInfo {

	private int task_id;
	private String task_name;
	private String task_icon_url;
	private String task_describe;
	/**
	 * Reward amounts are plain ints with no range check, so zero or negative values are stored as
	 * given.
	 */
	private int task_coin;
	private int task_exp_value;

	// 任务状态
	private int task_status;

	// 任务类型
	private String task_type_name;

	/**
	 * Returns the raw int status code. This class assigns no meaning to particular values.
	 */
	public int getTask_status() {
		return task_status;
	}

	public void setTask_status(int task_status) {
		this.task_status = task_status;
	}

	public String getTask_type_name() {
		return task_type_name;
	}

	public void setTask_type_name(String task_type_name) {
		this.task_type_name = task_type_name;
	}

	public int getTask_id() {
		return task_id;
	}

	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}

	public String getTask_name() {
		return task_name;
	}

	public void setTask_name(String task_name) {
		this.task_name = task_name;
	}

	public String getTask_icon_url() {
		return task_icon_url;
	}

	public void setTask_icon_url(String task_icon_url) {
		this.task_icon_url = task_icon_url;
	}

	public String getTask_describe() {
		return task_describe;
	}

	public void setTask_describe(String task_describe) {
		this.task_describe = task_describe;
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
}
