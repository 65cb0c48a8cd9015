/*
 * Overwrites the file with one line per row, fields joined by commas and each line ended by \n.
 * Values are not quoted, and a null value is written as the text null.
 */
package com.rallario.util;

import java.io.FileWriter;
import java.io.IOException;

public class CsvWriter {

	public static void write(String file, String[][] data) throws IOException {
		FileWriter writer = new FileWriter(file);
		for (int i=0; i<data.length; i++) {
			StringBuffer buf = new StringBuffer();
			for (int j=0; j<data[i].length; j++) {
				if (j != 0) {
					buf.append(",");
					buf.append(data[i][j]);
				} else {
					buf.append(data[i][j]);
				}
			}
			buf.append("\n");
			writer.write(buf.toString());
		}
		writer.close();
	}
	
}
