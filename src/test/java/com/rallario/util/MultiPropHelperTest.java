/*
 * Loads properties from a comma-separated list of files: a key in a later file overrides the same
 * key from an earlier one, keys found only in the earlier file remain, and a missing file makes
 * load throw DataOperationException.
 */
package com.rallario.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.rallario.XmlFiles;
import com.rallario.um.exception.DataOperationException;

import org.junit.Test;

public class MultiPropHelperTest {

	@Test
	public void theLaterFileWinsAndAMissingFileFails() throws Exception {
		String first = XmlFiles.write("a.properties", "host=a\nport=1\n");
		String second = XmlFiles.write("b.properties", "host=b\n");
		MultiPropHelper helper = new MultiPropHelper();
		helper.setResources(first + "," + second);
		helper.load();
		assertEquals("b", helper.getProperty("host"));
		assertEquals("1", helper.getProperty("port"));
		// Reloading with a list that names a missing file fails instead of skipping that file.
		helper.setResources(first + ",target/xml/none.properties");
		try {
			helper.load();
			fail("a missing file");
		} catch (DataOperationException expected) {
		}
	}
}
