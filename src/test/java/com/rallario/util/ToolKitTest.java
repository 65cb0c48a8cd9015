/*
 * Spot checks for small static helpers: time formatting, number tests, file names, column
 * extraction from header-first rows, id generators, message parameter insertion and file copying.
 */
package com.rallario.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ToolKitTest {

	@Test
	public void formatTimeMillisAppendsTheLocalizedUnit() {
		// Milliseconds become seconds with three decimals, so 12345 gives 12.345s and 999 gives
		// 0.999s.
		assertEquals("12.345s", ToolKit.formatTimeMillis(12345));
		assertEquals("0.999s", ToolKit.formatTimeMillis(999));
	}

	@Test
	public void numbersFilenamesAndExtraction() {
		assertTrue(ToolKit.isInteger("-12"));
		assertFalse(ToolKit.isInteger("1.5"));
		assertTrue(ToolKit.isNumeric("12.5"));
		assertFalse(ToolKit.isNumeric("1a"));
		assertEquals("people", ToolKit.trimPostfixOfFilename("conf/people.xml"));
		String[][] rows = { { "id", "name", "age" }, { "1", "Ann", "" }, { "2", "Bob", "40" } };
		// Columns are taken in the listed order, 1 then 0, skipping the header row; values join
		// with |@| and each row is preceded by $#$.
		assertEquals("$#$Ann|@|1$#$Bob|@|2", ToolKit.extractData(rows, "1, 0"));
		// With the separators given, columns 0 and 2 join with a comma and each row starts with a
		// semicolon; the empty age of row 1 comes out as a space.
		assertEquals(";1, ;2,40", ToolKit.extractData(rows, "0,2", ",", ";"));
	}

	@Test
	public void uuidsHaveTheirLengthAndAlphabet() {
		assertTrue(UUIDUtils.generate32UUID().matches("[0-9a-zA-Z]{32}"));
		assertTrue(UUIDUtils.generateNumberUUID(12).matches("[0-9]{12}"));
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < 200; i++) {
			all.append(UUIDUtils.generate16UUID());
		}
		// Across 200 ids an upper-case Z must appear at least once, so the 16-character form uses
		// upper-case letters.
		assertTrue(all.indexOf("Z") >= 0);
	}

	@Test
	public void messageParametersAreInsertedAsWritten() {
		MessageResourceUtil messages = MessageResourceUtil.getRegisteredMessageResourceUtil("com.rallario.util.exp.messageResources_exp");
		// Backslashes and $ in a parameter are copied literally, not treated as replacement
		// syntax.
		assertEquals("Parameter C:\\temp $1 has no value.", messages.getMessageResource("exp.param.keyValue.null", "C:\\temp $1"));
		// Parameters that look like placeholders stay as written instead of being substituted
		// again.
		assertEquals("The expression has $2 parameters, more than the maximum of {1}.",
				messages.getMessageResource("exp.param.beyond.maxParamNum", "$2", "{1}"));
	}

	@Test
	public void rawDataHelperCopiesAFile() throws Exception {
		new File("target/raw").mkdirs();
		Files.write(new File("target/raw/a.bin").toPath(), new byte[] { 1, 2, 3 });
		RawDataHelper.copy("target/raw/a.bin", "target/raw/b.bin");
		// Index 2 of the copy must hold 3, the last byte written.
		assertEquals(3, Files.readAllBytes(new File("target/raw/b.bin").toPath())[2]);
	}
}
