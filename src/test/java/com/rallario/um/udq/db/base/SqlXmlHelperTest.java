/*
 * Exercises the XML-file store of SQL definitions: reading, adding, refusing a duplicate id,
 * updating and deleting, each change checked on the same helper and on a new load of the file.
 * Further tests show that with alwaysLatest set an edit of the file is seen without reloading, and
 * that a classpath: resource is written back to its file under target/test-classes.
 */
package com.rallario.um.udq.db.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.rallario.XmlFiles;
import com.rallario.um.exception.DataOperationException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SqlXmlHelperTest {

	static SqlEntity sql(String id, String statement) {
		SqlEntity entity = new SqlEntity();
		entity.setId(id);
		entity.setStatement(statement);
		entity.setRemark("r");
		return entity;
	}

	static SqlXmlHelper loaded(String resource) throws Exception {
		SqlXmlHelper helper = new SqlXmlHelper();
		helper.setResource(resource);
		helper.load();
		return helper;
	}

	@Test
	public void definitionsAreAddedUpdatedAndDeleted() throws Exception {
		String path = XmlFiles.write("sql.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><sqls><sql id=\"a\" remark=\"first\"> select 1 </sql></sqls>");
		SqlXmlHelper helper = loaded(path);
		// The statement is stored with whitespace around it, which comes back trimmed.
		assertEquals("select 1", helper.getSqlEntity("a").getStatement());
		helper.addEntity(sql("b", "select 2"));
		try {
			helper.addEntity(sql("b", "select 3"));
			fail("a duplicate id");
		} catch (DataOperationException e) {
			// The duplicate id appears in the message, which is compared verbatim.
			assertEquals("SQL definition id b already exists.", e.getMessage());
		}
		helper.updateEntity(sql("a", "select 10"));
		assertEquals("select 10", helper.getSqlEntity("a").getStatement());
		assertEquals("select 10", loaded(path).getSqlEntity("a").getStatement());
		assertEquals("select 2", loaded(path).getSqlEntity("b").getStatement());
		helper.deleteEntity(sql("b", null));
		assertNull(helper.getSqlEntity("b"));
		assertNull(loaded(path).getSqlEntity("b"));
		// Only a remains once b is deleted.
		assertEquals(1, loaded(path).getAllEntities().size());
	}

	@Test
	public void alwaysLatestSeesAnEditOfTheFile() throws Exception {
		String path = XmlFiles.write("latest.xml", "<sqls><sql id=\"a\">select 1</sql></sqls>");
		SqlXmlHelper helper = loaded(path);
		helper.setAlwaysLatest(true);
		// The file is rewritten behind the helper, with no load call after it.
		XmlFiles.write("latest.xml", "<sqls><sql id=\"a\">select 2</sql></sqls>");
		assertEquals("select 2", helper.getSqlEntity("a").getStatement());
	}

	@Test
	public void aClasspathResourceIsLoaded() throws Exception {
		Files.write(new File("target/test-classes/cp-sql.xml").toPath(), "<sqls><sql id=\"c\">select 3</sql></sqls>".getBytes("UTF-8"));
		SqlXmlHelper helper = loaded("classpath:cp-sql.xml");
		assertEquals("select 3", helper.getSqlEntity("c").getStatement());
		helper.addEntity(sql("d", "select 4"));
		assertEquals("select 4", loaded("classpath:cp-sql.xml").getSqlEntity("d").getStatement());
		// Nothing may be written to a file of that name in the working directory.
		assertFalse(new File("cp-sql.xml").exists());
	}
}
