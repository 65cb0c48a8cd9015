/*
 * Groups a named list of data tables; toString prints the name as a dashed banner, then each
 * table's own text on its own line, then a closing dash line.
 */
package com.rallario.tools.d2db;

import java.util.List;

public class D2dbFiles {
	@Override
	public String toString() {
		StringBuffer sb=new StringBuffer();
		sb.append("-------------").append(name).append("------------\n");
		for(D2dbDataTable dt:dts){
			sb.append(dt).append("\n");
		}
		sb.append("-------------");
		return sb.toString();
	}
	public String getName() {
		return name;
	}
	public List<? extends D2dbDataTable> getDts() {
		return dts;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDts(List<? extends D2dbDataTable> dts) {
		this.dts = dts;
	}
	
	protected String name;
	/**
	 * The wildcard lets a list of any D2dbDataTable subtype be set, but elements can only be read
	 * through it, not added.
	 */
	protected List<? extends D2dbDataTable> dts;
}
