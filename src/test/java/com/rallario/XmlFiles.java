/*
 * Writes text as UTF-8 under target/xml, creating the folders, and returns the path with forward
 * slashes on any platform.
 */
package com.rallario;

import java.io.File;
import java.nio.file.Files;

/**
 * Files that a test makes under target/xml.
 */
public class XmlFiles {

	public static String write(String name, String text) throws Exception {
		File file = new File("target/xml/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file.getPath().replace(File.separatorChar, '/');
	}
}
