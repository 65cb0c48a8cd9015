/*
 * Integer codes for the TSTATUS column, which the task thread sets at each stage and the recorder
 * writes.
 */
package com.rallario.um.udq.iif.task;

public final class TaskConstants {

	public final static int TSTATUS_PROC=0;
	public final static int TSTATUS_INTERRUPT=1;
	public final static int TSTATUS_FAIL=2;
	public final static int TSTATUS_NS_SUC=3;
	public final static int TSTATUS_SUC=4;
	public final static int TSTATUS_ODS_PROC=5;
}
