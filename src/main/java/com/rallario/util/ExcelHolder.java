/*
 * Creates or edits Excel workbooks with Apache POI. The caller sets the mode, file path, sheet
 * name and header or data arrays, then calls write. write has open either create a new workbook or
 * read the existing file and pick the target sheet, then fills that sheet through fillExcelSheet
 * and saves it to the same path. addColumn also starts with open, then shifts the sheet's cells
 * right to insert a column. workbook and sheet are set only by open, so every other step depends
 * on open running first.
 */
package com.rallario.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * <p>
 * 创建|修改EXCEL文档助手类 
 * </p>
 */
public class ExcelHolder {
	
	public static final String HSSF = "xls"; // Excel2003及以下版本
	public static final String XSSF = "xlsx"; // Excel2007版本
	
	public static final int MODE_NEW_FILE = 0; // 创建新文件
	public static final int MODE_NEW_SHEET = 1; // 为现存的文件创建新的sheet页
	public static final int MODE_APPEND_SHEET = 2; // 为现存的文件修改sheet页
	
	/**
	 * A data cell equal to this is created but left empty.
	 */
	public static final String NULL_VALUE = "$NIL#"; // 空值占位符
	/**
	 * Data starting with this prefix is written as a formula with the prefix removed; for example
	 * "$FM#SUM(A1:A3)" becomes SUM(A1:A3).
	 */
	public static final String FORMULA_PREFIX = "$FM#"; // 公式标识符
	
	/**
	 * Only the exact value HSSF gives an .xls workbook; any other value gives .xlsx. It is used
	 * when creating a file, or when the file to edit does not exist.
	 */
	private String defaultSf = XSSF;
	/**
	 * Index of the first sheetData row that is written; the default 1 skips sheetData[0].
	 */
	private int dataRowIndex = 1;
	
	private Workbook workbook;
	private Sheet sheet;
	
	private String[] sheetHeader;
	private String[][] sheetData;
	
	private int mode = MODE_NEW_FILE;
	private String sheetName;
	private String fullFilePathname;
	
	public void addColumn(int column, String[] data) throws Exception {
		open();
		
		shiftColumn(column, data);
		
		// Write to temporary file
		String tmpFile = "tmp_eh_" + UUIDUtils.generateUUID(4) + ".xls";
		saveToFile(tmpFile);
		
		// Copy temporary file to target file
		RawDataHelper.copy(tmpFile, fullFilePathname);
		
		// Delete temporary file
		new File(tmpFile).delete();
	}
	
	/**
	 * Moves cells right by one, starting at the 1-based position column. Each row is walked from
	 * its last cell downward, so every cell is copied before it is overwritten. The freed cell at
	 * index column-1 then takes data[i] for row i, or "" when data is null or shorter than the row
	 * count. For example, column 2 on row [A,B,C] gives [A,data[i],B,C].
	 */
	private void shiftColumn(int column, String[] data) {
		int lastRowNum = sheet.getLastRowNum();
		boolean hasData = data != null;
		for (int i=0; i<=lastRowNum; i++) {
			Row row = sheet.getRow(i);
			int lastCol = row.getLastCellNum();
			for (int n=lastCol; n>column-1; n--) {
				Cell sourceCell = row.getCell(n-1);
				Cell targetCell = row.createCell(n);
				copyCell(workbook, sourceCell, targetCell, true);
				if (hasData) {
					if (n == column) {
						if (data.length > i) {
							sourceCell.setCellValue(data[i]);
						} else {
							sourceCell.setCellValue("");
						}
					}
				} else {
					sourceCell.setCellValue("");
				}
			}
		}
	}
	
	/**
	 * 生成Excel文件
	 * 
	 * @throws Exception
	 */
	public void write() throws Exception {
		// With an unknown mode, open returns false and write does nothing, without an error.
		if (!open()) {
			return;
		}
		
		fillExcelSheet();
		
		saveToFile(fullFilePathname);
	}
	
	/**
	 * Open file or create a new excel file
	 * 
	 * @throws IOException 
	 * @throws InvalidFormatException 
	 */
	private boolean open() throws InvalidFormatException, IOException {
		if (mode == MODE_NEW_FILE) { // Create a new excel file
			if (HSSF.equals(defaultSf)) {
				workbook = new HSSFWorkbook();
			} else {
				workbook = new XSSFWorkbook();
			}
			// A new workbook gets one sheet, index 0, named sheetName.
			sheet = workbook.createSheet();
			workbook.setSheetName(0, sheetName);
		} else if (mode == MODE_NEW_SHEET || mode == MODE_APPEND_SHEET){ // Open exists file, and add or modify a sheet
			
			try {
				// The format follows the file's content, so defaultSf only matters when the file
				// is missing.
				// The workbook is read whole into memory, so the stream is closed at once.
				FileInputStream in = new FileInputStream(fullFilePathname);
				try {
					workbook = WorkbookFactory.create(in);
				} finally {
					in.close();
				}
			} catch (FileNotFoundException e) {
				if (HSSF.equals(defaultSf)) {
					workbook = new HSSFWorkbook();
				} else {
					workbook = new XSSFWorkbook();
				}
			}
			
			if (mode == MODE_NEW_SHEET) {
				// The sheet is created under a placeholder name and renamed once a free name is
				// known. When sheetName is taken, two UUID characters are appended to it.
				sheet = workbook.createSheet("data#$%");
				Sheet s = workbook.getSheet(sheetName);
				String sName = sheetName;
				if (s != null) {
					sName = sheetName + UUIDUtils.generateUUID(2);
				}
				workbook.setSheetName(workbook.getSheetIndex("data#$%"), sName);
			} else if (mode == MODE_APPEND_SHEET) {
				// A blank sheetName selects the first sheet; a name not found in the workbook
				// leaves sheet null.
				if (!ToolKit.isNullOrBlank(sheetName)) {
					sheet = workbook.getSheet(sheetName);
				} else {
					sheet = workbook.getSheetAt(0);
				}
			}
		} else {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 填充表格数据
	 */
	private void fillExcelSheet() {
		// At least one of the header or the data must be set.
		if (sheetHeader == null && sheetData == null) {
			throw new IllegalArgumentException("Hasn't set any Excel data!");
		}
		
		int rowno = 0;
		Row row = null;
		Cell cell = null;
		
		// Set excel sheet header
		if (sheetHeader != null) {
			// The header always goes to row 0, and each header cell gets a new bold, centred,
			// bordered style.
			row = sheet.createRow(rowno);
			cell = null;
			for (int i=0; i<sheetHeader.length; i++) {
				cell = row.createCell(i);
				cell = setDefaultCellStyle(cell);
				cell.setCellValue(sheetHeader[i]);
			}
		}
		
		// Set excel sheet data
		if (sheetData != null) {
			cell = null;
			// Read after the header row is made, so the data follows the header as well as any
			// rows already in the sheet.
			int startn = sheet.getLastRowNum();
			for (int i=dataRowIndex; i<sheetData.length; i++) {
				// Rows follow the last row: after only a header (last row 0) with dataRowIndex 1,
				// sheetData[1] goes to row 1.
				row = sheet.createRow(startn+1+i-dataRowIndex);
				for (int j=0; j<sheetData[i].length; j++) {
					cell = row.createCell(j);
					if (NULL_VALUE.equals(sheetData[i][j])) {
						// The cell is still created, so the columns after it keep their positions.
						continue;
					}
					if (sheetData[i][j] != null && sheetData[i][j].startsWith(FORMULA_PREFIX)) {
						// Only the first occurrence of the prefix is removed; the backslash
						// escapes the $ for the regex.
						cell.setCellFormula(sheetData[i][j].replaceFirst("\\" + FORMULA_PREFIX, ""));
					} else {
						cell.setCellType(Cell.CELL_TYPE_STRING);
						cell.setCellValue(sheetData[i][j]);
					}
				}
			}
		}
	}
	
	/**
	 * Save to file
	 * 
	 * @param sheetFile
	 * @throws IOException
	 */
	private void saveToFile(String sheetFile) throws IOException {
		FileOutputStream out = null;
		try {
			// Overwrites sheetFile, and the stream is closed even when writing fails.
			out = new FileOutputStream(sheetFile);
			workbook.write(out);
		} catch (IOException e) {
			throw e;
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * 设置单元格默认样式
	 * 
	 * @param cell
	 * @return
	 */
	private Cell setDefaultCellStyle(Cell cell) {
		// Each call adds a new style and font to the workbook. Font height is in twentieths of a
		// point, so 200 is 10 pt.
		CellStyle style = workbook.createCellStyle();
		style.setAlignment(CellStyle.ALIGN_CENTER);
		style.setFillForegroundColor(IndexedColors.LAVENDER.getIndex());
		style.setFillPattern(CellStyle.SOLID_FOREGROUND);
		Font font = workbook.createFont();
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);
		font.setFontHeight((short)200);
		font.setColor(Font.COLOR_NORMAL);
		style.setFont(font);
		style.setWrapText(true);
		style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style.setBorderBottom(CellStyle.BORDER_THIN);
		style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderLeft(CellStyle.BORDER_THIN);
		style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderRight(CellStyle.BORDER_THIN);
		style.setRightBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderTop(CellStyle.BORDER_THIN);
		style.setTopBorderColor(IndexedColors.BLACK.getIndex());
		cell.setCellStyle(style);
		return cell;
	}
	
	/**
	 * 拷贝单元格(样式|批注|类型，可选拷贝值)
	 * 
	 * @param wb
	 * @param srcCell
	 * @param dstCell
	 * @param copyVal
	 */
	private void copyCell(Workbook wb, Cell srcCell, Cell dstCell, boolean copyVal) {
		
		// The style object is shared rather than rebuilt, which works because source and target
		// are both in this.workbook.
		dstCell.setCellStyle(srcCell.getCellStyle());
		
		if (srcCell.getCellComment() != null) {
			dstCell.setCellComment(srcCell.getCellComment());
		}
		
		int srcCellType = srcCell.getCellType();
		dstCell.setCellType(srcCellType);

		if (copyVal) {
			if (srcCellType == Cell.CELL_TYPE_NUMERIC) {
				// Date-formatted numbers are copied as Date values, other numbers as doubles.
				if (DateUtil.isCellDateFormatted(srcCell)) {
					dstCell.setCellValue(srcCell.getDateCellValue());
				} else {
					dstCell.setCellValue(srcCell.getNumericCellValue());
				}
			} else if (srcCellType == Cell.CELL_TYPE_STRING) {
				dstCell.setCellValue(srcCell.getRichStringCellValue());
			} else if (srcCellType == Cell.CELL_TYPE_BLANK){
				// nothing
			} else if (srcCellType == Cell.CELL_TYPE_BOOLEAN) {
				dstCell.setCellValue(srcCell.getBooleanCellValue());
			} else if (srcCellType == Cell.CELL_TYPE_ERROR) {
				dstCell.setCellErrorValue(srcCell.getErrorCellValue());
			} else if (srcCellType == Cell.CELL_TYPE_FORMULA) {
				dstCell.setCellFormula(srcCell.getCellFormula());
			}
		}
	}
	
	/**
	 * 拷贝CellStyle(字体|边框|背景色|对齐方式)
	 * 
	 * @param srcStyle
	 * @param dstStyle
	 */
	private void copyCellStyle(CellStyle srcStyle, CellStyle dstStyle) {
		// Copies each style setting. The font is looked up by index in this.workbook, so the
		// source style must belong to that workbook.
		dstStyle.setAlignment(srcStyle.getAlignment());
		//边框和边框颜色
		dstStyle.setBorderBottom(srcStyle.getBorderBottom());
		dstStyle.setBorderLeft(srcStyle.getBorderLeft());
		dstStyle.setBorderRight(srcStyle.getBorderRight());
		dstStyle.setBorderTop(srcStyle.getBorderTop());
		dstStyle.setTopBorderColor(srcStyle.getTopBorderColor());
		dstStyle.setBottomBorderColor(srcStyle.getBottomBorderColor());
		dstStyle.setRightBorderColor(srcStyle.getRightBorderColor());
		dstStyle.setLeftBorderColor(srcStyle.getLeftBorderColor());
		//背景和前景
		dstStyle.setFillBackgroundColor(srcStyle.getFillBackgroundColor());
		dstStyle.setFillForegroundColor(srcStyle.getFillForegroundColor());
		dstStyle.setDataFormat(srcStyle.getDataFormat());
		dstStyle.setFillPattern(srcStyle.getFillPattern());
		dstStyle.setHidden(srcStyle.getHidden());
		dstStyle.setIndention(srcStyle.getIndention());
		dstStyle.setLocked(srcStyle.getLocked());
		dstStyle.setRotation(srcStyle.getRotation());
		dstStyle.setVerticalAlignment(srcStyle.getVerticalAlignment());
		dstStyle.setWrapText(srcStyle.getWrapText());
		dstStyle.setFont(workbook.getFontAt(srcStyle.getFontIndex()));
	}
	
	public String[] getSheetHeader() {
		return sheetHeader;
	}

	public void setSheetHeader(String[] sheetHeader) {
		this.sheetHeader = sheetHeader;
	}

	public String[][] getSheetData() {
		return sheetData;
	}

	public void setSheetData(String[][] sheetData) {
		this.sheetData = sheetData;
	}

	public Workbook getWorkbook() {
		return workbook;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public String getFullFilePathname() {
		return fullFilePathname;
	}

	public void setFullFilePathname(String fullFilePathname) {
		this.fullFilePathname = fullFilePathname;
	}

	public int getDataRowIndex() {
		return dataRowIndex;
	}

	public void setDataRowIndex(int dataRowIndex) {
		this.dataRowIndex = dataRowIndex;
	}
	
	public String getDefaultSf() {
		return defaultSf;
	}

	public void setDefaultSf(String defaultSf) {
		this.defaultSf = defaultSf;
	}
	
}
