/*
 * Holder for an IP range as start address, end address and netmask strings, set through setters
 * and printed tab-separated.
 */
package com.rallario.util;

class Nets{

	private String StartIP;
	private String EndIP;
	private String NetMask;

	@Override
	public String toString() {
		// Unset fields print as "null".
		return StartIP + "\t" + EndIP + "\t" + NetMask;
	}

	public String getStartIP() {
		return StartIP;
	}

	public void setStartIP(String startIP) {
		StartIP = startIP;
	}

	public String getEndIP() {
		return EndIP;
	}

	public void setEndIP(String endIP) {
		EndIP = endIP;
	}

	public String getNetMask() {
		return NetMask;
	}

	public void setNetMask(String netMask) {
		NetMask = netMask;
	}
}
