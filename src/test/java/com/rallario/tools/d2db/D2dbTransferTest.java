/*
 * Runs the spec-driven transfer end to end against one in-memory H2 database. Each test writes
 * data files and an XML spec under target/d2db, gives a spec helper and a reader to a
 * D2dbTransfer, and calls saveToDb. It then checks the returned count and the rows read back
 * through BaseSqlExecutor. The tables are created once and shared, so the excel test clears SHEET
 * first and the empty-file test compares MARKS counts before and after.
 */
package com.rallario.tools.d2db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.rallario.tools.d2db.txt2db.TxtFileReader;
import com.rallario.tools.d2db.txt2db.TxtSpecHelper;
import com.rallario.tools.d2db.txt2db.processor.IPreLineProcessor;
import com.rallario.tools.d2db.xls2db.XLSSpecHelper;
import com.rallario.tools.d2db.xls2db.XlsFileReader;
import com.rallario.um.exception.DataOperationException;
import com.rallario.um.udq.db.base.BaseSqlExecutor;
import com.rallario.um.udq.db.base.DBConnectionProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

public class D2dbTransferTest {
	/**
	 * Every spec's datasource uses this same URL, so the transfer and the helpers here reach one
	 * database. DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection
	 * closes.
	 */
	static final String URL = "jdbc:h2:mem:d2db;DB_CLOSE_DELAY=-1";
	static final File DIR = new File("target/d2db");
	static DBConnectionProvider db;

	/** Upper-cases the name column of every row but the header. */
	public static class UpperCaseNames implements IMachineAndProcess<Object[][]> {
		public Object[][] machineAndProcess(Object[][] rows) {
			for (int i = 1; i < rows.length; i++) {
				// Column 1 is upper-cased in place, and row 0 is skipped as the header.
				rows[i][1] = ((String) rows[i][1]).toUpperCase();
			}
			return rows;
		}
	}

	@BeforeClass
	public static void createTables() throws Exception {
		DIR.mkdirs();
		BasicDataSource ds = new BasicDataSource();
		ds.setDriverClassName("org.h2.Driver");
		ds.setUrl(URL);
		ds.setUsername("sa");
		db = new DBConnectionProvider();
		db.setDataSource(ds);
		BaseSqlExecutor sql = new BaseSqlExecutor();
		// PEOPLE has NOTE and CREATED beyond the file's fields, so the post SQL and the insfunc
		// column have somewhere to write.
		sql.executeUpdate(db, "create table PEOPLE (SEQ INT, NAME VARCHAR(32), AGE INT, CITY VARCHAR(32), CODE VARCHAR(8), CREATED TIMESTAMP, NOTE VARCHAR(16))");
		sql.executeUpdate(db, "create table PETS (SEQ INT, NAME VARCHAR(32), TAG VARCHAR(8))");
		sql.executeUpdate(db, "create table SHEET (NAME VARCHAR(32), QTY INT, DAY_ON VARCHAR(10), PHONE BIGINT, PRICE DOUBLE)");
		// MARKS receives the pre SQL's row, so counting its rows shows whether the pre SQL ran.
		sql.executeUpdate(db, "create table MARKS (NOTE VARCHAR(32))");
	}

	/**
	 * Row 0 of the result holds the column labels, so a single value such as a count sits at
	 * [1][0].
	 */
	static String[][] rows(String select) {
		return new BaseSqlExecutor().executeQuery(db, select).getData();
	}

	/**
	 * DIR must already exist, which createTables ensures. The platform path returned here goes
	 * straight into the resource attributes.
	 */
	static String write(String name, String text) throws Exception {
		File file = new File(DIR, name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file.getPath();
	}

	/**
	 * The pre SQL adds one MARKS row and the post SQL sets NOTE on every PEOPLE row, and the
	 * checks look for both.
	 */
	static String spec(String tables) throws Exception {
		return "<d2db><datasource><driver>org.h2.Driver</driver><url>" + URL
				+ "</url><username>sa</username><password></password></datasource>"
				+ "<presqls><sql>insert into MARKS values('pre')</sql></presqls>"
				+ "<postsqls><sql>update PEOPLE set NOTE='post'</sql></postsqls>" + tables + "</d2db>";
	}

	@Test
	public void textFileRowsAreInsertedByTheSpecRules() throws Exception {
		// Ann's city is empty and meets a default, and Bob's age x1 is not an int. Cid uses
		// semicolons and a lower-case code, Dan has only three fields, and Hal's code is empty
		// after the trailing comma.
		String people = write("people.txt", "name,age,city,code\nAnn,30,,ABC\nBob,x1,Rome,ABC\nCid;41;Oslo;abc\nDan,40,Paris\nEve,25,Lima,XYZ\nHal,22,Kyiv,\n");
		String pets = write("pets.txt", "name\nrex\nfido\n");
		TxtSpecHelper spec = new TxtSpecHelper();
		spec.setResource(write("people.xml", spec(
				"<file name=\"people\" tablename=\"PEOPLE\" headerrowindex=\"0\" startcolindex=\"0\" startrowindex=\"1\" resource=\"" + people + "\">"
				+ "<column name=\"seq\" sqlname=\"SEQ\" sqltype=\"increment\" startwith=\"100\"/>"
				+ "<column name=\"name\" sqlname=\"NAME\" sqltype=\"string\" index=\"0\"/>"
				+ "<column name=\"age\" sqlname=\"AGE\" sqltype=\"int\" index=\"1\"/>"
				+ "<column name=\"city\" sqlname=\"CITY\" sqltype=\"string\" index=\"2\" default=\"Unknown\"/>"
				+ "<column name=\"code\" sqlname=\"CODE\" sqltype=\"string\" index=\"3\" nillable=\"false\" vvalidateregex=\"[A-Z]{3}\"/>"
				+ "<column name=\"created\" sqlname=\"CREATED\" sqltype=\"string\" insfunc=\"CURRENT_TIMESTAMP\"/>"
				+ "</file>"
				+ "<file name=\"pets\" tablename=\"PETS\" headerrowindex=\"0\" startcolindex=\"0\" startrowindex=\"1\" mpclass=\""
				+ UpperCaseNames.class.getName() + "\" resource=\"" + pets + "\">"
				+ "<column name=\"seq\" sqlname=\"SEQ\" sqltype=\"increment\" index=\"9\"/>"
				+ "<column name=\"name\" sqlname=\"NAME\" sqltype=\"string\" index=\"0\"/>"
				+ "<column name=\"tag\" sqlname=\"TAG\" sqltype=\"string\" index=\"1\" vvalidateregex=\"[a-z]+\"/>"
				+ "</file>")));
		TxtFileReader reader = new TxtFileReader();
		// Turns Cid's semicolons into commas, so the expected rows include Cid with age 41.
		reader.setPreLineProcessor(new IPreLineProcessor() {
			public String process(String line) {
				return line.replace(';', ',');
			}
		});
		D2dbTransfer transfer = new D2dbTransfer();
		transfer.setSpecHelper(spec);
		transfer.setDataReader(reader);

		// Six rows in all: four people and two pets. Bob and Dan are the people missing from the
		// expected rows.
		assertEquals(6, transfer.saveToDb());
		// SEQ starts at startwith 100, and the gaps at 101 and 103 fall where Bob and Dan were.
		// Cid's lower-case code and Hal's empty one both come back as empty strings, and the
		// default fills Ann's city.
		assertArrayEquals(new String[][] { { "SEQ", "NAME", "AGE", "CITY", "CODE", "NOTE" },
				{ "100", "Ann", "30", "Unknown", "ABC", "post" },
				{ "102", "Cid", "41", "Oslo", "", "post" },
				{ "104", "Eve", "25", "Lima", "XYZ", "post" },
				{ "105", "Hal", "22", "Kyiv", "", "post" } },
				rows("select SEQ, NAME, AGE, CITY, CODE, NOTE from PEOPLE order by SEQ"));
		// Every PEOPLE row gets CREATED from the insfunc column, though the file has no such
		// field.
		assertEquals("0", rows("select count(*) from PEOPLE where CREATED is null")[1][0]);
		// PETS gives no startwith, and its SEQ values are 1 and 2. The names come back upper-cased
		// by UpperCaseNames.
		assertArrayEquals(new String[][] { { "SEQ", "NAME" }, { "1", "REX" }, { "2", "FIDO" } },
				rows("select SEQ, NAME from PETS order by SEQ"));
		// Exactly one MARKS row means the pre SQL ran once for the whole spec, not once per file.
		assertEquals("1", rows("select count(*) from MARKS")[1][0]);
	}

	@Test
	public void noDataRowsInsertsNothingAndRunsNoPreSql() throws Exception {
		// The file holds only a header line, so there are no data rows.
		String empty = write("empty.txt", "name\n");
		TxtSpecHelper spec = new TxtSpecHelper();
		spec.setResource(write("empty.xml", spec(
				"<file name=\"marks\" tablename=\"MARKS\" headerrowindex=\"0\" startcolindex=\"0\" startrowindex=\"1\" resource=\"" + empty + "\">"
				+ "<column name=\"note\" sqlname=\"NOTE\" sqltype=\"string\" index=\"0\"/></file>")));
		D2dbTransfer transfer = new D2dbTransfer();
		transfer.setSpecHelper(spec);
		transfer.setDataReader(new TxtFileReader());
		transfer.setConnProvider(db);
		// The count is read first because other tests may already have written to MARKS.
		String before = rows("select count(*) from MARKS")[1][0];
		// Zero rows saved, together with the unchanged MARKS count, shows that the pre SQL was
		// skipped.
		assertEquals(0, transfer.saveToDb());
		assertEquals(before, rows("select count(*) from MARKS")[1][0]);
	}

	/**
	 * Builds the same workbook in either format: sheet 0 is a decoy, sheet 1 holds the stock rows,
	 * and sheet 2 is empty.
	 */
	static String workbook(Workbook wb, String name) throws Exception {
		wb.createSheet("ignored").createRow(0).createCell(0).setCellValue("not this sheet");
		Sheet sheet = wb.createSheet("stock");
		String[] header = { "name", "qty", "day", "phone", "price" };
		Row row = sheet.createRow(0);
		for (int i = 0; i < header.length; i++) {
			row.createCell(i).setCellValue(header[i]);
		}
		CellStyle dateStyle = wb.createCellStyle();
		dateStyle.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
		row = sheet.createRow(1);
		row.createCell(0).setCellValue("bolt");
		row.createCell(1).setCellValue(30);
		// This is a real date cell with a date format, and the check expects DAY_ON as formatted
		// text, not a number.
		row.createCell(2).setCellValue(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05"));
		row.getCell(2).setCellStyle(dateStyle);
		// Excel stores this as a double, and the check expects it back as the whole number, not in
		// exponent form.
		row.createCell(3).setCellValue(13800138000L);
		row.createCell(4).setCellValue(12.5);
		// This row's only cell is empty, and the expected rows leave it out.
		sheet.createRow(2).createCell(0).setCellValue("");
		// nut has only a name and a price, so QTY and PHONE take their defaults of 0 and DAY_ON
		// comes back empty.
		row = sheet.createRow(3);
		row.createCell(0).setCellValue("nut");
		row.createCell(4).setCellValue(0.25);
		// The empty sheet backs the spec's second table and adds no rows.
		wb.createSheet("blank");
		File file = new File(DIR, name);
		OutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
		return file.getPath();
	}

	@Test
	public void excelSheetRowsAreInsertedForXlsAndXlsx() throws Exception {
		for (String path : new String[] { workbook(new HSSFWorkbook(), "stock.xls"), workbook(new XSSFWorkbook(), "stock.xlsx") }) {
			// Clears SHEET so the second pass does not see the first pass's rows.
			new BaseSqlExecutor().executeUpdate(db, "delete from SHEET");
			XLSSpecHelper spec = new XLSSpecHelper();
			// sheetindex 1 selects stock, not the decoy at index 0.
			spec.setResource(write("stock.xml", "<d2db><datasource><driver>org.h2.Driver</driver><url>" + URL
					+ "</url><username>sa</username><password></password></datasource><xls>"
					+ "<sheet name=\"stock\" tablename=\"SHEET\" sheetindex=\"1\" headerrowindex=\"0\" startcolindex=\"0\" startrowindex=\"1\">"
					+ "<column name=\"name\" sqlname=\"NAME\" sqltype=\"string\" index=\"0\"/>"
					+ "<column name=\"qty\" sqlname=\"QTY\" sqltype=\"int\" index=\"1\" default=\"0\"/>"
					+ "<column name=\"day\" sqlname=\"DAY_ON\" sqltype=\"string\" index=\"2\" vvalidateregex=\"[0-9-]{10}\"/>"
					+ "<column name=\"phone\" sqlname=\"PHONE\" sqltype=\"long\" index=\"3\" default=\"0\"/>"
					+ "<column name=\"price\" sqlname=\"PRICE\" sqltype=\"double\" index=\"4\"/>"
					+ "</sheet><sheet name=\"blank\" tablename=\"MARKS\" sheetindex=\"2\" headerrowindex=\"0\" startcolindex=\"0\" startrowindex=\"1\">"
					+ "<column name=\"note\" sqlname=\"NOTE\" sqltype=\"string\" index=\"0\"/></sheet></xls></d2db>"));
			XlsFileReader reader = new XlsFileReader();
			reader.setResource(path);
			D2dbTransfer transfer = new D2dbTransfer();
			transfer.setSpecHelper(spec);
			transfer.setDataReader(reader);
			// The path is the failure message, so a failing pass names its format.
			assertEquals(path, 2, transfer.saveToDb());
			assertArrayEquals(path, new String[][] { { "NAME", "QTY", "DAY_ON", "PHONE", "PRICE" },
					{ "bolt", "30", "2024-03-05", "13800138000", "12.5" }, { "nut", "0", "", "0", "0.25" } },
					rows("select NAME, QTY, DAY_ON, PHONE, PRICE from SHEET order by NAME"));
		}
	}

	@Test
	public void excelWithoutAWorkbookPathIsRefused() {
		D2dbTransfer transfer = new D2dbTransfer();
		transfer.setSpecHelper(new XLSSpecHelper());
		// The reader gets no resource, so no workbook path is known.
		transfer.setDataReader(new XlsFileReader());
		try {
			transfer.saveToDb();
			fail("no workbook path");
		} catch (DataOperationException expected) {
		}
	}
}
