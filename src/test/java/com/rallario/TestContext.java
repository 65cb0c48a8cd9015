package com.rallario;

import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * The service's context as the start builds it, on an in-memory H2 database, loaded once for all
 * tests.
 */
public class TestContext {
	private static FileSystemXmlApplicationContext ctx;

	public static synchronized FileSystemXmlApplicationContext get() {
		if (ctx == null) {
			System.setProperty("jdbc.url", "jdbc:h2:mem:udq;DB_CLOSE_DELAY=-1");
			System.setProperty("dqt.filepath", "target/dqt");
			System.setProperty("log.filepath", "target/log");
			ctx = new FileSystemXmlApplicationContext("conf/applicationContext.xml");
		}
		return ctx;
	}
}
