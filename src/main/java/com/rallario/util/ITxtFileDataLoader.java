package com.rallario.util;

public interface ITxtFileDataLoader {

	/**
	 * reads a delimited text file into a two dimensional String array.
	 * @param filename
	 * @return
	 * @throws Exception
	 */
	public String[][] load(String filename)throws Exception;
	/**
	 * Returns the whole file as one string. newline chooses whether line breaks are kept between
	 * lines.
	 */
	public String loadTxt(String filename,boolean newline)throws Exception;
	
}
