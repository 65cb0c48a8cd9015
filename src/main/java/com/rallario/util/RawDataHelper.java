/*
 * Copies bytes between files and streams in 1024-byte chunks. Each public method ends in transfer,
 * which reads to end of stream and then closes both streams, so a caller that passes in its own
 * stream cannot use it after the call.
 */
package com.rallario.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RawDataHelper {
	public final static int BUFFER_SIZE = 1024;

	/**
	 * The caller's input stream is closed along with the new file stream, and an existing file is
	 * overwritten.
	 */
	public static void transferRowDataToFile(InputStream rawInputStream,
			File file) throws FileNotFoundException, IOException {
		FileOutputStream fos = new FileOutputStream(file);

		transfer(rawInputStream, fos);
	}
	
	public static void transferFileToRowData(File file,
			OutputStream outputStream) throws FileNotFoundException,
			IOException {
		FileInputStream fis = new FileInputStream(file);

		transfer(fis, outputStream);
	}

	public static void transfer(InputStream fromStream, OutputStream toStream) throws IOException {
		transfer(fromStream, toStream, true);
	}

	// Both streams are always closed, whatever autoClose says.
	public static void transfer(InputStream fromStream, OutputStream toStream, boolean autoClose) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int byteCount = 0;

		// With a 1024-byte buffer, read never returns 0, so the loop ends only at end of stream,
		// when read returns -1.
		while ((byteCount = fromStream.read(buffer)) > 0) {
			toStream.write(buffer, 0, byteCount);
		}

		fromStream.close();

		toStream.close();
	}
	
	public static void copy(File fromFile, File toFile) throws FileNotFoundException, IOException {
		// createNewFile runs only when the target is absent; the FileOutputStream below truncates
		// an existing file.
		if(!toFile.exists()) {
			toFile.createNewFile();
		}

		FileInputStream fis = new FileInputStream(fromFile);
		FileOutputStream fos = new FileOutputStream(toFile);

		transfer(fis, fos);
	}
	
	public static void copy(String fromFilePath, String toFilePath) throws FileNotFoundException, IOException {
		copy(new File(fromFilePath), new File(toFilePath));
	}
}
