/*
 * Holds one task row as plain fields, with a status marker that tells an update whether to touch
 * the status column.
 */
package com.rallario.um.udq.iif.task;

import java.util.Date;

/**
 * One row of CIAS_ASYNC_QUERY_TASK. A negative tstatus leaves TSTATUS unchanged on update.
 */
public class AsyncQueryTask {
	/**
	 * This is a boxed Long, so it is null until set, unlike the int status.
	 */
	private Long id;
	private Date rcvTime;
	private Date finishTime;
	private String category;
	/**
	 * A task built for an update that never calls setTstatus keeps the stored status, because -1
	 * is below zero.
	 */
	private int tstatus = -1;
	private String conditions;
	private String filePath;
	private String username;
	private String desc;
	private String errMsg;

	@Override
	public String toString() {
		// The two times, the conditions and the username are left out.
		return "[ id: " + id + ", category: " + category + ", tstatus: " + tstatus + ", filePath: "
				+ filePath + ", desc: " + desc + ", errMsg: " + errMsg + " ]";
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Date getRcvTime() {
		return rcvTime;
	}
	/**
	 * The setter keeps the Date object passed in, so later changes to that object show here;
	 * setFinishTime does the same.
	 */
	public void setRcvTime(Date rcvTime) {
		this.rcvTime = rcvTime;
	}
	public Date getFinishTime() {
		return finishTime;
	}
	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public int getTstatus() {
		return tstatus;
	}
	public void setTstatus(int tstatus) {
		this.tstatus = tstatus;
	}
	public String getConditions() {
		return conditions;
	}
	public void setConditions(String conditions) {
		this.conditions = conditions;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
