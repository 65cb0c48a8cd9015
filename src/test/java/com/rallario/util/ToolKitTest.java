package com.rallario.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ToolKitTest {

	@Test
	public void formatTimeMillisAppendsTheLocalizedUnit() {
		assertEquals("12.345s", ToolKit.formatTimeMillis(12345));
		assertEquals("0.999s", ToolKit.formatTimeMillis(999));
	}
}
