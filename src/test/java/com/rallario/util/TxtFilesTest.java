/*
 * Writes rows to text files with LocalTxtFileDataHolder and CsvWriter and reads them back with
 * LocalTxtFileDataLoader, checking the separator, the encoding, classpath lookup and writes that
 * fail.
 */
package com.rallario.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class TxtFilesTest {

	@Test
	public void rowsAreStoredAndLoadedBack() throws Exception {
		String[][] rows = { { "id", "name" }, { "1", "Ann" }, { "2", "Bob" } };
		// store returns true; the sub directory is not created by the test beforehand.
		assertTrue(new LocalTxtFileDataHolder().store(rows, "target/txt/sub/rows.txt"));
		assertArrayEquals(rows, new LocalTxtFileDataLoader(",").load("target/txt/sub/rows.txt"));
		// CsvWriter ends every line, the last included, with a newline.
		CsvWriter.write("target/txt/rows.csv", rows);
		assertEquals("id,name\n1,Ann\n2,Bob\n", new String(Files.readAllBytes(new File("target/txt/rows.csv").toPath()), "UTF-8"));
		// a device with no room left takes no byte
		assertFalse(new LocalTxtFileDataHolder().store(rows, "/dev/full"));
		// store returns false instead of throwing, for row arrays and plain text alike.
		assertFalse(new LocalTxtFileDataHolder().store("text", "/dev/full"));
	}

	@Test
	public void separatorEncodingAndClasspathAreHonoured() throws Exception {
		new File("target/txt").mkdirs();
		Files.write(new File("target/txt/pipes.txt").toPath(), "a|b|c\nd\n".getBytes("UTF-8"));
		// Without a separator the loader splits on |, and the short line d is padded with empty
		// strings to three columns.
		assertArrayEquals(new String[][] { { "a", "b", "c" }, { "d", "", "" } }, new LocalTxtFileDataLoader().load("target/txt/pipes.txt"));
		// Written into target/test-classes so that classpath:latin.txt can find it.
		Files.write(new File("target/test-classes/latin.txt").toPath(), "caf\u00e9;x\n".getBytes("ISO-8859-1"));
		LocalTxtFileDataLoader loader = new LocalTxtFileDataLoader(";");
		loader.setEncoding("ISO-8859-1");
		assertArrayEquals(new String[][] { { "caf\u00e9", "x" } }, loader.load("classpath:latin.txt"));
		// With true, loadTxt drops the trailing newline while newlines between lines stay, as the
		// next assertion shows.
		assertEquals("caf\u00e9;x", loader.loadTxt("classpath:latin.txt", true));
		assertEquals("a|b|c\nd", new LocalTxtFileDataLoader().loadTxt("target/txt/pipes.txt", true));
	}
}
