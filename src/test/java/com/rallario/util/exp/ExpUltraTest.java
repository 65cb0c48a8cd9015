/*
 * Evaluates condition expressions with ExpUltra against named string parameters and reduces each
 * outcome to true, false or the error text. Covers comparisons, like, in lists, and and or with
 * and without brackets, values that contain operator words or $, and the errors for unbalanced
 * brackets and missing parameters.
 */
package com.rallario.util.exp;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ExpUltraTest {

	/**
	 * Arguments alternate key and value; an odd count fails on the missing value.
	 */
	static Map<String, String> params(String... keysAndValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	static String eval(String expression, Map<String, String> params) {
		ExpRslt r = new ExpUltra().dataExp(expression, params);
		// On success the match flag as text, otherwise the error message, so one assertEquals
		// checks either.
		return r.getRsltFlag() == ExpRslt.EXP_SUC ? String.valueOf(r.isMatch()) : r.getErrInfo();
	}

	@Test
	public void comparisonsLikeInAndOrAndBrackets() {
		Map<String, String> p = params("a", "5", "b", "x", "name", "cabd", "c", "2");
		assertEquals("true", eval("${a} > 3", p));
		assertEquals("false", eval("${a} <= 4", p));
		assertEquals("true", eval("${name} like '%ab%'", p));
		assertEquals("true", eval("${c} in 1,2,3", p));
		assertEquals("true", eval("(${a} >= 5) and (${b} = 'x')", p));
		assertEquals("false", eval("(${a} < 5) and (${b} = 'x')", p));
		assertEquals("true", eval("(${a} < 3) or (${b} = 'x')", p));
		assertEquals("false", eval("(${a} < 3) or (${b} = 'y')", p));
	}

	@Test
	public void operatorWordsAndReplacementSignsInsideValuesAreValues() {
		// The value new york holds a space and a quoted text; the whole of it must compare as one
		// value.
		assertEquals("true", eval("${town} = 'new york'", params("town", "new york")));
		assertEquals("true", eval("${name} in kevin,tim", params("name", "tim")));
		// The $ inside the quoted value must not be taken as a parameter reference.
		assertEquals("true", eval("${price} = '$5'", params("price", "$5")));
	}

	@Test
	public void alternativesWhoseTextContainsAnotherAreEachJudged() {
		Map<String, String> p = params("a", "10", "b", "2");
		// The text of 10 contains 1, yet each alternative must be compared as a whole value.
		assertEquals("true", eval("${a} = 1 or ${a} = 10", p));
		// a = 1 is false while a = 10 and b = 2 are true, so the answer is true however and and or
		// are grouped.
		assertEquals("true", eval("${a} = 1 or ${a} = 10 and ${b} = 2", p));
		// Spaces after the commas of the list must not stop 10 from matching.
		assertEquals("true", eval("${a} in 1, 10, 100", p));
		assertEquals("false", eval("${a} ! 3 and ${b} > 1", p));
	}

	@Test
	public void unbalancedBracketsAndMissingParametersAreErrors() {
		// A missing closing bracket is reported instead of evaluated.
		assertEquals("The brackets of the expression are not balanced.", eval("(${a} > 3", params("a", "5")));
		assertEquals("Parameter a has no value.", eval("${a} > 3", params()));
	}
}
