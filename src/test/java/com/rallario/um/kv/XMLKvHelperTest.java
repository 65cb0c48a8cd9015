/*
 * Exercises the XML-file key-value helpers: XMLKvHelper over one file, and XMLSKVHelper over a
 * master file that imports several. Fixture files come from XmlFiles.write, whose returned path is
 * fed to the helpers. Each change is checked by loading the file again through loaded, so
 * assertions see what reached disk. Unknown or duplicate group ids, and a file that can't be
 * written, must raise DataOperationException.
 */
package com.rallario.um.kv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rallario.XmlFiles;
import com.rallario.um.exception.DataOperationException;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class XMLKvHelperTest {

	static KvEntity kv(String key, String value) {
		KvEntity kv = new KvEntity();
		kv.setKey(key);
		kv.setValue(value);
		return kv;
	}

	/**
	 * Builds a helper on the path and parses it at once, giving a new view of the file as it is on
	 * disk.
	 */
	static XMLKvHelper loaded(String path) throws Exception {
		XMLKvHelper helper = new XMLKvHelper(path);
		helper.load();
		return helper;
	}

	@Test
	public void groupsAndEntriesAreWrittenAndReadBack() throws Exception {
		// An entry's value may be an attribute, as for s, or a nested value element, as for l;
		// both read the same way.
		String path = XmlFiles.write("kv.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kvs>"
				+ "<kvg id=\"size\" name=\"Sizes\"><kv key=\"s\" value=\"small\"/><kv key=\"l\"><value>large</value></kv></kvg></kvs>");
		XMLKvHelper helper = loaded(path);
		assertEquals("large", helper.getKvEntityGroup("size").getKvEntity("l").getValue());

		KvEntityGroup group = new KvEntityGroup();
		group.setId("color");
		group.setName("Colors");
		group.setDesc("paint");
		helper.addKvEntityGroup(group);
		KvEntity red = kv("r", "red");
		Map<String, String> addins = new LinkedHashMap<String, String>();
		addins.put("hex", "#f00");
		addins.put("rgb", "255,0,0");
		red.setAddins(addins);
		helper.addKvEntity("color", red);
		helper.addKvEntity("color", kv("g", "green"));

		KvEntityGroup read = loaded(path).getKvEntityGroup("color");
		assertEquals("Colors", read.getName());
		assertEquals("paint", read.getDesc());
		// Unlike the database store, the file keeps the addins' own keys, so the whole map
		// compares equal.
		assertEquals(addins, read.getKvEntity("r").getAddins());
		assertEquals("green", read.getKvEntity("g").getValue());

		KvEntity lime = kv("g", "lime");
		lime.setAddins(addins);
		// Updating g replaces both its value and its addins.
		helper.updateKvEntity("color", lime);
		group.setName("Paints");
		helper.updateKvEntityGroup(group);
		helper.deleteKvEntity("color", "r");
		read = loaded(path).getKvEntityGroup("color");
		assertEquals("Paints", read.getName());
		assertEquals("lime", read.getKvEntity("g").getValue());
		assertEquals(addins, read.getKvEntity("g").getAddins());
		assertNull(read.getKvEntity("r"));
		// The groups are size, from the fixture, and color.
		assertEquals(2, loaded(path).getAllKvEntityGroup().size());

		helper.deleteKvEntityGroup("color");
		assertFalse(helper.hasKvId("color"));
		assertTrue(helper.hasKvId("size"));
		assertNull(loaded(path).getKvEntityGroup("color"));
	}

	@Test
	public void aGroupComesWithItsEntriesAndRefusedOrUnsavedChangesFail() throws Exception {
		String path = XmlFiles.write("kv-add.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kvs><kvg id=\"size\"/></kvs>");
		XMLKvHelper helper = loaded(path);
		KvEntityGroup group = new KvEntityGroup();
		group.setId("color");
		group.saveOrUpdateKvEntity(kv("r", "red"));
		helper.addKvEntityGroup(group);
		assertEquals("red", loaded(path).getKvEntityGroup("color").getKvEntity("r").getValue());
		// With the id changed to an unknown one, the update must fail; the second pass sets color
		// back, which already exists, so adding must fail.
		group.setId("nosuchgroup");
		for (int i = 0; i < 2; i++) {
			try {
				if (i == 0) {
					helper.updateKvEntityGroup(group);
				} else {
					group.setId("color");
					helper.addKvEntityGroup(group);
				}
				fail("no such group, or a group already there");
			} catch (DataOperationException expected) {
			}
		}
		// Neither refused call may have written anything: only size and color remain.
		assertEquals(2, loaded(path).getAllKvEntityGroup().size());
		new File(path).delete();
		// A directory in the file's place makes the next save fail, which must surface as
		// DataOperationException.
		new File(path).mkdir();
		try {
			helper.addKvEntity("size", kv("s", "small"));
			fail("the file can't be written");
		} catch (DataOperationException expected) {
		}
		// Removing the directory lets a later run write the fixture file again.
		new File(path).delete();
	}

	@Test
	public void severalFilesServeTheirOwnIdsAndNewGroupsGoToTheLast() throws Exception {
		XmlFiles.write("kvs/a.xml", "<kvs><kvg id=\"a\"><kv key=\"1\" value=\"one\"/></kvg></kvs>");
		String last = XmlFiles.write("kvs/b.xml", "<kvs><kvg id=\"b\"><kv key=\"2\" value=\"two\"/></kvg></kvs>");
		// The master names a base directory and imports a.xml and b.xml from it, in that order.
		String master = XmlFiles.write("kvs/kvs.xml",
				"<kvs><basedir value=\"target/xml/kvs/\"><import resource=\"a.xml\"/><import resource=\"b.xml\"/></basedir></kvs>");
		XMLSKVHelper helper = new XMLSKVHelper();
		helper.setResource(master);
		helper.load();
		assertEquals("one", helper.getKvEntityGroup("a").getKvEntity("1").getValue());
		assertEquals("two", helper.getKvEntityGroup("b").getKvEntity("2").getValue());
		KvEntityGroup group = new KvEntityGroup();
		group.setId("c");
		// Group c has no file of its own, so it lands in the last import, b.xml, as the reloads of
		// last confirm.
		helper.addKvEntityGroup(group);
		helper.addKvEntity("c", kv("3", "three"));
		assertTrue(loaded(last).hasKvId("c"));
		assertEquals("three", loaded(last).getKvEntityGroup("c").getKvEntity("3").getValue());
		// The groups are a, b and c.
		assertEquals(3, helper.getAllKvEntityGroup().size());
		assertFalse(helper.hasKvId("d"));
		assertNull(helper.getKvEntityGroup("d"));
	}
}
