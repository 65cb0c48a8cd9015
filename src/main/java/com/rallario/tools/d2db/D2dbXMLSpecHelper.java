/*
 * Gives the XML-driven spec helpers shared parsing of dom4j nodes. It turns a datasource element
 * into a DsEntity, a table element and its column children into a D2dbDataTable with D2dbColumn
 * entries, and sql children into a list of statement texts. Subclasses call these methods from
 * load() with nodes selected from their own root. Child elements are matched by local-name(), so
 * they are found whether or not the document uses a namespace.
 */
package com.rallario.tools.d2db;

import com.rallario.util.ToolKit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Node;

public abstract class D2dbXMLSpecHelper extends D2dbSpecHelper
{
	private static Log logger = LogFactory.getLog(D2dbXMLSpecHelper.class);
	

	/**
	 * Any failure is logged as a warning, such as a null node or a missing child whose getText is
	 * then called on null. The entity is returned holding whichever of driver, url, username and
	 * password were set before the failure.
	 */
	protected DsEntity loadDataSource(Node datasource)
	{
		DsEntity dsEntity = new DsEntity();
		
		try
		{
			
			dsEntity.setDriver(datasource.selectSingleNode("*[local-name()='driver']").getText());
			dsEntity.setUrl(datasource.selectSingleNode("*[local-name()='url']").getText());
			dsEntity.setUsername(datasource.selectSingleNode("*[local-name()='username']").getText());
			dsEntity.setPassword(datasource.selectSingleNode("*[local-name()='password']").getText());
		}
		catch(Exception ex)
		{
			logger.warn("Load datasource configuration error: " + ex.getMessage());
		}
		
		return dsEntity;
	}
	
	
	protected D2dbDataTable loadDataTable(Node file)
	{
		D2dbDataTable dtEntity = new D2dbDataTable();
		dtEntity.setName(file.valueOf("@name"));
		dtEntity.setTablename(file.valueOf("@tablename"));
		// The headerrowindex, startcolindex and startrowindex attributes must hold integers. An
		// absent or non-numeric one makes Integer.parseInt throw, and nothing here catches it.
		dtEntity.setHeaderRowIndex(Integer.parseInt(file.valueOf("@headerrowindex")));
		dtEntity.setDataStartColumnIndex(Integer.parseInt(file.valueOf("@startcolindex")));
		dtEntity.setDataStartRowIndex(Integer.parseInt(file.valueOf("@startrowindex")));
		dtEntity.setMpclass(file.valueOf("@mpclass"));
		
		List<D2dbColumn> columns = new ArrayList<D2dbColumn>();
		D2dbColumn column = null;

		List list_column = file.selectNodes("*[local-name()='column']");

		Node nd_column = null;
		
		for(int i=0;i<list_column.size();i++)
		{	
            nd_column = (Node)list_column.get(i);
            column = loadColumn(nd_column);
            
            // no index given: use the column's position
            if(column.getIndex() == -748)
            {
            	// Positions count from zero among the column elements, so an unindexed third
            	// column gets index 2.
            	column.setIndex(i);
            }
    		
            columns.add(column);
        }
		
		dtEntity.setColumns(columns);
		
		return dtEntity;
	}
	
	
	protected D2dbColumn loadColumn(Node column)
	{
		D2dbColumn col = new D2dbColumn();
		if( ! ToolKit.isNullOrBlank(column.valueOf("@index")) ){
        	col.setIndex(Integer.parseInt(column.valueOf("@index")));
        }
	
	
		col.setName(column.valueOf("@name"));
		col.setSqlName(column.valueOf("@sqlname"));
		col.setSqlType(column.valueOf("@sqltype"));
		
		col.setMpclass(column.valueOf("@mpclass"));
		col.setDefaultValue(column.valueOf("@default"));
		col.setInsFunc(column.valueOf("@insfunc"));
		
		
		col.setVReplace(column.valueOf("@vreplace"));
		col.setVValidateRegex(column.valueOf("@vvalidateregex"));
		String startWith = column.valueOf("@startwith");
		
		if(!ToolKit.isNullOrBlank(startWith)){
			col.setStartWith(Integer.parseInt(startWith));
		}
        // Boolean.parseBoolean is true only for "true" in any letter case, so nillable="yes" gives
        // false, while an absent attribute gives true.
        String nillable = column.valueOf("@nillable");
        if(ToolKit.isNullOrBlank(nillable))
        {
        	col.setNillable(true);//default value
        }
        else
        {
        	col.setNillable(Boolean.parseBoolean(nillable));
        }
	
		
		return col;	
	}
	

	/**
	 * Serves both presqls and postsqls. It returns each sql child's text in document order, or an
	 * empty list when there is none.
	 */
	protected List<String> loadPresqls(Node super_node){
		List<String> sqls = new ArrayList<String>();
		
		List c_nodes = super_node.selectNodes("*[local-name()='sql']");
		for(Iterator it = c_nodes.iterator();it.hasNext();)
		{
			Node nd = (Node) it.next();
			sqls.add(nd.getText());
		}
		
		return sqls;
	}
}
