/*
 * Writes text to local files: a two-dimensional array becomes one line per row with fields joined
 * by the separator, or a single string is written as is. Both store methods first create any
 * missing parent directories. They then open a PrintWriter in the configured charset or the
 * platform default. They report failure by returning false rather than throwing.
 */
package com.rallario.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Not thread safe.
 */
public class LocalTxtFileDataHolder implements ITxtFileDataHolder {
	
	private Log logger = LogFactory.getLog(LocalTxtFileDataHolder.class);
	

	/**
	 * Printed before every field except the first of a row; fields containing it are not quoted or
	 * escaped.
	 */
	private String fieldSeperator =",";
	
	/**
	 * Null or blank selects the platform default encoding.
	 */
	private String charset = null;
	
	public boolean store(String[][] data, String filename) {
		
		PrintWriter out = null;
		String value = "";
		
		try {
			
			File file = this.createFile(filename);
			
			if(ToolKit.isNullOrBlank(charset)){
				out = new PrintWriter(file);	
			}else{
				out = new PrintWriter(file,charset);	
			}
			
			for (int i = 0 ; i < data.length ;i++) {
				for (int j = 0 ; j < data[i].length;j++) {
					// Row {"a","b"} with separator "," prints a then ,b, giving a,b and then \n;
					// an empty row prints only the line break.
					if(j==0){
						value = data[i][j];
					}else{
						value = fieldSeperator + data[i][j];
					}
					out.print(value);
				}
				out.print("\n");
			}
			// PrintWriter keeps write errors to itself: checkError flushes and reports them
			return !out.checkError();	
		} catch (IOException e1) {
			e1.printStackTrace();
			logger.error("Error when storing data: " + e1.getMessage());
			return false;
		}finally{
			if(out != null){
				out.close();
			}
		}
		
	}

	public boolean store(String data, String filename) {
		
		PrintWriter out = null;
		
		try {
			
			File file = this.createFile(filename);
			
			if(ToolKit.isNullOrBlank(charset)){
				
				out = new PrintWriter(file);	
			}else{
				out = new PrintWriter(file,charset);	
			}
			out.print(data);
			
			return !out.checkError();	
		} catch (IOException e1) {
			e1.printStackTrace();
			logger.error("Error when storing data: " + e1.getMessage());
			return false;
		}finally{
			if(out != null){
				out.close();
			}
		}
		
	}
	
	/**
	 * Only '/' counts as a directory separator; for "out/x/data.txt" it creates out/x. The mkdirs
	 * result is not checked, so a failure surfaces as an IOException when the PrintWriter opens
	 * the file.
	 */
	private File createFile(String filename){
		
		File file = null;
		int index ;
		
		index = filename.lastIndexOf("/");
		
		if(index >= 0){
			String path =  filename.substring(0, index);
			File dir = new File(path);
			dir.mkdirs();
		}
		
		
		file = new File(filename);

		
		
		return file;
	}
	
	

	public String getFieldSeperator() {
		return fieldSeperator;
	}

	public void setFieldSeperator(String fieldSeperator) {
		this.fieldSeperator = fieldSeperator;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}
	
	
}
