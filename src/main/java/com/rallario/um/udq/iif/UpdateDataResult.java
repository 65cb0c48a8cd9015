/*
 * DataResult for updates that also carries how many records were changed, zero until a caller sets
 * it.
 */
package com.rallario.um.udq.iif;

public class UpdateDataResult extends DataResult{
	private static final long serialVersionUID = -4843697645537259004L;
	private int updatedRecords=0;
	public int getUpdatedRecords() {
		return updatedRecords;
	}
	public void setUpdatedRecords(int updatedRecords) {
		this.updatedRecords = updatedRecords;
	}
	
}
