/*
 * Exercises the plain, UDQ, transactional and paging SQL executors against an in-memory H2
 * database. Before each test a DBCP data source is wrapped in a DBConnectionProvider and ITEM is
 * dropped and recreated, so each test starts with an empty table. DB_CLOSE_DELAY=-1 keeps the
 * named memory database alive between connections. Query results come back in a ResultInfo whose
 * data is a string grid with the column names in row 0.
 */
package com.rallario.um.udq.db.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.rallario.um.udq.db.base.dm.IntDataMeta;
import com.rallario.um.udq.db.base.dm.StringDataMeta;
import com.rallario.um.udq.def.Field;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Before;
import org.junit.Test;

public class SqlExecutorsTest {
	DBConnectionProvider db;
	BaseSqlExecutor sql = new BaseSqlExecutor();

	@Before
	public void createTable() {
		BasicDataSource ds = new BasicDataSource();
		ds.setDriverClassName("org.h2.Driver");
		ds.setUrl("jdbc:h2:mem:executors;DB_CLOSE_DELAY=-1");
		db = new DBConnectionProvider();
		db.setDataSource(ds);
		sql.executeUpdate(db, "drop table if exists ITEM");
		// A DDL statement reports zero affected rows.
		assertEquals(0, sql.executeUpdate(db, "create table ITEM (ID INT, NAME VARCHAR(16))"));
	}

	String count() {
		// Row 0 holds the header N, so the count sits at [1][0].
		return sql.executeQuery(db, "select count(*) as N from ITEM").getData()[1][0];
	}

	@Test
	public void baseExecutorUpdatesBatchesAndQueries() {
		assertEquals(1, sql.executeUpdate(db, "insert into ITEM values (1, 'one')"));
		assertEquals(1, sql.executeUpdate(db, "update ITEM set NAME=? where ID=?", new Object[] { "uno", 1 }));
		// Row 0 holds column names; the 250 data rows get ids 2 to 251 and names n1 to n250.
		String[][] rows = new String[251][];
		rows[0] = new String[] { "ID", "NAME" };
		for (int i = 1; i < rows.length; i++) {
			rows[i] = new String[] { "" + (i + 1), "n" + i };
		}
		// 100 per batch does not divide 250, so the last 50 rows form a short batch that must
		// still be counted.
		sql.setROWS_PER_BATCH(100);
		assertEquals(250, sql.executeUpdate(db, "insert into ITEM values (?, ?)", rows,
				new DataMeta[] { new IntDataMeta(0, false), new StringDataMeta(1, true) }));
		// One row from the first insert plus 250 batched rows gives 251.
		assertEquals("251", count());
		ResultInfo r = sql.executeQuery(db, "select ID, NAME from ITEM where ID < ? order by ID", new Object[] { 3 });
		// Only ids 1 and 2 are below 3, and id 1 carries the updated name uno.
		assertArrayEquals(new String[][] { { "ID", "NAME" }, { "1", "uno" }, { "2", "n1" } }, r.getData());
		assertArrayEquals(r.getData(), sql.execute(db, "select ID, NAME from ITEM where ID < ? order by ID", new Object[] { 3 }).getData());
		// Success is result code 0; deleting every id above 1 leaves a single row.
		assertEquals(0, sql.execute(db, "delete from ITEM where ID > ?", new Object[] { 1 }).getResultCode());
		assertEquals("1", count());
		// A failing statement is reported as result code 1 instead of an exception.
		assertEquals(1, sql.executeQuery(db, "select * from NO_SUCH_TABLE").getResultCode());
	}

	@Test
	public void closingAConnectionOfAPoolDataSourceEndsItsSession() throws Exception {
		// A JdbcDataSource on the same database serves as the pool data source; closing three of
		// its connections must leave the session count, read through the other provider,
		// unchanged.
		JdbcDataSource pool = new JdbcDataSource();
		pool.setURL("jdbc:h2:mem:executors;DB_CLOSE_DELAY=-1");
		DBConnectionProvider pooled = new DBConnectionProvider();
		pooled.setPoolDataSource(pool);
		String sessions = "select count(*) from INFORMATION_SCHEMA.SESSIONS";
		String before = sql.executeQuery(db, sessions).getData()[1][0];
		for (int i = 0; i < 3; i++) {
			pooled.getConnection().close();
		}
		assertEquals(before, sql.executeQuery(db, sessions).getData()[1][0]);
	}

	@Test
	public void udqQueryWithNoConditionsKeepsTheTextAfterTheSuffixMark() {
		sql.executeUpdate(db, "insert into ITEM values (1, 'one'), (2, 'two')");
		Field name = new Field("name");
		name.setName("Name");
		name.setSqlName("NAME");
		// With no conditions the ${suffix} mark is dropped but the order clause after it is kept,
		// so two comes before one.
		ResultInfo r = new UdqSqlExecutor().executeQuery(db, "select NAME from ITEM ${suffix} order by ID desc", (List<WhereEntity>) null,
				Arrays.asList(name));
		// The header is the field's display name, Name, not the column NAME.
		assertArrayEquals(new String[][] { { "Name" }, { "two" }, { "one" } }, r.getData());
	}

	static WhereEntity where(String left, String right) {
		WhereEntity we = new WhereEntity();
		we.setLeftValue(left);
		we.setOperator("=");
		we.setRightValue(right);
		we.setSqlType("string");
		return we;
	}

	@Test
	public void udqUpdatesATableNamedWithSetAndAnOrListEndingInABar() throws Exception {
		sql.executeUpdate(db, "drop table if exists ASSET");
		sql.executeUpdate(db, "create table ASSET (ID INT, NAME VARCHAR(16))");
		sql.executeUpdate(db, "insert into ASSET values (1, 'one')");
		UdqSqlExecutor udq = new UdqSqlExecutor();
		// The table name ASSET contains SET; the NAME entry becomes the assignment and the
		// w#-prefixed entry the condition on ID.
		assertEquals(1, udq.executeDml(db, "update ASSET", Arrays.asList(where("NAME", "uno"), where("w#ID", "1"))));
		Field name = new Field("name");
		name.setName("Name");
		name.setSqlName("NAME");
		// A right value ending in a bar, uno|, must still match the single row uno.
		ResultInfo r = udq.executeQuery(db, "select NAME from ASSET", Arrays.asList(where("NAME", "uno|")), Arrays.asList(name));
		assertArrayEquals(new String[][] { { "Name" }, { "uno" } }, r.getData());
	}

	@Test
	public void transactionIsCommittedOrRolledBack() throws Exception {
		// Statements run between beginTransaction and completeTransaction or rollback share one
		// transaction on this provider.
		BaseTxSqlExecutor tx = new BaseTxSqlExecutor();
		tx.setDbConnProvider(db);
		tx.beginTransaction();
		tx.executeUpdate("insert into ITEM values (1, 'kept')");
		tx.executeUpdate("insert into ITEM values (?, ?)", new Object[] { 2, "kept" });
		tx.completeTransaction();
		tx.beginTransaction();
		tx.executeUpdate("insert into ITEM values (3, 'undone')");
		// Inside the open transaction the uncommitted row is visible: 2 committed plus 1 gives 3.
		assertEquals("3", tx.executeQuery("select count(*) from ITEM").getData()[1][0]);
		assertArrayEquals(new String[][] { { "NAME" }, { "undone" } }, tx.execute("select NAME from ITEM where ID=?", new Object[] { 3 }).getData());
		tx.rollback();
		// count() uses the base executor, so 2 proves the committed rows stayed and row 3 was
		// rolled back.
		assertEquals("2", count());
	}

	@Test
	public void pagingExecutorReturnsOnePage() {
		for (int i = 1; i <= 7; i++) {
			sql.executeUpdate(db, "insert into ITEM values (?, ?)", new Object[] { i, "n" + i });
		}
		PagingSqlQueryExecutor paging = new PagingSqlQueryExecutor();
		// Page 2 of size 3 over 7 rows covers rows 4 to 6; 7 rows make 3 pages, so pages exist
		// both before and after it.
		paging.getPageInfo().setPageSize(3);
		paging.getPageInfo().setCurrentPage(2);
		String[][] page = paging.executeQuery(db, "select ID from ITEM order by ID").getData();
		assertArrayEquals(new String[][] { { "ID" }, { "4" }, { "5" }, { "6" } }, page);
		DividePageInfo info = paging.getPageInfo();
		assertEquals(7, info.getRecordNumber());
		assertEquals(3, info.getAllPage());
		assertEquals(4, info.getStartRow());
		assertEquals(6, info.getEndRow());
		assertEquals(DividePageInfo.NEXT_PAGE_EXIST, info.getNextPageExist());
		assertEquals(DividePageInfo.PREVIOUS_PAGE_EXIST, info.getPreviousPageExist());
	}
}
