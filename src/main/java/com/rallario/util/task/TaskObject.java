/*
 * Carries one item between ThreadPoolManager and its TaskThread workers: task_id picks the shared
 * TaskRsltObject entry, task_value is what a worker appends, and isEnd marks the closing item,
 * which sets the entry's end flag instead of appending.
 */
package com.rallario.util.task;

public class TaskObject {
	
	private String task_id;
	private String task_value;
	private boolean isEnd;
	public TaskObject(){}
	
	public TaskObject(String task_id,String task_value,boolean isEnd){
		this.task_id=task_id;
		this.task_value=task_value;
		this.isEnd=isEnd;
	}
	
	public String getTask_id() {
		return task_id;
	}
	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}
	public boolean isEnd() {
		return isEnd;
	}
	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}
	public String getTask_value() {
		return task_value;
	}
	public void setTask_value(String task_value) {
		this.task_value = task_value;
	}

}
