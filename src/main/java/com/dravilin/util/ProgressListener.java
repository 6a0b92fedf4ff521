/*
 * Callbacks for task start, step messages and completion, plus a cancel flag that is set and read
 * through them.
 */
package com.dravilin.util;

import java.util.EventListener;

public interface ProgressListener extends EventListener {

	public void onNewTask(String taskName, int numberOfSteps);
	
	public void onTasksComplete(int numberOfSteps);

	public void onUpdateProgress(String message);
	
	public void setCancel(boolean cancel);
	
	public boolean isCancel();
	
}
