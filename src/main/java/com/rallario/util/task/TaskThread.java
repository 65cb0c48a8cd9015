/*
 * Worker the pool runs for one TaskObject. Under the shared map's lock it counts itself as
 * finished in its task_id's entry. It then either marks the entry ended or appends its value to
 * the entry's list, and after releasing the lock it prints the value.
 */
package com.rallario.util.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskThread implements Runnable {

	private TaskObject taskObject;

	private Map<String, TaskRsltObject> map;

	public TaskObject getTaskObject() {
		return taskObject;
	}

	public void setTaskObject(TaskObject taskObject) {
		this.taskObject = taskObject;
	}

	public TaskThread() {
	}

	public TaskThread(TaskObject taskObject, Map<String, TaskRsltObject> map) {
		this.taskObject = taskObject;
		this.map = map;
	}

	public void run() {
		List tmpList = new ArrayList();
		tmpList.add(taskObject.getTask_value());

		// The entry must already exist, because addHlrTask puts it into the map before it submits
		// this worker. Raising the count and appending in one locked block keeps the count and the
		// list in step for readers that take the same lock.
		synchronized (map) {
			TaskRsltObject trso = map.get(taskObject.getTask_id());
			trso.setTaskEndNum(trso.getTaskEndNum() + 1);
			// The end item's own value is never added to the list.
			if (taskObject.isEnd()) {
				trso.setEnd(true);
			} else {				
				trso.setRsltList(uniteData(trso.getRsltList(), tmpList));
			}
		}

		System.out.println(taskObject.getTask_value());
	}

	private List<String> uniteData(List<String> rsltList, List<String> tmpList) {
		if (tmpList == null || tmpList.size() == 0) {
			return rsltList;
		} else {
			for (int i = 0; i < tmpList.size(); i++) {
				rsltList.add(tmpList.get(i));
			}
			return rsltList;
		}
	}

}
