/*
 * Holds the tally for one task_id in ThreadPoolManager.hlrMap. addHlrTask raises taskNum once per
 * submitted item, and each TaskThread run raises taskEndNum and then either appends to rsltList or
 * sets isEnd, both under the map's lock.
 */
package com.rallario.util.task;

import java.util.List;

public class TaskRsltObject {
	
	private List<String> rsltList=null;
	/**
	 * These fields are volatile so that a thread polling outside the map lock, as TestDriver does,
	 * sees current counter and flag values.
	 */
	private volatile Integer taskNum=0;
	private volatile Integer taskEndNum=0;
	private volatile boolean isEnd=false;
	
	public TaskRsltObject(){}
	
	public TaskRsltObject(List<String> rsltList,Integer taskNum,Integer taskEndNum,boolean isEnd){
		this.rsltList=rsltList;
		this.taskNum=taskNum;
		this.taskEndNum=taskEndNum;
		this.isEnd=isEnd;
	}
	
	public List<String> getRsltList() {
		return rsltList;
	}
	public void setRsltList(List<String> rsltList) {
		this.rsltList = rsltList;
	}
	public Integer getTaskNum() {
		return taskNum;
	}
	public void setTaskNum(Integer taskNum) {
		this.taskNum = taskNum;
	}
	public Integer getTaskEndNum() {
		return taskEndNum;
	}
	public void setTaskEndNum(Integer taskEndNum) {
		this.taskEndNum = taskEndNum;
	}

	public boolean isEnd() {
		return isEnd;
	}

	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}
	

}
