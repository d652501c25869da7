/*
 * Runs a unit of background work on a thread supplied by TaskManager and reports its lifecycle
 * back through a Handler bound to the thread that created the Task. run sets the status, posts a
 * begin callback and calls doBackground. It then maps the return code to a status and a callback,
 * submits any follow-up task registered for that code, and removes itself from TaskManager's
 * running list. Success, error, exception and message events are also forwarded to an optional
 * Tasks group.
 */
package com.velvato.task;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public abstract class Task implements Runnable {

	private static final int ACTION_BEGIN = 0;

	private static final int ACTION_MESSAGE = 1;
	private static final int ACTION_SUCCESS = 2;
	private static final int ACTION_ERROR = 3;
	private static final int ACTION_EXCEPTION = 4;
	private static final int ACTION_PROGRESS = 5;
	private static final int ACTION_CANCEL = 6;

	/**
	 * Values doBackground may return; run maps them to STATUS_SUCCESS, STATUS_ERROR and
	 * STATUS_CANCELED, and any other value leaves the status at STATUS_DOING while still looking
	 * up a follow-up task.
	 */
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_ERROR = 2;
	public static final int RESULT_CANCELED = 3;

	/**
	 * Lifecycle: NOT_SUBMIT until TaskManager.submit sets NOT_BEGIN, DOING once run starts, then
	 * one of the terminal states.
	 */
	public static final int STATUS_NOT_SUBMIT = -1;
	public static final int STATUS_NOT_BEGIN = 0;
	public static final int STATUS_DOING = 1;
	public static final int STATUS_SUCCESS = 2;
	public static final int STATUS_ERROR = 3;
	public static final int STATUS_CANCELED = 5;

	public static final int STATUS_EXCEPTION = 4;

	private boolean canceled = false;
	private String name;
	private int status = STATUS_NOT_SUBMIT;
	
	private Tasks group;

	public Tasks getGroup() {
		return group;
	}

	public void setGroup(Tasks group) {
		this.group = group;
	}

	/**
	 * Only raises a flag; doBackground has to poll isCanceled and return RESULT_CANCELED itself
	 * for the task to stop and report cancellation.
	 */
	public void cancel() {
		canceled = true;
	}
	
	public void restart() {
		canceled = false;
	}

	protected boolean isCanceled() {
		return canceled;
	}

	/**
	 * Follow-up tasks keyed by the doBackground return code and created lazily by setNextTask; for
	 * example a task registered under RESULT_ERROR (2) is submitted when doBackground returns 2.
	 */
	private Map<Integer, Task> nextTask = null;

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so a Task has to be
	 * created on a thread with a Looper, and every on* callback runs there rather than on the
	 * worker.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_BEGIN:
				onBegin();
				break;
			case ACTION_SUCCESS:
				onSuccess();
				// The group's success callback fires only when group.isSuccess() holds at this
				// moment, whereas errors, exceptions and messages are forwarded on every
				// occurrence.
				if (group != null && group.isSuccess()) {
					group.onSuccess();
				}
				break;
			case ACTION_ERROR:
				// arg1 carries the error code and obj the message, as packed by
				// sendMessage(action, what, o).
				onError(msg.arg1, (String) msg.obj);
				if (group != null) {
					group.onError(msg.arg1, (String) msg.obj);
				}
				break;
			case ACTION_EXCEPTION:
				onException((Exception) msg.obj);
				if (group != null) {
					group.onException((Exception) msg.obj);
				}
				break;
			case ACTION_MESSAGE:
				onMessage((String) msg.obj);
				if (group != null) {
					group.onMessage((String) msg.obj);
				}
				break;
			case ACTION_PROGRESS:
				onProgress(msg.arg1, msg.arg2);
				break;
			case ACTION_CANCEL:
				onCanceled();
				break;
			default:
				break;
			}
		}

	};

	private void sendMessage(int action, Object o) {
		Message msg = handler.obtainMessage();
		msg.what = action;
		msg.obj = o;
		handler.sendMessage(msg);
	}
	
	private void sendMessage(int action, int what, Object o) {
		Message msg = handler.obtainMessage();
		msg.what = action;
		msg.arg1 = what;
		msg.obj = o;
		handler.sendMessage(msg);
	}
	
	private void sendMessage(int action, int what, int progress) {
		Message msg = handler.obtainMessage();
		msg.what = action;
		msg.arg1 = what;
		msg.arg2 = progress;
		handler.sendMessage(msg);
	}
	
	private void sendMessage(int action) {
		Message msg = handler.obtainMessage();
		msg.what = action;
		handler.sendMessage(msg);
	}

	protected void onBegin() {
	}

	protected abstract int doBackground() throws Exception;

	protected void onSuccess() {
	}

	protected void onError(int errorCode, String errorMsg) {
	}

	protected void onCanceled() {
	}

	protected void onException(Exception e) {
	}

	protected void onProgress(int type, int progress) {
	}

	protected void onMessage(String msg) {
	}
	
	public void publishMessage(String msg) {
		sendMessage(ACTION_MESSAGE, msg);
	}
	
	/**
	 * The only source of onError callbacks: run posts nothing for RESULT_ERROR, so doBackground
	 * must call this to report an error to the UI and the group.
	 */
	public void publishError(int errorCode, String errorMsg) {
		sendMessage(ACTION_ERROR, errorCode, errorMsg);
	}
	
	public void publishProgress(int what, int progress) {
		sendMessage(ACTION_PROGRESS, what, progress);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * True for SUCCESS, ERROR, EXCEPTION and CANCELED; for example status 1 (DOING) gives false
	 * and 3 (ERROR) gives true.
	 */
	public boolean isFinished() {
		return status != STATUS_NOT_BEGIN && status != STATUS_DOING && status != STATUS_NOT_SUBMIT;
	}
	
	public boolean isRunning() {
		return status == STATUS_NOT_BEGIN || status == STATUS_DOING;
	}
	
	public boolean isSubmited() {
		return status != STATUS_NOT_SUBMIT;
	}
	
	public boolean isSuccess() {
		return status == STATUS_SUCCESS;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public synchronized void setNextTask(int errorCode, Task nextTask) {
		if (this.nextTask == null) {
			this.nextTask = new HashMap<Integer, Task>();
		}
		this.nextTask.put(errorCode, nextTask);
	}
	
	/**
	 * Every code in the array maps to the same task; registering a code again replaces its earlier
	 * task.
	 */
	public synchronized void setNextTask(int[] errorCode, Task nextTask) {
		if (this.nextTask == null) {
			this.nextTask = new HashMap<Integer, Task>();
		}
		for (int code : errorCode) {
			this.nextTask.put(code, nextTask);
		}
	}

	private synchronized void doNextTask(int errorCode) {
		if (nextTask != null && nextTask.containsKey(errorCode)) {
			TaskManager.getManager().submit(nextTask.get(errorCode));
		}
	}
	
	@Override
	public void run() {
		status = STATUS_DOING;
		sendMessage(ACTION_BEGIN);
		try {
			int ret = doBackground();
			if (ret == RESULT_SUCCESS) {
				status = STATUS_SUCCESS;
				sendMessage(ACTION_SUCCESS);
			} else if (ret == RESULT_ERROR) {
				status = STATUS_ERROR;
			} else if (ret == RESULT_CANCELED) {
				status = STATUS_CANCELED;
				sendMessage(ACTION_CANCEL);
			}
			// Runs for every return value, including unknown ones, but is skipped when
			// doBackground throws.
			doNextTask(ret);
		} catch (Exception e) {
			status = STATUS_EXCEPTION;
			sendMessage(ACTION_EXCEPTION, e);
			e.printStackTrace();
		}
		// Reached both after normal completion and after a caught Exception, so either way the
		// task leaves the running list.
		TaskManager.getManager().removeRunningTask(this);
	}

}
