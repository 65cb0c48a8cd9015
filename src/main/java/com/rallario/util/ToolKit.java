/*
 * Static helpers for strings, numbers, arrays and elapsed-time text. Time formatting appends a
 * unit text from the "msgResource_est" bundle, which is fetched through the shared
 * MessageResourceUtil registry when the class is first loaded. extractData flattens a table of
 * strings into one text with row and column splitters and treats row 0 as a header it leaves out.
 */
package com.rallario.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToolKit {
	/**
	 * Runs at class load; if the bundle is missing, the class fails to initialize and every
	 * ToolKit call then fails.
	 */
	static MessageResourceUtil mrUtil = MessageResourceUtil.getRegisteredMessageResourceUtil("msgResource_est");

	/**
	 * Default splitters for extractData; they are public and non-final, so any caller can change
	 * them for all later calls.
	 */
	public static String OUTPUT_ROW_SPLITTER = "$#$";
	public static String OUTPUT_COL_SPLITTER = "|@|";

	public static boolean isBlank(String stringData) {
		// Throws NullPointerException on null; isNullOrBlank checks null first. trim removes every
		// character up to the space code, so tabs and newlines count as blank.
		if (stringData.trim().equals("")) {
			return true;
		}

		return false;
	}

	public static boolean isNullOrBlank(String stringData) {

		if (stringData == null) {
			return true;
		}

		if (isBlank(stringData)) {
			return true;
		}

		return false;
	}

	public static boolean isInteger(String stringData) {

		if ("0".equals(stringData)) {
			return true;
		}

		// Accepts any number of leading "-" and no leading zero or "+": "-12" and "--12" pass,
		// while "012" and "-0" fail. A null argument throws from Pattern.matches.
		String regex = "\\-*[1-9][0-9]*";

		if (Pattern.matches(regex, stringData)) {
			return true;
		}

		return false;
	}

	public static boolean isNumeric(String stringData) {

		if (isNullOrBlank(stringData)) {
			return false;
		}

		if ("0".equals(stringData)) {
			return true;
		}

		// Covers unsigned values that start with zero or a dot, such as "0.5", ".5" or "007";
		// "\\.*" also lets several dots through, so "0..5" passes.
		String regex = "0*\\.*[0-9]*";

		if (Pattern.matches(regex, stringData)) {
			return true;
		}

		// Covers signed values whose integer part starts with 1 to 9, such as "-12.5"; "-0.5"
		// matches neither pattern and returns false.
		regex = "\\-*[1-9][0-9]*\\.*[0-9]*";

		if (Pattern.matches(regex, stringData)) {
			return true;
		}

		return false;
	}

	public static String formatTimeMillis(long timeMillis) {
		String timeMillisStr = "";

		long sec = 0;

		// Seconds and the remaining milliseconds, padded to three digits: 1234 gives "1.234" and
		// 45 gives "0.045", each followed by the bundle's "est.toolkit.second" text.
		if ((sec = timeMillis / 1000) > 0) {

			timeMillisStr += sec + "." + String.format("%03d", timeMillis % 1000) + mrUtil.getMessageResource("est.toolkit.second");

		} else {
			timeMillisStr += "0." + String.format("%03d", timeMillis) + mrUtil.getMessageResource("est.toolkit.second");
		}

		return timeMillisStr;
	}

	public static String formatTimeMillisNoUnit(long timeMillis) {
		String timeMillisStr = "";

		long sec = 0;

		if ((sec = timeMillis / 1000) > 0) {

			timeMillisStr += sec + "." + String.format("%03d", timeMillis % 1000);

		} else {
			timeMillisStr += "0." + String.format("%03d", timeMillis);
		}

		return timeMillisStr;
	}

	public static String trimPostfixOfFilename(String filename) {
		// Drops everything up to the last "/", then up to the last backslash, then the last "."
		// and what follows it: C:\tmp\a.tar.gz gives "a.tar", and ".profile" gives "".
		int pos = filename.lastIndexOf("/");

		if (pos > -1) {
			filename = filename.substring(pos + 1);
		}

		pos = filename.lastIndexOf("\\");

		if (pos > -1) {
			filename = filename.substring(pos + 1);
		}

		pos = filename.lastIndexOf(".");

		if (pos > -1) {
			filename = filename.substring(0, pos);
		}

		return filename;
	}

	public static void printArray(String rawData[][]) {
		if (rawData == null)
			return;

		// Row 0 sets the column count, and every cell must be non-null. Widths are counted in
		// bytes of the default charset, so a multi-byte character gets more than one column of
		// padding.
		int[] columnWidth = new int[rawData[0].length];

		for (int col = 0; col < rawData[0].length; col++) {

			int maxWidth = 0;

			for (int row = 0; row < rawData.length; row++) {
				if (rawData[row][col].getBytes().length > maxWidth)
					maxWidth = rawData[row][col].getBytes().length;
			}

			columnWidth[col] = maxWidth;
		}

		for (int row = 0; row < rawData.length; row++) {
			for (int col = 0; col < rawData[row].length; col++) {
				System.out.print(rawData[row][col]);

				int remainWidth = columnWidth[col] - rawData[row][col].getBytes().length;

				for (int i = 0; i < remainWidth; i++) {
					System.out.print(" ");
				}

				System.out.print("\t");
			}
			System.out.println("");
		}
	}

	public static void printArray(String rawData[]) {
		if (rawData == null)
			return;

		for (int row = 0; row < rawData.length; row++) {
			System.out.println(rawData[row]);
		}
	}

	public static String extractData(String rawData[][], String colIndexs) {
		return extractData(rawData, colIndexs, null, null);
	}

	public static String extractData(String rawData[][], String colIndexs,
			String colSplitter, String rowSplitter) {

		if (isNullOrBlank(colSplitter)) {
			colSplitter = OUTPUT_COL_SPLITTER;
		}

		if (isNullOrBlank(rowSplitter)) {
			rowSplitter = OUTPUT_ROW_SPLITTER;
		}

		String filterData[][] = null;

		if (isNullOrBlank(colIndexs)) {
			filterData = rawData;

		} else {
			// colIndexs lists zero-based column numbers, such as "2,0", which also sets the output
			// order; each number must exist in every data row.
			String colNumTxts[] = colIndexs.split(",");

			int[] colNums = new int[colNumTxts.length];

			for (int i = 0; i < colNumTxts.length; i++) {
				colNums[i] = Integer.parseInt(colNumTxts[i].trim());
			}

			// create a new two dimensions matrix
			filterData = new String[rawData.length][colNums.length];

			String cellData = null;

			// Row 0 stays null in the copy and is skipped below, so the header never reaches the
			// output; blank cells become a single space.
			for (int row = 1; row < filterData.length; row++) {

				for (int col = 0; col < colNums.length; col++) {
					cellData = rawData[row][colNums[col]];

					if (!isNullOrBlank(cellData)) {
						filterData[row][col] = cellData;

					} else {
						filterData[row][col] = " ";
					}
				}
			}
		}

		StringBuffer sb = new StringBuffer();

		// Because row starts at 1, the row splitter comes before every row, the first included:
		// rows {"h1","h2"},{"a","b"},{"c","d"} with colIndexs "1" give "$#$b$#$d".
		for (int row = 1; row < filterData.length; row++) {

			String data;

			if (row != 0) {
				sb.append(rowSplitter);
			}

			for (int col = 0; col < filterData[0].length; col++) {

				data = filterData[row][col] == null ? "" : filterData[row][col];

				if (col != 0) {
					sb.append(colSplitter).append(data);
				} else {
					sb.append(data);
				}
			}
		}

		return sb.toString();
	}

	public static String[][] cloneArray(String src[][]) {

		// Copies references and takes row 0's width for every row, so each row must be at least
		// that long.
		String[][] cloneArray = new String[src.length][src[0].length];

		for (int x = 0; x < src.length; x++) {

			for (int y = 0; y < src[0].length; y++) {
				cloneArray[x][y] = src[x][y];
			}
		}

		return cloneArray;
	}

	public static String[] cloneArray(String src[]) {

		String[] cloneArray = new String[src.length];

		for (int i = 0; i < src.length; i++) {
			cloneArray[i] = src[i];
		}

		return cloneArray;
	}

	public static String[] initializeArray(String[] dstArray, String fillData) {

		String[] result = dstArray;

		for (int i = 0; i < result.length; i++) {
			result[i] = new String(fillData);
		}

		return result;
	}

	public static String find(String ptnStr, String str) {

		StringBuffer result = new StringBuffer();

		Pattern pattern = Pattern.compile(ptnStr);
		Matcher matcher = pattern.matcher(str);

		while (matcher.find()) {
			// Each match is followed by "@#@", the last one too: find("\\d+", "a1b22") gives
			// "1@#@22@#@", and no match gives "".
			result.append(matcher.group(0)).append("@#@");
		}

		return result.toString();
	}

	public static String extractMinimalRegion(String startStr, String endStr,
			String from) {
		int idxStart = from.indexOf(startStr);

		if (idxStart < 0) {
			return "";
		}

		// The end marker is searched for only after the first start marker, so ("<b>", "</b>",
		// "x<b>hi</b>") gives "hi", the shortest region after that start.
		int idxEnd = from.indexOf(endStr, idxStart + startStr.length());

		if (idxEnd < 0) {
			return "";
		}

		return from.substring(idxStart + startStr.length(), idxEnd);
	}

}
