/*
 * Parses the XML spec named by resource, with external entities disabled, and stores its contents
 * in the fields inherited from D2dbSpecHelper. Those fields hold the datasource, the pre and post
 * SQL lists and the table list, and readers fetch them after calling load. setResource must be
 * called first. Each file element under the root becomes a TxtFile whose own resource attribute
 * lists the text files to read.
 */
package com.rallario.tools.d2db.txt2db;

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

public class TxtSpecHelper extends D2dbXMLSpecHelper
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
			
			// A missing datasource element passes null to loadDataSource, which logs a warning and
			// returns an empty DsEntity instead of failing.
			dsEntity = loadDataSource(root.selectSingleNode("*[local-name()='datasource']"));
			
			Node nd_presqls = root.selectSingleNode("*[local-name()='presqls']");
			// When presqls or postsqls is absent, the matching field keeps whatever value it
			// already had.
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
			List<TxtFile> dts = new ArrayList<TxtFile>();
			List list_file = root.selectNodes("*[local-name()='file']");
			for(Iterator it = list_file.iterator();it.hasNext();)
			{
				Node nd = (Node) it.next();
			
				dts.add(loadFile(nd));
			}
			d2dbFiles.setDts(dts);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Parse errors, and number errors from the table and column attributes, all surface as
			// DataOperationException.
			throw new DataOperationException("Load data file error: " + ex.getMessage());
		}
	}

	private TxtFile loadFile(Node file)
	{
		// loadDataTable builds a plain D2dbDataTable, so its values are copied into a TxtFile and
		// the resource attribute is added.
		D2dbDataTable tempFile = super.loadDataTable(file);

		TxtFile entity = new TxtFile();
		
		entity.setName(tempFile.getName());
		entity.setTablename(tempFile.getTablename());
		entity.setHeaderRowIndex(tempFile.getHeaderRowIndex());
		entity.setDataStartColumnIndex(tempFile.getDataStartColumnIndex());
		entity.setDataStartRowIndex(tempFile.getDataStartRowIndex());
		entity.setMpclass(tempFile.getMpclass());
		entity.setColumns(tempFile.getColumns());
		
		entity.setResource(file.valueOf("@resource"));
		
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
