/*
 * Starts the data service once for the whole class through its start program on a free port, then
 * checks it mostly through the service bean and once through a raw SOAP request over HTTP. Tests
 * read the city slice in detail and crude form, change it and read it back, and run asynchronous
 * tasks, polling the task and log tables until their rows appear. They also drive the two
 * formatters directly, including from several threads at once. All tests share the one database,
 * so the update test deletes the row it inserts, keeping the row count that the refused-delete
 * test asserts.
 */
package com.rallario.um.udq.iif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rallario.TestContext;
import com.rallario.um.udq.db.base.BaseSqlExecutor;
import com.rallario.um.udq.db.base.DBConnectionProvider;
import com.rallario.um.udq.def.Field;
import com.rallario.um.udq.def.Slice;
import com.rallario.um.udq.iif.conversion.DataFormatter;
import com.rallario.um.udq.iif.conversion.DregexConversionAndDataFormatter;
import com.rallario.um.udq.iif.conversion.IMapBeforeOut;
import com.rallario.util.ApplicationCtxAware;
import com.rallario.util.LocalTxtFileDataLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * The service as the start publishes it, on an in-memory H2 database.
 */
public class DataServiceTest {
	/**
	 * Context from TestContext.get(); awaitRow takes the connection provider bean from it.
	 */
	static FileSystemXmlApplicationContext ctx;
	/**
	 * Looked up through ApplicationCtxAware only after the start program has run.
	 */
	static IDataService service;
	/**
	 * SOAP endpoint built from the free port; startedServiceAnswersSoap posts to it.
	 */
	static String address;

	@BeforeClass
	public static void startService() throws Exception {
		ctx = TestContext.get();
		// Binding port 0 lets the system pick a free port; the socket is closed again so the
		// service can bind that port itself.
		ServerSocket socket = new ServerSocket(0);
		address = "http://localhost:" + socket.getLocalPort() + "/udq/DataService";
		socket.close();
		// Hands the chosen address to the start program as a system property, set before main is
		// called.
		System.setProperty("service.address", address);
		DataServiceStart.main(new String[0]);
		service = (IDataService) ApplicationCtxAware.getBean("dataService");
	}

	/**
	 * Shorthand for an item with a null operator, as in where("id", "2").
	 */
	static WhereItem where(String left, String right) {
		return where(left, null, right);
	}

	static WhereItem where(String left, String operator, String right) {
		WhereItem item = new WhereItem();
		item.setLeftValue(left);
		item.setOperator(operator);
		item.setRightValue(right);
		return item;
	}

	@Test
	public void detailQueryConvertsValuesAndNumbersRows() {
		// GD|ZJ selects both provinces and the like item on zhou narrows them to the two expected
		// cities, so the answer has a header and two data rows.
		DataResult r = service.queryDetailData("city", new WhereItem[] { where("province", "GD|ZJ"), where("name", "like", "zhou") });
		assertEquals(0, r.getResultCode());
		// Row 0 is the header: display names, led by a No. column that numbers data rows from 1.
		assertArrayEquals(new String[] { "No.", "Id", "Name", "Province", "Population", "Updated" }, r.getResult()[0]);
		// Province and population come back formatted and the timestamp converted, while
		// getOriginalResult below still holds the raw province code.
		assertArrayEquals(new String[] { "1", "1", "Guangzhou", "GD(Guangdong)", "18676605 people", "2024-01-15 08:30:00" },
				r.getResult()[1]);
		assertArrayEquals(new String[] { "2", "3", "Hangzhou", "ZJ(Zhejiang)", "11936010 people", "2024-01-17 10:00:00" },
				r.getResult()[2]);
		assertEquals(3, r.getResult().length);
		assertEquals("GD", r.getOriginalResult()[1][3]);
	}

	@Test
	public void crudeQuerySkipsTheConfiguredProcessors() {
		// Crude rows still start with the row number 1, then id 2, but province, population and
		// timestamp stay as stored, with no formatting.
		DataResult r = service.queryCrudeData("city", new WhereItem[] { where("id", "2") });
		assertEquals(2, r.getResult().length);
		assertArrayEquals(new String[] { "1", "2", "Shenzhen", "GD", "17560061", "20240116090000" }, r.getResult()[1]);
	}

	@Test
	public void updatesStoreValuesAsSentAndAreSeenByTheNextQuery() {
		// Insert takes each column value from its item; the name item carries a like operator, yet
		// the crude read shows the plain value Wenzhou was stored.
		assertEquals(1, service.updateData("city", new WhereItem[] { where("id", "9"), where("name", "like", "Wenzhou"),
				where("province", "ZJ"), where("population", "9600000"), where("updated", "20240120120000") }, "insert")
				.getUpdatedRecords());
		assertEquals("Wenzhou", service.queryCrudeData("city", new WhereItem[] { where("id", "9") }).getResult()[1][2]);
		// Plain items give the new values and the w# item is the condition; name like Wenz matches
		// only the inserted row, so exactly one record changes.
		assertEquals(1, service.updateData("city", new WhereItem[] { where("name", "like", "Wenzhou City"),
				where("w#name", "like", "Wenz") }, "update").getUpdatedRecords());
		assertEquals("Wenzhou City", service.queryCrudeData("city", new WhereItem[] { where("id", "9") }).getResult()[1][2]);
		// Removing id 9 restores the table for the other tests; the following crude query returns
		// only its header row.
		assertEquals(1, service.updateData("city", new WhereItem[] { where("id", "9") }, "delete").getUpdatedRecords());
		assertEquals(1, service.queryCrudeData("city", new WhereItem[] { where("id", "9") }).getResult().length);
	}

	@Test
	public void deleteWithNoItemsIsRefused() {
		// A delete with no items is answered with EXCEPTION instead of emptying the table; the
		// next line shows all five rows, header included, remain.
		UpdateDataResult r = service.updateData("city", new WhereItem[0], "delete");
		assertEquals(DataResult.EXCEPTION, r.getResultCode());
		assertEquals(5, service.queryCrudeData("city", null).getResult().length);
	}

	@Test
	public void fileSliceReturnsTheFileRows() {
		// A slice read from a text file; a null item array returns every row, header first.
		DataResult r = service.queryDetailData("file_cities", null);
		assertArrayEquals(new String[][] { { "code", "name" }, { "SH", "Shanghai" }, { "BJ", "Beijing" } }, r.getResult());
	}

	@Test
	public void unknownSliceIsAConfigurationError() {
		// An unknown slice name gives result code 1 and the configuration message rather than an
		// exception.
		DataResult r = service.queryDetailData("nosuchslice", null);
		assertEquals(1, r.getResultCode());
		assertEquals("Data service configuration error.", r.getResultMessage());
	}

	@Test
	public void contextBeansAreServedByApplicationCtxAware() {
		// The dispatcher held by the service must be the very object served under its bean name.
		assertSame(((DataService) service).getTaskDispatcher(), ApplicationCtxAware.getBean("taskDispatcher"));
	}

	@Test
	public void startedServiceAnswersSoap() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		// Hand-written envelope: arg0 is the slice name and arg1 a single where item for id 4.
		out.write(("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:iif=\"http://iif.udq.um.rallario.com/\"><soapenv:Body><iif:queryCrudeData><arg0>city</arg0>"
				+ "<arg1><leftValue>id</leftValue><rightValue>4</rightValue></arg1>"
				+ "</iif:queryCrudeData></soapenv:Body></soapenv:Envelope>").getBytes("UTF-8"));
		out.close();
		assertEquals(200, conn.getResponseCode());
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Reads the response body byte by byte until end of stream.
		for (int b; (b = in.read()) >= 0;) {
			body.write(b);
		}
		// The body doubles as the failure message, so a failed check shows what the service
		// returned.
		assertTrue(body.toString("UTF-8"), body.toString("UTF-8").contains("<item>Ningbo</item>"));
	}

	/** The first row of a query's answer, after waiting up to ten seconds for one. */
	static String[] awaitRow(String sql, Object... params) throws InterruptedException {
		// Reads the database directly through the connection provider, without going through the
		// service.
		DBConnectionProvider cp = (DBConnectionProvider) ctx.getBean("connProvider");
		// Up to 100 tries 100 ms apart, the ten seconds of the doc comment.
		for (int i = 0; i < 100; i++) {
			String[][] rows = new BaseSqlExecutor().executeQuery(cp, sql, params).getData();
			// Index 0 is the header, so a data row exists only when the length exceeds 1.
			if (rows.length > 1) {
				return rows[1];
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no row for " + sql);
	}

	@Test
	public void asynchronousTasksStoreTheirQueryRowsUnderIdsOfTheirOwn() throws Exception {
		WhereItem[] zj = new WhereItem[] { where("province", "ZJ") };
		DataQueryTask task = new DataQueryTask();
		task.setName("city");
		task.setWhereItems(zj);
		// The same task object passed five times must still get five distinct ids, checked by
		// counting them in a set.
		String[] detailIds = service.queryAsynDetailData(new DataQueryTask[] { task, task, task, task, task });
		assertEquals(5, new HashSet<String>(Arrays.asList(detailIds)).size());
		String crudeId = service.queryAsynCrudeData(new DataQueryTask[] { task })[0];
		for (String taskId : detailIds) {
			// TSTATUS<>0 makes the poll wait until the task has left status 0; the row must then
			// show status 4, a file named after the task id under target/dqt, and the slice name
			// as category.
			String[] record = awaitRow("select TSTATUS, FILE_PATH, CATEGORY from CIAS_ASYNC_QUERY_TASK where ID=? and TSTATUS<>0",
					Long.valueOf(taskId));
			assertArrayEquals(new String[] { "4", "target/dqt/" + taskId + ".txt", "city" }, record);
			DataResult r = service.getAsynchronousData(taskId);
			assertEquals(taskId, r.getTaskId());
			// Each stored asynchronous result must equal a synchronous detail query with the same
			// items.
			assertArrayEquals(service.queryDetailData("city", zj).getResult(), r.getResult());
		}
		awaitRow("select TSTATUS from CIAS_ASYNC_QUERY_TASK where ID=? and TSTATUS<>0", Long.valueOf(crudeId));
		// The crude task stores crude rows, compared against the synchronous crude query.
		assertArrayEquals(service.queryCrudeData("city", zj).getResult(), service.getAsynchronousData(crudeId).getResult());
	}

	/**
	 * Copies each row array so that no formatter run sees another run's changes to the rows; the
	 * strings themselves are shared.
	 */
	static String[][] copy(String[][] rows) {
		String[][] copy = new String[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			copy[i] = rows[i].clone();
		}
		return copy;
	}

	@Test
	public void twoFractionDigitsAreHundredthsOfASecond() {
		Field updated = new Field("updated");
		updated.setBeDisplay(true);
		updated.setDFormatter("DTS-2-DTL");
		Slice slice = new Slice();
		slice.setAllFields(Arrays.asList(updated));
		// One displayed field with the DTS-2-DTL formatter; the header row passes through and the
		// value row is converted.
		String[][] rows = new DataFormatter().convert(slice, new String[][] { { "Updated" }, { "2020-01-02 10:00:00.12" } });
		// The fraction .12 becomes 120 milliseconds at the end of the compact form, not 012.
		assertEquals("20200102100000120", rows[1][0]);
	}

	@Test
	public void formattersRunningAtOnceGiveEachRowItsOwnDate() throws Exception {
		Field updated = new Field("updated");
		updated.setBeDisplay(true);
		updated.setDFormatter("DTL-2-DTS");
		final Slice slice = new Slice();
		slice.setAllFields(Arrays.asList(updated));
		// A header plus 299 value rows, so the threads overlap while converting.
		final String[][] rows = new String[300][];
		rows[0] = new String[] { "Updated" };
		for (int i = 1; i < rows.length; i++) {
			// Builds each value from i; for i = 1 the parts are 01, 02, 02, 01, 01 and 00, giving
			// 20010202010100.
			rows[i] = new String[] { String.format("20%02d%02d%02d%02d%02d00", i % 30, i % 12 + 1, i % 28 + 1, i % 24, i % 60) };
		}
		// Reference result from one formatter on its own copy, computed before any thread starts.
		String[][] expected = new DataFormatter().convert(slice, copy(rows));
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<String[][]>> results = new ArrayList<Future<String[][]>>();
		for (int i = 0; i < 40; i++) {
			// Alternates the two formatter classes, so both must produce the same rows as the
			// reference.
			final IMapBeforeOut formatter = i % 2 == 0 ? new DataFormatter() : new DregexConversionAndDataFormatter();
			results.add(pool.submit(() -> formatter.convert(slice, copy(rows))));
		}
		for (Future<String[][]> result : results) {
			// A row carrying another row's converted value would make this comparison fail.
			assertArrayEquals(expected, result.get());
		}
		pool.shutdown();
	}

	@Test
	public void asynchronousDataOfAnUnknownTaskFails() {
		// An id with no stored task gives FAIL and a message naming that id.
		DataResult r = service.getAsynchronousData("12345");
		assertEquals(DataResult.FAIL, r.getResultCode());
		assertEquals("No data is stored for asynchronous task 12345.", r.getResultMessage());
	}

	@Test
	public void queryOfALoggedSliceLeavesItsLogRowAndFile() throws Exception {
		service.queryDetailData("city", new WhereItem[] { where("id", "3") });
		// The condition is logged as ([ id,3 ]); the poll waits for the log row of this query.
		String[] log = awaitRow("select RESULT_STATUS, RESULT_FILE from CIAS_DS_LOG where CONDITIONS='([ id,3 ])'");
		assertEquals("1", log[0]);
		// RESULT_FILE is relative to target/log and read as comma-separated rows; row 1 column 2
		// is the name, after the No. and Id columns.
		String[][] rows = new LocalTxtFileDataLoader(",").load("target/log/" + log[1]);
		assertTrue(new File("target/log/" + log[1]).isFile());
		assertEquals("Hangzhou", rows[1][2]);
	}
}
