/*
 * Runs a BeanShell script file from a set directory with named variables bound, and checks the
 * value the script's expression yields.
 */
package com.rallario.um.bsh;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class BeanshellExecutorTest {

	@Test
	public void aScriptRunsWithItsVariablesBound() throws Exception {
		new File("target/bsh").mkdirs();
		Files.write(new File("target/bsh/total.bsh").toPath(), "price * qty + \" \" + name;".getBytes("UTF-8"));
		// The directory is set through a throwaway instance, yet the static source call finds the
		// script, so the setting is shared.
		new BeanshellExecutor().setBshFileDir("target/bsh");
		BshVariables variables = new BshVariables();
		variables.set("price", 3);
		variables.set("qty", 4);
		variables.set("name", "bolts");
		// 3 * 4 gives 12, then concatenation with " " and name gives "12 bolts".
		assertEquals("12 bolts", BeanshellExecutor.source("total.bsh", variables));
	}
}
