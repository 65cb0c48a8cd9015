/*
 * Checks that entries pushed to a started LogPersistentWorker reach its persistentLog override,
 * polling for up to two seconds until both have been stored.
 */
package com.rallario.util.log;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class LogPersistentWorkerTest {

	@Test
	public void pushedEntriesArePersisted() throws Exception {
		// A copy-on-write list because the worker thread adds entries while the test thread reads
		// the size.
		final List<String> stored = new CopyOnWriteArrayList<String>();
		LogPersistentWorker<String> worker = new LogPersistentWorker<String>() {
			public void persistentLog(String entry) {
				stored.add(entry);
			}
		};
		worker.setTimeBetweenCheckRunsMillis(20);
		worker.setDaemon(true);
		worker.start();
		worker.push("a");
		worker.push("b");
		for (int i = 0; i < 100 && stored.size() < 2; i++) {
			Thread.sleep(20);
		}
		assertEquals(2, stored.size());
		assertEquals(true, stored.contains("a") && stored.contains("b"));
	}
}
