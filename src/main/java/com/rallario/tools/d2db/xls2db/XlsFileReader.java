/*
 * Reads every sheet configured in a spec from one workbook file. read checks that resource, the
 * workbook path, is set and has the helper load the spec. It then opens the workbook read-only
 * through WorkbookFactory and hands each XlsSheet, with its POI sheet, to a new XlsSheetDataReader
 * that stores the rows in it. The workbook is closed in the finally block.
 */
package com.rallario.tools.d2db.xls2db;

import com.rallario.tools.d2db.D2dbFiles;
import com.rallario.tools.d2db.D2dbSpecHelper;
import com.rallario.tools.d2db.ID2dbDataReader;
import com.rallario.tools.d2db.xls2db.processor.IRowProcessor;
import com.rallario.um.exception.DataOperationException;
import com.rallario.util.ToolKit;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class XlsFileReader implements ID2dbDataReader
{
	private String resource = null;
	private IRowProcessor rowProcessor = null;
	
	@Override
	public D2dbFiles read(D2dbSpecHelper spechelper) throws DataOperationException
	{
		Workbook workbook = null;
		if(ToolKit.isNullOrBlank(resource))
		{
			// This is checked before the spec is loaded, so a missing path fails without parsing
			// anything.
			throw new DataOperationException("Didn't specify xls data file resource,can't load data!");
		}
		
		try
		{
			spechelper.load();
			D2dbFiles dataSpec = spechelper.getD2dbFiles();
		
			//read data, set data
			File workbookFile = new File(resource);
	    	workbook = WorkbookFactory.create(workbookFile, null, true);
	    	
	    	XlsSheet f = null;
	    	for(Iterator it = dataSpec.getDts().iterator();it.hasNext();)
	    	{
	    		f = (XlsSheet)it.next();
	    		
	    		// A fresh reader is made per sheet, since XlsSheetDataReader keeps the current
	    		// sheet and config in fields.
	    		XlsSheetDataReader dataReader = new XlsSheetDataReader();
	    		dataReader.setRowProcessor(this.rowProcessor);
	    		dataReader.read(workbook.getSheetAt(f.getDataSheetIndex()),f);
	    	}
	    
	    	return dataSpec;
		}
		catch(DataOperationException d_ex){
			// Rethrown as is, so the message from the helper's load is not wrapped a second time.
			throw d_ex;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new DataOperationException("Error when read data from xls file: " + ex.getMessage());
		}
		finally
		{
			if(workbook != null)
			{
				try
				{
					workbook.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}


	public IRowProcessor getRowProcessor() {
		return rowProcessor;
	}

	public void setRowProcessor(IRowProcessor rowProcessor) {
		this.rowProcessor = rowProcessor;
	}
}
