package com.rallario.util.task;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ThreadPoolManagerTest {

	@Test
	public void everyValueOfATaskIdIsCollected() throws Exception {
		ThreadPoolManager pool = ThreadPoolManager.newInstance();
		for (int i = 1; i <= 5; i++) {
			pool.addHlrTask(new TaskObject("t", "t_" + i, false));
		}
		pool.addHlrTask(new TaskObject("t", "t_END", true));
		TaskRsltObject result = pool.hlrMap.get("t");
		for (int i = 0; i < 200 && !(result.isEnd() && result.getTaskNum().equals(result.getTaskEndNum())); i++) {
			Thread.sleep(50);
		}
		assertEquals(Integer.valueOf(6), result.getTaskEndNum());
		Set<String> expected = new HashSet<String>();
		for (int i = 1; i <= 5; i++) {
			expected.add("t_" + i);
		}
		assertEquals(expected, new HashSet<String>(result.getRsltList()));
	}
}
