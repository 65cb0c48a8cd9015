package com.rallario.um.udq.iif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rallario.TestContext;
import com.rallario.um.udq.db.base.BaseSqlExecutor;
import com.rallario.um.udq.db.base.DBConnectionProvider;
import com.rallario.util.ApplicationCtxAware;
import com.rallario.util.LocalTxtFileDataLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import javax.xml.ws.Endpoint;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * The service as the start builds it, on an in-memory H2 database.
 */
public class DataServiceTest {
	static FileSystemXmlApplicationContext ctx;
	static IDataService service;

	@BeforeClass
	public static void startContext() {
		ctx = TestContext.get();
		service = (IDataService) ctx.getBean("dataService");
	}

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
		DataResult r = service.queryDetailData("city", new WhereItem[] { where("province", "GD|ZJ"), where("name", "like", "zhou") });
		assertEquals(0, r.getResultCode());
		assertArrayEquals(new String[] { "No.", "Id", "Name", "Province", "Population", "Updated" }, r.getResult()[0]);
		assertArrayEquals(new String[] { "1", "1", "Guangzhou", "GD(Guangdong)", "18676605 people", "2024-01-15 08:30:00" },
				r.getResult()[1]);
		assertArrayEquals(new String[] { "2", "3", "Hangzhou", "ZJ(Zhejiang)", "11936010 people", "2024-01-17 10:00:00" },
				r.getResult()[2]);
		assertEquals(3, r.getResult().length);
		assertEquals("GD", r.getOriginalResult()[1][3]);
	}

	@Test
	public void crudeQuerySkipsTheConfiguredProcessors() {
		DataResult r = service.queryCrudeData("city", new WhereItem[] { where("id", "2") });
		assertEquals(2, r.getResult().length);
		assertArrayEquals(new String[] { "1", "2", "Shenzhen", "GD", "17560061", "20240116090000" }, r.getResult()[1]);
	}

	@Test
	public void updatesAreCountedAndSeenByTheNextQuery() {
		assertEquals(1, service.updateData("city", new WhereItem[] { where("id", "9"), where("name", "Wenzhou"),
				where("province", "ZJ"), where("population", "9600000"), where("updated", "20240120120000") }, "insert")
				.getUpdatedRecords());
		assertEquals(1, service.updateData("city", new WhereItem[] { where("name", "Wenzhou City"), where("w#id", "9") },
				"update").getUpdatedRecords());
		assertEquals("Wenzhou City", service.queryCrudeData("city", new WhereItem[] { where("id", "9") }).getResult()[1][2]);
		assertEquals(1, service.updateData("city", new WhereItem[] { where("id", "9") }, "delete").getUpdatedRecords());
		assertEquals(1, service.queryCrudeData("city", new WhereItem[] { where("id", "9") }).getResult().length);
	}

	@Test
	public void fileSliceReturnsTheFileRows() {
		DataResult r = service.queryDetailData("file_cities", null);
		assertArrayEquals(new String[][] { { "code", "name" }, { "SH", "Shanghai" }, { "BJ", "Beijing" } }, r.getResult());
	}

	@Test
	public void unknownSliceIsAConfigurationError() {
		DataResult r = service.queryDetailData("nosuchslice", null);
		assertEquals(1, r.getResultCode());
		assertEquals("Data service configuration error.", r.getResultMessage());
	}

	@Test
	public void contextBeansAreServedByApplicationCtxAware() {
		assertSame(service, ApplicationCtxAware.getBean("dataService"));
	}

	@Test
	public void publishedEndpointAnswersSoap() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		Endpoint endpoint = Endpoint.publish("http://localhost:" + port + "/udq/DataService", service);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + port + "/udq/DataService").openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
					+ "xmlns:iif=\"http://iif.udq.um.rallario.com/\"><soapenv:Body><iif:queryCrudeData><arg0>city</arg0>"
					+ "<arg1><leftValue>id</leftValue><rightValue>4</rightValue></arg1>"
					+ "</iif:queryCrudeData></soapenv:Body></soapenv:Envelope>").getBytes("UTF-8"));
			out.close();
			assertEquals(200, conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;) {
				body.write(b);
			}
			assertTrue(body.toString("UTF-8"), body.toString("UTF-8").contains("<item>Ningbo</item>"));
		} finally {
			endpoint.stop();
		}
	}

	/** The first row of a query's answer, after waiting up to ten seconds for one. */
	static String[] awaitRow(String sql) throws InterruptedException {
		DBConnectionProvider cp = (DBConnectionProvider) ctx.getBean("connProvider");
		for (int i = 0; i < 100; i++) {
			String[][] rows = new BaseSqlExecutor().executeQuery(cp, sql).getData();
			if (rows.length > 1) {
				return rows[1];
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no row for " + sql);
	}

	@Test
	public void asynchronousQueryStoresItsRowsForGetAsynchronousData() throws Exception {
		DataQueryTask task = new DataQueryTask();
		task.setName("city");
		task.setWhereItems(new WhereItem[] { where("province", "ZJ") });
		String taskId = service.queryAsynDetailData(new DataQueryTask[] { task })[0];
		String[] record = awaitRow("select TSTATUS, FILE_PATH, CATEGORY from CIAS_ASYNC_QUERY_TASK where ID=" + taskId
				+ " and TSTATUS<>0");
		assertArrayEquals(new String[] { "4", "target/dqt/" + taskId + ".txt", "city" }, record);
		DataResult r = service.getAsynchronousData(taskId);
		assertEquals(taskId, r.getTaskId());
		assertEquals(0, r.getResultCode());
		assertEquals(3, r.getResult().length);
		assertEquals("Hangzhou", r.getResult()[1][2]);
		assertEquals("Ningbo", r.getResult()[2][2]);
	}

	@Test
	public void asynchronousDataOfAnUnknownTaskFails() {
		DataResult r = service.getAsynchronousData("12345");
		assertEquals(DataResult.FAIL, r.getResultCode());
		assertEquals("No data is stored for asynchronous task 12345.", r.getResultMessage());
	}

	@Test
	public void queryOfALoggedSliceLeavesItsLogRowAndFile() throws Exception {
		service.queryDetailData("city", new WhereItem[] { where("id", "3") });
		String[] log = awaitRow("select RESULT_STATUS, RESULT_FILE from CIAS_DS_LOG where CONDITIONS='([ id,3 ])'");
		assertEquals("1", log[0]);
		String[][] rows = new LocalTxtFileDataLoader(",").load("target/log/" + log[1]);
		assertTrue(new File("target/log/" + log[1]).isFile());
		assertEquals("Hangzhou", rows[1][2]);
	}
}
