/*
 * Pairs a list of TaskRankInfo rows with the requesting user's experience value, rank and
 * completion time. The rank list can be reached through two accessor pairs that share one field.
 */
package org.norveria.api.model;

import java.sql.Timestamp;
import java.util.List;

/**
 * 任务等级列表，封装
 * 
 * 
 *
 */
public class TaskRankList {

	/**
	 * No constructor sets this field. It stays 0 until setUser_task_exp_value is called.
	 */
	private int user_task_exp_value;
	private List<TaskRankInfo> rank_list;
	private int user_current_rank;
	private Timestamp user_complete_time;

	public int getUser_task_exp_value() {
		return user_task_exp_value;
	}

	public void setUser_task_exp_value(int user_task_exp_value) {
		this.user_task_exp_value = user_task_exp_value;
	}

	public TaskRankList() {
		super();
	}

	/**
	 * Leaves user_task_exp_value at 0.
	 */
	public TaskRankList(List<TaskRankInfo> rank_list, int user_current_rank, Timestamp user_complete_time) {
		super();
		this.rank_list = rank_list;
		this.user_current_rank = user_current_rank;
		this.user_complete_time = user_complete_time;
	}

	/**
	 * Only the list is set. user_current_rank stays 0 and user_complete_time stays null.
	 */
	public TaskRankList(List<TaskRankInfo> rank_list) {
		super();
		this.rank_list = rank_list;
	}

	/**
	 * getTop_rank_list and getRank_list both return rank_list, so a value set through either
	 * setter is what both getters return.
	 */
	public List<TaskRankInfo> getTop_rank_list() {
		return rank_list;
	}

	public void setTop_rank_list(List<TaskRankInfo> rank_list) {
		this.rank_list = rank_list;
	}

	public int getUser_current_rank() {
		return user_current_rank;
	}

	public void setUser_current_rank(int user_current_rank) {
		this.user_current_rank = user_current_rank;
	}

	public Timestamp getUser_complete_time() {
		return user_complete_time;
	}

	public List<TaskRankInfo> getRank_list() {
		return rank_list;
	}

	public void setRank_list(List<TaskRankInfo> rank_list) {
		this.rank_list = rank_list;
	}

	public void setUser_complete_time(Timestamp user_complete_time) {
		this.user_complete_time = user_complete_time;
	}

}
