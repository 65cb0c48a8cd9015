/*
 * Reads a text file from disk or, with a "classpath:" prefix, through the class loader, in the
 * configured encoding or the platform default. load splits each line with a regular expression and
 * pads the rows into a rectangular array. loadTxt joins the lines into one string. Both read the
 * separator and encoding fields on each call, so setters affect later loads.
 */
package com.rallario.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * For Local txt files.
 * <br>
 * Please make sure file exists at the express location prior to invoking
 */
public class LocalTxtFileDataLoader implements ITxtFileDataLoader {
	
	private Log logger = LogFactory.getLog(LocalTxtFileDataLoader.class);
	
	/**
	 * A regular expression for a literal pipe; a custom separator is also passed to String.split
	 * as a regex, so characters like '.' need escaping.
	 */
	public static final String FIELD_SEPARATOR = "\\|";
	
	/**
	 * is not thread safe,please warrant this is only invoking per thread.
	 */
	private String custom_field_separator = null;
	private String encoding = null;
	
	public LocalTxtFileDataLoader(){
		
	}
	public LocalTxtFileDataLoader(String field_separator){
		this.custom_field_separator = field_separator;
	}
	
	public String[][] load(String filename)throws Exception {
		
		String s;
		BufferedReader br = null;
		List list = new ArrayList();
		int length = 0;
		
		try{
			
			if(ToolKit.isNullOrBlank(encoding)){
				
				// The prefix is removed and the rest trimmed, so "classpath: conf/a.txt" is looked
				// up as conf/a.txt from the class loader root.
				if(filename.startsWith("classpath:")){
					filename = filename.replace("classpath:","").trim();
					br = new BufferedReader(new InputStreamReader(this.getClass().getClassLoader().getResourceAsStream(filename)));	
				}else{
					br = new BufferedReader(new FileReader(filename));
				}
				
			}else{
				
				if(filename.startsWith("classpath:")){
					filename = filename.replace("classpath:","").trim();
					br = new BufferedReader(new InputStreamReader(this.getClass().getClassLoader().getResourceAsStream(filename),encoding));	
				}else{
					br = new BufferedReader(new InputStreamReader(new FileInputStream(filename),encoding));
				}
				
			}
			
			String field_separator = FIELD_SEPARATOR;
			
			
			
			if(custom_field_separator!=null){
				field_separator = this.custom_field_separator;
			}
			
			
			while( (s = br.readLine()) != null){
				
				
				
				// split drops trailing empty fields, so "a|b||" gives two fields, not four; the
				// gap is filled with "" below.
				String[] strs = s.split(field_separator);
				list.add(strs);
				
				// The column count comes from the first line that yields any fields; a line of
				// only separators gives zero fields and leaves the choice to the next line.
				if(length == 0){
					length = strs.length;
				}
				
			}
			br.close();
			
		}catch(IOException e){
			
			e.printStackTrace();
			logger.error("Error when reading file: " + e.getMessage());
			
			// The reader is closed before the read error is rethrown; if closing fails, that close
			// exception is thrown instead.
			try {
				if(br != null){
					br.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				logger.error("Error when close reader: " + e1.getMessage());
				throw e1;
			}
			
			throw e;
		}
		
		// Shorter rows are padded with "" and longer ones are cut; with a first line a|b, a later
		// line x|y|z becomes {x,y}.
		String[][] data = new String[list.size()][length];
		for(int i=0;i<list.size();i++){
			
			String[] strs = (String[])list.get(i);
						
			for(int j=0;j<length;j++){
				if( j >= strs.length){
					data[i][j]="";
				}else{
					data[i][j] = strs[j];
				}	
			}
		}
		
		return data;
		
	}
	
	
	
	/**
	 * read the txt into a string.
	 * @param filename
	 * @return
	 * @throws Exception 
	 */
	public String  loadTxt(String filename,boolean newLine) throws Exception{
		
		BufferedReader br = null;
		
		try{
			
			StringBuffer sb = new StringBuffer();
			String s = null;
			
		
			if(ToolKit.isNullOrBlank(encoding)){
				
				if(filename.startsWith("classpath:")){
					filename = filename.replace("classpath:","").trim();
					br = new BufferedReader(new InputStreamReader(this.getClass().getClassLoader().getResourceAsStream(filename)));	
				}else{
					br = new BufferedReader(new FileReader(filename));
				}
				
			}else{
				
				if(filename.startsWith("classpath:")){
					filename = filename.replace("classpath:","").trim();
					br = new BufferedReader(new InputStreamReader(this.getClass().getClassLoader().getResourceAsStream(filename),encoding));	
				}else{
					br = new BufferedReader(new InputStreamReader(new FileInputStream(filename),encoding));
				}
				
			}
			
	
			
			while( (s = br.readLine()) != null){
				
				// With newLine true, lines are joined by \n with none at the end. Because the
				// check uses the buffer length, leading empty lines add nothing: lines "", "ab",
				// "cd" yield "ab\ncd". With false, lines are simply concatenated.
				if(s!=null && sb.length()!=0 && newLine){
					sb.append("\n");
				}
				
				sb.append(s);
			}
			
			return sb.toString();
			
		}catch(IOException e){
			
			e.printStackTrace();
			logger.error("Error when reading file: " + e.getMessage());
			throw e;
			
		}finally{
			
			// A close error here is only logged, so it does not replace the returned text or the
			// rethrown read exception.
			try {
				if(br != null){
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("Error when close reader: " + e.getMessage());
			}
		}
	}
	
	public void setCustom_field_separator(String custom_field_separator) {
		this.custom_field_separator = custom_field_separator;
	}
	public String getEncoding() {
		return encoding;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
