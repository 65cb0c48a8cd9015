/*
 * Holds a region's id, its two bounds and a description, all as strings. Nothing here parses the
 * bounds or checks that minTime comes before maxTime.
 */
package com.rallario.um.udq.tr;

/**
 * A named time region between minTime and maxTime.
 */
public class TimeRegionEntity {
	private String id;
	private String minTime;
	private String maxTime;
	private String desc;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMinTime() {
		return minTime;
	}
	public void setMinTime(String minTime) {
		this.minTime = minTime;
	}
	public String getMaxTime() {
		return maxTime;
	}
	public void setMaxTime(String maxTime) {
		this.maxTime = maxTime;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
