/*
 * Keeps one shared instance that runs Tasks on a cached thread pool or on a new thread and tracks
 * them in a list while they run. Each submit path sets the task to STATUS_NOT_BEGIN and records
 * it, and Task.run removes it when it ends, so findRunningTask can look tasks up by name
 * meanwhile.
 */
package com.velvato.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {

	private static TaskManager manager = new TaskManager();
	private List<Task> runningTasks;
	private ExecutorService executorService;

	private TaskManager() {
		runningTasks = new ArrayList<Task>();
		executorService = Executors.newCachedThreadPool();
	}

	private synchronized void addRunningTask(Task task) {
		// The contains check keeps a single entry when the same task is added twice, as
		// trySubmitIfNotRunning does by adding before calling submit.
		if (!this.runningTasks.contains(task)) {
			this.runningTasks.add(task);
		}
	}
	
	synchronized void removeRunningTask(Task task) {
		this.runningTasks.remove(task);
	}

	public void submit(Task task) {
		task.setStatus(Task.STATUS_NOT_BEGIN);
		addRunningTask(task);
		this.executorService.submit(task);
	}
	
	public void submit(Task task, boolean useExecutor) {
		task.setStatus(Task.STATUS_NOT_BEGIN);
		addRunningTask(task);
		if (useExecutor) {
			this.executorService.submit(task);
		} else {
			new Thread(task).start();
		}
	}

	public void trySubmitIfNotRunning(Task task) {
		if (!task.isRunning()) {
			addRunningTask(task);
			submit(task);
		}
	}
	
	public void submit(Tasks taskList) {
		for (Task task : taskList.getTasks()) {
			task.setStatus(Task.STATUS_NOT_BEGIN);
			addRunningTask(task);
			this.executorService.submit(task);
		}
	}

	/**
	 * Returns the first match in insertion order, or null; unnamed tasks are skipped.
	 */
	public synchronized Task findRunningTask(String taskName) {
		for (Task task : runningTasks) {
			if (task.getName() != null && task.getName().equals(taskName)) {
				return task;
			}
		}
		return null;
	}

	public static TaskManager getManager() {
		return manager;
	}

}
