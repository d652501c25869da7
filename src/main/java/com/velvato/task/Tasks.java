/*
 * Groups Task objects in a shared, mutable list and reports success only when every task does; the
 * callbacks are empty hooks for subclasses.
 */
package com.velvato.task;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务组：组内任务各自提交，全部成功时回调组的onSuccess
 */
public class Tasks {

	private List<Task> tasks = new ArrayList<Task>();

	public List<Task> getTasks() {
		return tasks;
	}

	/**
	 * An empty group has no failing task, so it returns true.
	 */
	public boolean isSuccess() {
		for (Task task : tasks) {
			if (!task.isSuccess()) {
				return false;
			}
		}
		return true;
	}

	protected void onSuccess() {
	}

	protected void onError(int code, String msg) {
	}

	protected void onException(Exception e) {
	}

	protected void onMessage(String msg) {
	}
}
