/*
 * A D2dbDataTable that also records which workbook sheet holds its data; dataSheetIndex starts at
 * 0, the first sheet.
 */
package com.rallario.tools.d2db.xls2db;

import com.rallario.tools.d2db.D2dbDataTable;

public class XlsSheet extends D2dbDataTable
{
	private int dataSheetIndex = 0;
	
	@Override
	public String toString()
	{
		// Reads the inherited fields directly and leaves out the columns and data, giving a
		// one-line summary.
		StringBuffer buf = new StringBuffer();
		buf.append("[ ").append(name).append(", " )
			.append("tablename=").append(tablename).append(",")
			.append("mpclass=").append(mpclass).append(",")
			.append("dataSheetIndex=").append(dataSheetIndex).append(",")
			.append("headerRowIndex=").append(headerRowIndex).append(",")
			.append("dataStartRowIndex=").append(dataStartRowIndex).append(",")
			.append("dataStartColumnIndex=").append(dataStartColumnIndex).append(" ]");
		
		return buf.toString();
				
	}
	
	public int getDataSheetIndex() {
		return dataSheetIndex;
	}

	public void setDataSheetIndex(int dataSheetIndex) {
		this.dataSheetIndex = dataSheetIndex;
	}
}
