/*
 * Reads one sheet of an Excel file, chosen by sheetIndex, into string arrays: the whole sheet, a
 * single row or a single column. Each public call opens the file read-only, reads it and closes
 * the workbook, so calls share no state beyond the two settings. Every cell is turned into text by
 * readCellTextAsString and trimmed, and absent cells read as empty strings.
 */
package com.rallario.util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * <p>
 * 读取Excel数据助手类 
 * </p>
 */
public class ExcelLoader {
	
	private String filePathname;
	private int sheetIndex = 0;
	
	public String[][] load() throws Exception {
		String[][] data = null;
		Workbook workbook = null;
		Sheet sheet = null;
		try {
			workbook = open();
			sheet = workbook.getSheetAt(sheetIndex);
			data = readSheet(sheet);
		} catch (Exception e) {
			// Any failure is rethrown as a plain Exception that carries only the message; the
			// original type and cause are dropped.
			throw new Exception(e.getMessage());
		} finally {
			if (workbook != null) {
				workbook.close();
			}
		}
		
		return data;
	}
	
	// 行号从0开始
	public String[] loadRow(int row) throws Exception {
		String[] data = null;
		Workbook workbook = null;
		workbook = open();
		try {
			Sheet sheet = workbook.getSheetAt(sheetIndex);
			// A width of 0 lets the row's own cell count decide. The result is null when the row
			// is absent or all its cells are blank.
			data = readSheetRow(sheet, row, 0);
		} finally {
			workbook.close();
		}
		return data;
	}
	
	// 列号从0开始
	public String[] loadColumn(int col) throws Exception {
		String[] data = null;
		Workbook workbook = null;
		Sheet sheet = null;
		workbook = open();
		try {
			sheet = workbook.getSheetAt(sheetIndex);
			// null when every cell in the column is blank.
			data = readSheetColumn(sheet, col);
		} finally {
			workbook.close();
		}
		return data;
	}
	
	private Workbook open() throws InvalidFormatException, IOException {
		// read-only, so closing the workbook never writes the file back
		return WorkbookFactory.create(new File(filePathname), null, true);
	}
	
	private String[][] readSheet(Sheet sheet) {
		int rows = sheet.getLastRowNum();
		// The first row fixes the width: longer rows are cut, shorter ones padded with "". A sheet
		// with only row 0, or no row at all, yields an empty array.
		Row first = sheet.getRow(sheet.getFirstRowNum());
		short cells = first == null ? 0 : first.getLastCellNum();
		if (rows > 0 && cells > 0) {
			List<String[]> dataList = new ArrayList<String[]>();
			for (int i=0; i<=rows; i++) {
				String[] rowData = readSheetRow(sheet, i, cells);
				// Absent or blank rows are dropped, so an index in the result can differ from the
				// sheet's row number.
				if (rowData != null) {
					dataList.add(rowData);
				}
			}
			
			String[][] data = new String[dataList.size()][cells];
			for (int i=0; i<dataList.size(); i++) {
				data[i] = dataList.get(i);
			}
			
			return data;
		}
		
		return new String[0][0];
	}
	
	private String[] readSheetRow(Sheet sheet, int rowIndex, int cellCount) {
		String[] rd = null;
		Row row = sheet.getRow(rowIndex);
		if (row == null) {
			return null;
		}
		if (cellCount <= 0) {
			// a row with no cells has -1 as its last cell number
			cellCount = Math.max(row.getLastCellNum(), 0);
		}
		rd = new String[cellCount];
		boolean hasValue = false;
		for (int j=0; j<cellCount; j++) {
			Cell cell = row.getCell(j);
			String cellVal = readCellTextAsString(cell);
			if (!ToolKit.isNullOrBlank(cellVal)) {
				hasValue = true;
			}
			cellVal = cellVal == null ? "" : cellVal.trim();
			rd[j] = cellVal;
		}
		return hasValue ? rd : null;
	}
	
	private String[] readSheetColumn(Sheet sheet, int colIndex) {
		int rows = sheet.getLastRowNum();
		// One entry per row from 0 to the last row, including missing rows, which read as "".
		String[] rd = new String[rows+1];
		boolean hasValue = false;
		for (int i=0; i<=rows; i++) {
			Row row = sheet.getRow(i);
			Cell cell = row == null ? null : row.getCell(colIndex);
			String cellVal = readCellTextAsString(cell);
			if (!ToolKit.isNullOrBlank(cellVal)) {
				hasValue = true;
			}
			cellVal = cellVal == null ? "" : cellVal.trim();
			rd[i] = cellVal;
		}
		return hasValue ? rd : null;
	}
	
	private String readCellTextAsString(Cell cell) {
		String cellVal = "";
		if (cell == null)
			return cellVal;

		switch (cell.getCellType()) {
		case Cell.CELL_TYPE_NUMERIC:
			// Date-formatted numbers become yyyy-MM-dd text.
			if (DateUtil.isCellDateFormatted(cell)) {
				Date xlsDate = cell.getDateCellValue();
				SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
				cellVal = formater.format(xlsDate);
			} else {
				double val = cell.getNumericCellValue();
				// Other numbers are cut toward zero: 3.7 gives "3" and -2.5 gives "-2". Values
				// beyond int's range stop at Integer.MAX_VALUE or MIN_VALUE.
				Integer intVal = new Double(val).intValue();
				cellVal = String.valueOf(intVal);
			}
			break;
		case Cell.CELL_TYPE_FORMULA:
			try {
				// getStringCellValue works only when the cached result is a string; for other
				// results it throws IllegalStateException, which is handled below.
				cellVal = String.valueOf(cell.getStringCellValue());
			} catch (IllegalStateException e) {
				// A numeric formula result keeps Double's text form, e.g. "3.0", unlike plain
				// numbers; a boolean one reads true or false, an error one its text, e.g. #DIV/0!.
				if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_BOOLEAN) {
					cellVal = String.valueOf(cell.getBooleanCellValue());
				} else if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_ERROR) {
					cellVal = FormulaError.forInt(cell.getErrorCellValue()).getString();
				} else {
					cellVal = String.valueOf(cell.getNumericCellValue());
				}
			}
			break;
		case Cell.CELL_TYPE_BOOLEAN:
			cellVal = String.valueOf(cell.getBooleanCellValue());
			break;
		default:
			// Strings, blanks and other types are read as text by switching the cell to string
			// type; this changes only the in-memory workbook.
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cellVal = cell.getStringCellValue();
			break;
		}
		return cellVal;
	}

	public String getFilePathname() {
		return filePathname;
	}

	public void setFilePathname(String filePathname) {
		this.filePathname = filePathname;
	}

	public int getSheetIndex() {
		return sheetIndex;
	}

	public void setSheetIndex(int sheetIndex) {
		this.sheetIndex = sheetIndex;
	}

}
