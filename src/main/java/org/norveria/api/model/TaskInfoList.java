/*
 * Wraps a list of TaskInfo, stored and returned by reference, so the caller's later changes to
 * that list are visible here.
 */
package org.norveria.api.model;

import java.util.List;

/**
 * 任务，封装信息列表
 * 
 * 
 *
 */
public class TaskInfoList {

	private List<TaskInfo> task_list;
	

	public TaskInfoList() {
		super();
	}

	public TaskInfoList(List<TaskInfo> task_list) {
		super();
		this.task_list = task_list;
	}

	@Override
	public String toString() {
		// The label printed is "TaskList", not the class name, so search logs for that text.
		return "TaskList [task_list=" + task_list + "]";
	}

	public List<TaskInfo> getTask_list() {
		return task_list;
	}

	public void setTask_list(List<TaskInfo> task_list) {
		this.task_list = task_list;
	}


}
