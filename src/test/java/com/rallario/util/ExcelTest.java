/*
 * Round-trips spreadsheets in both HSSF and XSSF formats, writing with ExcelHolder and reading
 * with ExcelLoader, then checks the files with Apache POI directly. The holder's mode decides
 * whether it creates the file, adds a sheet or appends rows to an existing sheet. The expected
 * values show that the first data row of a write is replaced by the header, the NULL_VALUE marker
 * reads back as an empty string, and a formula cell keeps its formula while reading as 0.0. A
 * second test builds a workbook by hand to cover missing rows, cached formula results and an empty
 * sheet.
 */
package com.rallario.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExcelTest {

	/**
	 * Every setting must be made before write, which does the whole job in one call.
	 */
	static void write(String file, String format, int mode, String sheet, String[] header, String[][] data) throws Exception {
		ExcelHolder holder = new ExcelHolder();
		holder.setFullFilePathname(file);
		holder.setDefaultSf(format);
		holder.setMode(mode);
		holder.setSheetName(sheet);
		holder.setSheetHeader(header);
		holder.setSheetData(data);
		holder.write();
	}

	/**
	 * Sheet index is zero based; each call makes a fresh loader.
	 */
	static ExcelLoader loader(String file, int sheet) {
		ExcelLoader loader = new ExcelLoader();
		loader.setFilePathname(file);
		loader.setSheetIndex(sheet);
		return loader;
	}

	@Test
	public void sheetsAreWrittenAppendedAndReadBack() throws Exception {
		new File("target/excel").mkdirs();
		for (String format : new String[] { ExcelHolder.HSSF, ExcelHolder.XSSF }) {
			String file = "target/excel/book." + format;
			// Data row 0 is replaced by the header, so skipped,row never reaches the sheet; $FM#
			// marks the rest of the value as a formula.
			write(file, format, ExcelHolder.MODE_NEW_FILE, "items", new String[] { "name", "qty" },
					new String[][] { { "skipped", "row" }, { "bolt", "2" }, { "nut", ExcelHolder.NULL_VALUE }, { "sum", "$FM#1+2" } });
			// Again the first data row is left empty because the header takes its place.
			write(file, format, ExcelHolder.MODE_NEW_SHEET, "more", new String[] { "x" }, new String[][] { {}, { "y" } });
			// Without a header only rows from index 1 on are written, after the sheet's existing
			// rows.
			write(file, format, ExcelHolder.MODE_APPEND_SHEET, "items", null, new String[][] { {}, { "washer", "9" } });

			// Five rows: header, three items and the appended washer; the formula reads as 0.0 and
			// the null marker as an empty string.
			assertArrayEquals(format, new String[][] { { "name", "qty" }, { "bolt", "2" }, { "nut", "" }, { "sum", "0.0" }, { "washer", "9" } },
					loader(file, 0).load());
			assertArrayEquals(new String[] { "nut", "" }, loader(file, 0).loadRow(2));
			// Column 0 of the second sheet gives its header and its one value.
			assertArrayEquals(new String[] { "x", "y" }, loader(file, 1).loadColumn(0));
			Workbook workbook = WorkbookFactory.create(new File(file));
			assertEquals("1+2", workbook.getSheet("items").getRow(3).getCell(1).getCellFormula());
			assertEquals("more", workbook.getSheetName(1));

			ExcelHolder holder = new ExcelHolder();
			holder.setFullFilePathname(file);
			holder.setMode(ExcelHolder.MODE_APPEND_SHEET);
			holder.setSheetName("items");
			// addColumn changes the file itself; the loads right after see id between name and qty
			// and the value 1 in row 1.
			holder.addColumn(2, new String[] { "id", "1" });
			assertArrayEquals(new String[] { "name", "id", "qty" }, loader(file, 0).loadRow(0));
			assertArrayEquals(new String[] { "bolt", "1", "2" }, loader(file, 0).loadRow(1));
		}
	}

	@Test
	public void sheetsWithoutRowZeroOrCellsAndFormulaResultsAreRead() throws Exception {
		Workbook workbook = new XSSFWorkbook();
		Sheet sheet = workbook.createSheet("late");
		Row row = sheet.createRow(1);
		row.createCell(0).setCellValue("a");
		// Formulas with a boolean result and an error result, read back as text below.
		row.createCell(1).setCellFormula("1=1");
		row.createCell(2).setCellFormula("1/0");
		sheet.createRow(2);
		workbook.createSheet("empty");
		// Evaluation stores the cached results that the loader then returns as true and #DIV/0!.
		workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();
		new File("target/excel").mkdirs();
		OutputStream out = new FileOutputStream("target/excel/late.xlsx");
		workbook.write(out);
		out.close();
		// Only row 1 has cells; the absent row 0 and the empty row 2 are not returned as rows.
		assertArrayEquals(new String[][] { { "a", "true", "#DIV/0!" } }, loader("target/excel/late.xlsx", 0).load());
		// A row without cells comes back as null from loadRow.
		assertNull(loader("target/excel/late.xlsx", 0).loadRow(2));
		assertEquals(0, loader("target/excel/late.xlsx", 1).load().length);
	}
}
