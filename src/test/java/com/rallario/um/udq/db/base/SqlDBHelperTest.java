/*
 * Exercises the database-backed store of SQL definitions: a definition is added, read, listed,
 * updated and deleted, with every read made by a fresh helper over the same DAO. A second test
 * stores city.select and runs the city slice through DmlProcessor, showing that a slice's query
 * text can come from this store. An empty statement is refused with a fixed message.
 */
package com.rallario.um.udq.db.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rallario.TestContext;
import com.rallario.um.exception.DataOperationException;
import com.rallario.um.udq.db.DmlProcessor;
import com.rallario.um.udq.db.IDbConnProviderContainer;
import com.rallario.um.udq.def.IQueryDefinitionHelper;
import com.rallario.um.udq.def.Slice;

import org.junit.Test;
import org.springframework.context.ApplicationContext;

public class SqlDBHelperTest {

	static SqlEntity sql(String id, String statement) {
		SqlEntity entity = new SqlEntity();
		entity.setId(id);
		entity.setStatement(statement);
		entity.setRemark("test");
		return entity;
	}

	/** A helper of its own over the same DAO, so that what it reads comes from the database. */
	static ISqlHelper freshHelper(ISqlHelper helper) {
		SqlDBHelper fresh = new SqlDBHelper();
		fresh.setUdqSqlDao(((SqlDBHelper) helper).getUdqSqlDao());
		return fresh;
	}

	@Test
	public void definitionsAreAddedReadUpdatedAndDeleted() throws Exception {
		ISqlHelper helper = (ISqlHelper) TestContext.get().getBean("sqlDbHelper");
		helper.addEntity(sql("count.city", "select count(*) from CITY"));
		assertEquals("select count(*) from CITY", freshHelper(helper).getSqlEntity("count.city").getStatement());
		// A probe with a null statement is found in the list, so list membership does not depend
		// on the statement.
		assertTrue(freshHelper(helper).getAllEntities().contains(sql("count.city", null)));
		helper.updateEntity(sql("count.city", "select count(ID) from CITY"));
		assertEquals("select count(ID) from CITY", freshHelper(helper).getSqlEntity("count.city").getStatement());
		helper.deleteEntity(sql("count.city", null));
		assertNull(freshHelper(helper).getSqlEntity("count.city"));
		try {
			helper.addEntity(sql("no.statement", ""));
			fail("a statement is required");
		} catch (DataOperationException e) {
			assertEquals("The SQL definition id and statement are required.", e.getMessage());
		}
	}

	@Test
	public void sliceSqlFromTheDatabaseAnswersAQuery() throws Exception {
		ApplicationContext ctx = TestContext.get();
		ISqlHelper helper = (ISqlHelper) ctx.getBean("sqlDbHelper");
		helper.addEntity(sql("city.select", "select ID, NAME, PROVINCE, POPULATION, UPDATED from CITY where ID < 3"));
		try {
			DmlProcessor processor = new DmlProcessor();
			processor.setSqlHelper(helper);
			processor.setDbConnProvContainer((IDbConnProviderContainer) ctx.getBean("dbConnProvContainer"));
			IQueryDefinitionHelper qdHelper = (IQueryDefinitionHelper) ctx.getBean("qdHelper");
			// The slice comes from the context's query definitions; its query id, city.select, is
			// resolved through the helper set on the processor above.
			Slice city = qdHelper.getSlice("city");
			// a slice naming this processor class itself is run by it
			city.setDbProcClass(DmlProcessor.class.getName());
			String[][] rows = processor.processQuery(city, null);
			assertEquals(3, rows.length);
			assertEquals("Shenzhen", rows[2][2]);
		} finally {
			// Deleting in finally keeps city.select out of the database even when an assertion
			// fails.
			helper.deleteEntity(sql("city.select", null));
		}
	}
}
