package com.rallario.tools.d2db.xls2db;

import com.rallario.tools.d2db.D2dbColumn;
import com.rallario.tools.d2db.D2dbDataTable;
import com.rallario.tools.d2db.xls2db.processor.IRowProcessor;
import com.rallario.util.ToolKit;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Keeps the sheet and its config in fields while reading, so one instance must not serve two reads
 * at once.
 */
public class XlsSheetDataReader
{
	XlsSheet xlsSheet = null;
	Sheet sheet = null;
	
	private IRowProcessor rowProcessor = null;
	
	public  D2dbDataTable read(Sheet xlsSheet, XlsSheet xlsConfig)
	{
		sheet = xlsSheet;
		this.xlsSheet = xlsConfig;
		
		// A blank table name becomes "tb" followed by yyyyMMddHHmmss, so sheets named within the
		// same second get the same name.
		if(ToolKit.isNullOrBlank(xlsConfig.getTablename()))
		{
			xlsConfig.setTablename("tb" + generateTablename());
		}
		
		xlsConfig.setData(readData());
		
		return xlsConfig;
	}
	
	private String generateTablename()
	{		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");		   
		return sdf.format(new Date());   
	}
	
	@SuppressWarnings("deprecation")
	private String[][] readData()
	{
		int lastRowNum = sheet.getLastRowNum();
		// The header row is used only to check that the sheet has cells; a missing one means none.
		Row row = sheet.getRow(xlsSheet.headerRowIndex);
		short cellNum = row == null ? 0 : row.getLastCellNum();
		
		
		// getLastRowNum is zero-based, so a sheet whose only row is row 0 counts as having no
		// data.
		if((lastRowNum <= 0) || (cellNum <= 0))//no data
		{
			return new String[0][0];
		}
	
		List<D2dbColumn> columns = xlsSheet.getColumns();
	
		
		Cell cell = null;
		D2dbColumn tc = null;
		
		String str = null;
		String[] oneData = null;
		
		boolean noEmptyRow = false;
		List<String[]> datas = new ArrayList<String[]>();
		// Row 0 of the data is the header, which D2dbTransfer keeps out of the inserts.
		String[] header = new String[columns.size()];
		for(int j=0;j<columns.size();j++)header[j] = columns.get(j).getName();
		datas.add(header);
		
		// Undefined rows between dataStartRowIndex and the last row are skipped.
		for(int i=xlsSheet.dataStartRowIndex;i<=lastRowNum;i++)//start from the first data row, skipping the header row
		{
			row = sheet.getRow(i);
			
			if(row == null)
			{
				continue;
			}
			
			oneData = new String[columns.size()];
			noEmptyRow = false;
			
			for(int j=0;j<columns.size();j++)//read the value of each column
			{	
				tc = columns.get(j);

				// A negative index means the value does not come from the sheet.
				if(tc.getIndex() < 0){//set default value, or empty string
					oneData[j] = ((tc.getDefaultValue() != null) ? tc.getDefaultValue() : "");
					continue;
				}
				
				cell = row.getCell(tc.getIndex());
				str = readCellTextAsString(cell);
				
				// Only cells read from the sheet count, so a row filled solely by defaults is
				// still dropped below.
				if(!ToolKit.isNullOrBlank(str)){
					noEmptyRow = true;
				}

				// For int and long columns a blank cell takes the default. For other types a
				// missing cell reads as "" and stays empty.
				if("long".equals(tc.getSqlType()) || "int".equals(tc.getSqlType())){
					oneData[j] = ToolKit.isNullOrBlank(str) ? tc.getDefaultValue() : str.trim();
				}else{
					oneData[j] = (str != null ? str.trim() : tc.getDefaultValue());
				}
			}
			
			if(!noEmptyRow){//filter the totally blank line
				continue;
			}
			
			if(rowProcessor == null){
				datas.add(oneData);
			}
			else{
				// The processor's returned array is what gets stored, so it may replace the row
				// outright.
				datas.add(rowProcessor.process(oneData));
			}
		}
		
		//fill the data
		String[][] result = new String[datas.size()][cellNum];
		for(int i=0;i<datas.size();i++)
		{
			result[i] = datas.get(i);
		}
		
		return result;
	}
	
	/**
	 * A missing cell reads as "". Date cells drop their time; other numbers keep their value, a
	 * whole number without a fraction: 3.7 gives "3.7", 30 gives "30".
	 */
	private String readCellTextAsString(Cell cell)
	{
		if(cell == null){
			return "";
		}
		
		String result = null;
		if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) 
		{
			if (DateUtil.isCellDateFormatted(cell)) 
			{
				Date d = cell.getDateCellValue();
				DateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
				result = formater.format(d);
			} 
			else 
			{
				//not a date: the number as written, without trailing zeros
				result = BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
			}
		}
		else if(cell.getCellType() == Cell.CELL_TYPE_BOOLEAN)
		{
			result = String.valueOf(cell.getBooleanCellValue());
		}
		else
		{
			// This changes the cell's type in the in-memory workbook before its text is read.
			cell.setCellType(Cell.CELL_TYPE_STRING);
			result = cell.getStringCellValue();
		}
		
		return result;
	}

	public IRowProcessor getRowProcessor() {
		return rowProcessor;
	}

	public void setRowProcessor(IRowProcessor rowProcessor) {
		this.rowProcessor = rowProcessor;
	}
	
}
