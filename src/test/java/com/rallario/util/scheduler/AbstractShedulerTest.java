/*
 * Exercises AbstractSheduler's execTime formats through a subclass that only counts its task runs.
 * "0" runs once; "s:60" runs at once and then waits; an interrupt ends that wait; a "t:" start
 * time is waited for; and invalid daily or weekly times log a message and run nothing. Some tests
 * call run on the test thread, and others start the scheduler as its own daemon thread.
 */
package com.rallario.util.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class AbstractShedulerTest {

	static class Counting extends AbstractSheduler {
		final AtomicInteger runs = new AtomicInteger();

		Counting(String execTime) {
			setExecTime(execTime);
			setDaemon(true);
		}

		public void execTask() {
			runs.incrementAndGet();
		}
	}

	/** The scheduler's error messages while the run lasts. */
	static List<String> errorsOf(Counting scheduler) {
		final List<String> errors = new ArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				errors.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		// The handler is attached to the logger named after AbstractSheduler and removed again
		// afterwards, so handlers do not pile up from one call to the next.
		Logger logger = Logger.getLogger(AbstractSheduler.class.getName());
		logger.addHandler(handler);
		// run is called directly, so it blocks on this thread; invalid times must make it return.
		scheduler.run();
		logger.removeHandler(handler);
		return errors;
	}

	@Test
	public void zeroRunsTheTaskOnce() {
		Counting scheduler = new Counting("0");
		scheduler.run();
		assertEquals(1, scheduler.runs.get());
	}

	@Test
	public void anIntervalRunsAtOnceThenWaits() throws Exception {
		Counting scheduler = new Counting("s:60");
		scheduler.start();
		for (int i = 0; i < 50 && scheduler.runs.get() == 0; i++) {
			Thread.sleep(20);
		}
		// After the first run, a further 200 ms shows that no second run comes within the
		// 60-second interval.
		Thread.sleep(200);
		assertEquals(1, scheduler.runs.get());
		assertTrue(scheduler.isAlive());
	}

	@Test
	public void anInterruptWhileWaitingEndsOnlyTheScheduler() throws Exception {
		Counting scheduler = new Counting("s:60");
		scheduler.start();
		Thread.sleep(300);
		scheduler.interrupt();
		scheduler.join(1000);
		assertTrue(!scheduler.isAlive());
	}

	@Test
	public void aStartTimeAheadIsWaitedFor() throws Exception {
		// The time is rounded down to whole seconds before 3 s are added, because the pattern
		// keeps only seconds; at 10:00:05.700 the start is 10:00:08.000.
		long start = (System.currentTimeMillis() / 1000 + 3) * 1000;
		Counting scheduler = new Counting("t:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(start)) + ",30");
		scheduler.start();
		// Waits until the first run, or at most 2 s past the start time.
		while (scheduler.runs.get() == 0 && System.currentTimeMillis() < start + 2000) {
			Thread.sleep(10);
		}
		assertTrue(System.currentTimeMillis() >= start);
		assertEquals(1, scheduler.runs.get());
	}

	@Test
	public void invalidTimesLogTheirMessageAndReturn() {
		Counting daily = new Counting("25:00");
		assertTrue(errorsOf(daily).contains("Invalid execTime: a daily time HH:mm is expected."));
		Counting weekly = new Counting("w:8-10:00");
		assertTrue(errorsOf(weekly).contains("Invalid execTime: after \"w:\" a weekday 1-7 and HH:mm are expected, as 2-08:30."));
		assertEquals(0, daily.runs.get() + weekly.runs.get());
	}
}
