/*
 * Runs TestDriver.main with System.out captured, restores it even if main throws, and checks that
 * the output carries the results for task ids 123 and 678 with their sizes.
 */
package com.rallario.util.task;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TestDriverTest {

	@Test(timeout = 300000)
	public void mainPrintsTheResultsOfBothTaskIds() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			TestDriver.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text.contains("task_id:123;size:90:"));
		assertTrue(text.contains("task_id:678;size:18:"));
	}
}
