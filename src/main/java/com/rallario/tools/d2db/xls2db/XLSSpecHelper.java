/*
 * Parses the XML spec named by resource, with external entities disabled, into the fields
 * inherited from D2dbSpecHelper. Those fields hold the datasource, the pre and post SQL lists and
 * one XlsSheet per sheet element. setResource must be called before load. Only sheet elements
 * nested in xls children of the root are read; the workbook itself is opened by XlsFileReader.
 */
package com.rallario.tools.d2db.xls2db;

import com.rallario.tools.d2db.D2dbDataTable;
import com.rallario.tools.d2db.D2dbFiles;
import com.rallario.tools.d2db.D2dbXMLSpecHelper;
import com.rallario.um.exception.DataOperationException;
import com.rallario.util.ToolKit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class XLSSpecHelper extends D2dbXMLSpecHelper
{
	private String resource;
	
	protected Element root = null;
	private Document document = null;
	
	@SuppressWarnings("unchecked")
	@Override
	public void load() throws DataOperationException
	{
		SAXReader sReader = new SAXReader();
		
		try
		{
			// do not resolve external entities
			sReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			document = sReader.read(this.resource);
			root = document.getRootElement();
			
			// A missing datasource element reaches loadDataSource as null; it logs a warning and
			// an empty DsEntity is kept.
			dsEntity = loadDataSource(root.selectSingleNode("*[local-name()='datasource']"));
			
			Node nd_presqls = root.selectSingleNode("*[local-name()='presqls']");
			if( nd_presqls != null ){
				presqls = loadPresqls(nd_presqls);
			}
			
			//postsqls
			Node nd_postsqls = root.selectSingleNode("*[local-name()='postsqls']");
			if( nd_postsqls != null ){
				postsqls = loadPresqls(nd_postsqls);
			}
			
			d2dbFiles = new D2dbFiles();
			
			d2dbFiles.setName(ToolKit.trimPostfixOfFilename(this.resource));
			List<XlsSheet> dts = new ArrayList<XlsSheet>();
			
			// The path goes exactly one level down, so a sheet placed directly under the root is
			// not found.
			List list_file = root.selectNodes("*[local-name()='xls']/*[local-name()='sheet']");
			
            
			for(Iterator it = list_file.iterator();it.hasNext();)
			{
				Node nd = (Node) it.next();
				dts.add(loadSheet(nd));
			}
			d2dbFiles.setDts(dts);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Any failure, including number errors from attributes, is printed and rethrown as
			// DataOperationException.
			throw new DataOperationException("Load data file error: " + ex.getMessage());
		}
	}

	private XlsSheet loadSheet(Node file)
	{
		D2dbDataTable tempFile = super.loadDataTable(file);

		XlsSheet entity = new XlsSheet();
		
		entity.setName(tempFile.getName());
		entity.setTablename(tempFile.getTablename());
		entity.setHeaderRowIndex(tempFile.getHeaderRowIndex());
		entity.setDataStartColumnIndex(tempFile.getDataStartColumnIndex());
		entity.setDataStartRowIndex(tempFile.getDataStartRowIndex());
		entity.setMpclass(tempFile.getMpclass());
		entity.setColumns(tempFile.getColumns());
		
		// sheetindex is required and must be an integer. XlsFileReader passes it to getSheetAt,
		// which counts from zero, so 1 selects the second sheet.
		entity.setDataSheetIndex(Integer.parseInt(file.valueOf("@sheetindex")));
		
		return entity;
	}
		
	public String getResource()
	{
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}
}
