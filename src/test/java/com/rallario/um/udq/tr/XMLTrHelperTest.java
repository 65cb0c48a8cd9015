/*
 * Checks that the time region helper writes its changes to the XML file it loaded. Each test
 * writes a file, changes regions through one helper, then loads fresh helpers from the same path
 * to see what reached the file. Ids match without regard to case, deleting an unknown id throws
 * DataOperationException, and a helper loaded through a file URL refuses to save.
 */
package com.rallario.um.udq.tr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rallario.XmlFiles;
import com.rallario.um.exception.DataOperationException;

import java.io.File;

import org.junit.Test;

public class XMLTrHelperTest {

	/**
	 * The description is derived from the id, so night gives night hours, which the reading test
	 * checks.
	 */
	static TimeRegionEntity tr(String id, String min, String max) {
		TimeRegionEntity tr = new TimeRegionEntity();
		tr.setId(id);
		tr.setMinTime(min);
		tr.setMaxTime(max);
		tr.setDesc(id + " hours");
		return tr;
	}

	/**
	 * setResource must come before load; the helper returned holds what the file held at that
	 * moment.
	 */
	static XMLTrHelper loaded(String path) throws Exception {
		XMLTrHelper helper = new XMLTrHelper();
		helper.setResource(path);
		helper.load();
		return helper;
	}

	@Test
	public void timeRegionsAreSavedReadAndDeleted() throws Exception {
		String path = XmlFiles.write("tr.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><trs>"
				+ "<tr id=\"day\" mintime=\"08:00\" maxtime=\"18:00\" desc=\"office\"/></trs>");
		XMLTrHelper helper = loaded(path);
		assertEquals("18:00", helper.getTimeRegionEntity("day").getMaxTime());
		helper.saveOrUpdateTimeRegionEntity(tr("night", "22:00", "06:00"));
		// Saving an existing id replaces that region rather than adding one, so two regions
		// remain.
		helper.saveOrUpdateTimeRegionEntity(tr("day", "09:00", "17:00"));
		XMLTrHelper read = loaded(path);
		assertEquals(2, read.getAllTrEntities().size());
		assertEquals("09:00", read.getTimeRegionEntity("day").getMinTime());
		assertEquals("night hours", read.getTimeRegionEntity("night").getDesc());
		assertTrue(read.hasTimeRegionEntity("night"));
		helper.deleteTimeRegionEntity("night");
		// A fresh load shows the delete reached the file.
		assertFalse(loaded(path).hasTimeRegionEntity("night"));
		try {
			// The id is already gone, so a second delete must throw.
			helper.deleteTimeRegionEntity("night");
			fail("an unknown id");
		} catch (DataOperationException expected) {
		}
	}

	@Test
	public void idsMatchIgnoringCaseAndAnUnwritableFileIsRefused() throws Exception {
		String path = XmlFiles.write("tr-case.xml", "<trs><tr id=\"day\" mintime=\"08:00\" maxtime=\"18:00\"/></trs>");
		XMLTrHelper helper = loaded(path);
		// DAY replaces the stored day region instead of adding a second one.
		helper.saveOrUpdateTimeRegionEntity(tr("DAY", "09:00", "17:00"));
		assertEquals("09:00", loaded(path).getTimeRegionEntity("day").getMinTime());
		// Mixed-case Day deletes it too, leaving the file with no regions.
		helper.deleteTimeRegionEntity("Day");
		assertTrue(loaded(path).getAllTrEntities().isEmpty());
		// read through its URL, which is no path a file can be written to
		try {
			loaded(new File(path).toURI().toString()).saveOrUpdateTimeRegionEntity(tr("night", "22:00", "06:00"));
			fail("the file can't be written");
		} catch (DataOperationException expected) {
		}
	}
}
