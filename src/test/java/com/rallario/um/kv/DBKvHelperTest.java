/*
 * Exercises the database-backed key-value helper from the Spring test context. Groups are added,
 * filled with entries, updated, listed and deleted, and unknown or duplicate group ids must raise
 * DataOperationException. Every write goes through the shared context bean. Every read goes
 * through freshHelper, so no check can pass on state kept only by the writing instance.
 */
package com.rallario.um.kv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rallario.TestContext;
import com.rallario.um.exception.DataOperationException;
import com.rallario.um.kv.dao.DBKvHelperDao;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class DBKvHelperTest {

	/**
	 * Always returns the same context bean, so writes made in one call are seen by the next.
	 */
	static IKvHelper helper() {
		return (IKvHelper) TestContext.get().getBean("dbKvHelper");
	}

	/** A helper of its own over the same DAO, so that what it reads comes from the database. */
	static IKvHelper freshHelper() {
		DBKvHelper fresh = new DBKvHelper();
		fresh.setDbKvHelperDao(((DBKvHelper) helper()).getDbKvHelperDao());
		return fresh;
	}

	static KvEntity kv(String key, String value) {
		KvEntity kv = new KvEntity();
		kv.setKey(key);
		kv.setValue(value);
		return kv;
	}

	@Test
	public void groupsAndEntriesAreStoredAndReadBack() throws Exception {
		KvEntityGroup group = new KvEntityGroup();
		group.setId("color");
		group.setName("Colors");
		group.setDesc("paint");
		helper().addKvEntityGroup(group);
		try {
			helper().addKvEntityGroup(group);
			fail("a second group with the same id");
		} catch (DataOperationException expected) {
		}
		KvEntity red = kv("r", "red");
		Map<String, String> addins = new LinkedHashMap<String, String>();
		addins.put("hex", "#f00");
		addins.put("rgb", "255,0,0");
		red.setAddins(addins);
		helper().addKvEntity("color", red);
		helper().addKvEntity("color", kv("g", "green"));

		KvEntityGroup read = freshHelper().getKvEntityGroup("color");
		assertEquals("Colors", read.getName());
		assertEquals("paint", read.getDesc());
		assertEquals("red", read.getKvEntity("r").getValue());
		// Addins are stored by position, not by key: hex comes back as bak_value_1 and rgb as
		// bak_value_2, which is why the map keeps insertion order.
		assertEquals("#f00", read.getKvEntity("r").getAddins().get("bak_value_1"));
		assertEquals("255,0,0", read.getKvEntity("r").getAddins().get("bak_value_2"));
		assertEquals(2, read.getKvEntities().size());
		assertTrue(freshHelper().hasKvId("color"));

		// After these three changes the group holds only g, which the listing check below relies
		// on.
		helper().updateKvEntity("color", kv("g", "lime"));
		group.setName("Paints");
		helper().updateKvEntityGroup(group);
		helper().deleteKvEntity("color", "r");
		read = freshHelper().getKvEntityGroup("color");
		assertEquals("Paints", read.getName());
		assertEquals("lime", read.getKvEntity("g").getValue());
		assertNull(read.getKvEntity("r"));
		boolean listed = false;
		for (KvEntityGroup g : freshHelper().getAllKvEntityGroup()) {
			// Other groups may already be in the database, so the loop only looks for color with
			// its one remaining entry.
			listed |= g.getId().equals("color") && g.getKvEntities().size() == 1;
		}
		assertTrue(listed);

		helper().deleteKvEntityGroup("color");
		assertFalse(freshHelper().hasKvId("color"));
		assertNull(freshHelper().getKvEntityGroup("color"));
		DBKvHelperDao dao = ((DBKvHelper) helper()).getDbKvHelperDao();
		// Deleting the group must also remove its entries, checked straight through the DAO rather
		// than the helper.
		assertTrue(dao.getEntityByGroupId("color").isEmpty());
	}

	@Test
	public void aGroupIsStoredWithItsEntries() throws Exception {
		KvEntityGroup group = new KvEntityGroup();
		group.setId("shape");
		// The entry is put on the group before the group is stored, so adding a group must store
		// the entries it carries.
		group.saveOrUpdateKvEntity(kv("c", "circle"));
		helper().addKvEntityGroup(group);
		assertEquals("circle", freshHelper().getKvEntityGroup("shape").getKvEntity("c").getValue());
		helper().deleteKvEntityGroup("shape");
	}

	@Test
	public void aMissingGroupIsRefused() {
		try {
			helper().addKvEntity("nosuchgroup", kv("k", "v"));
			fail("no such group");
		} catch (DataOperationException expected) {
		}
		try {
			helper().deleteKvEntityGroup("nosuchgroup");
			fail("no such group");
		} catch (DataOperationException expected) {
		}
	}
}
