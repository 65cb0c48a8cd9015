/*
 * Loads tabular data into a database. saveToDb gets the tables from the data reader and the spec
 * helper. It opens a connection provider from the helper's data source unless one was injected,
 * runs the pre-SQL statements, and inserts each table with one parameterized INSERT. It then runs
 * the post-SQL statements. Per table, updateDb builds the statement text, column metadata and
 * validated rows, then drops the columns filled by an insert function before binding. specHelper
 * and dataReader must be set before saveToDb is called.
 */
package com.rallario.tools.d2db;

import com.rallario.um.exception.DataOperationException;
import com.rallario.um.udq.db.base.BaseSqlExecutor;
import com.rallario.um.udq.db.base.DBConnectionProvider;
import com.rallario.um.udq.db.base.DataMeta;
import com.rallario.util.MessageResourceUtil;
import com.rallario.util.ToolKit;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class D2dbTransfer implements ID2dbTransfer {
	private static Log logger=LogFactory.getLog(D2dbTransfer.class);
	private static MessageResourceUtil mrUtil=MessageResourceUtil.getRegisteredMessageResourceUtil(
			"com.rallario.tools.d2db.messageResources_d2db");
	private D2dbSpecHelper specHelper=null;
	private ID2dbDataReader dataReader=null;
	/**
	 * Once set or created, this provider is reused by later saveToDb calls; when it is null, a new
	 * one is built from the helper's DsEntity.
	 */
	private DBConnectionProvider connProvider=null;
	
	@Override
	public int saveToDb() throws DataOperationException{
		// Reading happens before any connection is made, so a reader failure leaves the database
		// untouched.
		D2dbFiles d2dbFiles=dataReader.read(specHelper);
		
		//prepare Database Connection 
		if(connProvider==null){
			DBConnectionProvider dbcp=createTargetDBConnectionProvider();
			// Null here means the new data source could not hand out a connection.
			if(dbcp==null)
				throw new DataOperationException(mrUtil.getMessageResource("ds.conn.error"));
			else
				connProvider=dbcp;
		}
		//check that at least one table has data rows besides the header row
		boolean isOk=false;
		for(D2dbDataTable dt:d2dbFiles.getDts()){
			// Row 0 holds column names, so a table needs at least two rows to have anything to
			// insert.
			if(dt.getData()==null || dt.getData().length<=1){
				logger.warn(mrUtil.getMessageResource("dt.insert.un",dt.getName()));				
			} else {
				isOk=true;
			}
		}
		// Returning here skips the pre- and post-SQL as well as the inserts.
		if(!isOk)return 0;
		
		//start to do pre-sqls
		BaseSqlExecutor bse=new BaseSqlExecutor();
		if(specHelper.getPresqls()!=null){
			for(String presql:specHelper.getPresqls()){
				int r=bse.executeUpdate(connProvider, presql);
				// A negative result is neither logged nor raised, and the loop goes on to the next
				// statement.
				if(r>=0){//OK
					logger.info(mrUtil.getMessageResource("se.presql.succ", presql));
				}
			}
		}
		
		//start insert data
		int insertCount=0;
		for(D2dbDataTable dt:d2dbFiles.getDts()){
			if(dt.getData()!=null && dt.getData().length>1){
				insertCount+=updateDb(dt,connProvider);
			}
		}
		
		//starting to do after-sql
		if(specHelper.getPostsqls()!=null){
			for(String postsql:specHelper.getPostsqls()){
				int r=bse.executeUpdate(connProvider, postsql);
				if(r>=0){//OK
					logger.info(mrUtil.getMessageResource("se.postsql.succ", postsql));
				}
			}
		}
		
		// This is the sum of the row counts reported by updateDb; a table whose insert fails adds
		// 0.
		return insertCount;
	}
	
	private int updateDb(D2dbDataTable dt,DBConnectionProvider connProvider){
		BaseSqlExecutor bse;
		
		String preparedInsertSql=composePrepareInsertSql(dt);
		DataMeta[] dms=composeDataMeta(dt);
		String[][] data=composeInsertData(dt,dms);
		// A column with an insert function has no placeholder, so its values are not bound.
		List<Integer> bound=new ArrayList<Integer>();
		// dms has one entry per column, so j also indexes dt.getColumns(). Example: columns a, b
		// (insFunc now()), c give bound [0,2], so each bound row holds the values of a and c,
		// matching the two placeholders in order.
		for(int j=0;j<dms.length;j++){
			if(ToolKit.isNullOrBlank(dt.getColumns().get(j).getInsFunc()))bound.add(j);
		}
		DataMeta[] boundDms=new DataMeta[bound.size()];
		String[][] boundData=new String[data.length][bound.size()];
		for(int j=0;j<bound.size();j++){
			boundDms[j]=dms[bound.get(j)];
			for(int i=0;i<data.length;i++)boundData[i][j]=data[i][bound.get(j)];
		}
		
		bse=new BaseSqlExecutor();
		int r=bse.executeUpdate(connProvider, preparedInsertSql, boundData, boundDms);
		// A negative count is treated as failure: it is logged and counted as zero rows.
		if(r<0){
			logger.error(mrUtil.getMessageResource("se.insert.error"));
			return 0;
		}else{
			logger.info(mrUtil.getMessageResource("se.insert.succ","" + r));
			return r;
		}
	}
	/**
	 * Builds one DataMeta per column in column order. The IllegalArgumentException for a column
	 * without a SQL type is not caught in this class, so it ends saveToDb.
	 */
	private DataMeta[] composeDataMeta(D2dbDataTable dt){
		List<D2dbColumn> columns=dt.getColumns();
		DataMeta[] dm=new DataMeta[columns.size()];
		DataMeta dmeta;
		
		for(int i=0;i<columns.size();i++){
			D2dbColumn column=columns.get(i);
			dmeta=new DataMeta();
			dmeta.setIndex(column.getIndex());
			dmeta.setType(column.getSqlType());
			dmeta.setNillable(column.isNillable());
			if(ToolKit.isNullOrBlank(dmeta.getType())){
				throw new IllegalArgumentException(mrUtil.getMessageResource("dt.metadata.ut", column.getName()));
			}
				
			dm[i]=dmeta;
		}
		
		return dm;
	}
	/**
	 * Example: table T with column a and column b whose insFunc is now(). The buffers join to
	 * "INSERT INTO T(a,b,) VALUES(?,now(),)", and the replace turns that into "INSERT INTO T(a,b)
	 * VALUES(?,now())".
	 */
	private String composePrepareInsertSql(D2dbDataTable dt){
		StringBuffer sbSql=new StringBuffer();
		sbSql.append("INSERT INTO ").append(dt.getTablename()).append("(");
		StringBuffer sbSql2=new StringBuffer();
		sbSql2.append(" VALUES(");
		
		for(int i=0;i<dt.getColumns().size();i++){
			D2dbColumn c=dt.getColumns().get(i);
			
			sbSql.append(c.getSqlName()).append(",");
			
			if(!ToolKit.isNullOrBlank(c.getInsFunc())){
				sbSql2.append(c.getInsFunc()).append(",");
			}else{
				sbSql2.append("?").append(",");
			}
		}
		
		sbSql.append(")");
		sbSql2.append(")");
		sbSql.append(sbSql2);
		
		return sbSql.toString().replaceAll(",\\)", ")");	//remove the trailing comma before each closing parenthesis
	}
	
	/**
	 * Expects data to have a header row and source values in the same column order as
	 * dt.getColumns(), since it reads data[i][j]. Any row that fails the null or type check is
	 * logged and dropped whole; the other rows keep their order after the header.
	 */
	private String[][] composeInsertData(D2dbDataTable dt,DataMeta[] dms){
		List<D2dbColumn> columns=dt.getColumns();
		String[][] data=dt.getData();
		List<String[]> newData=new ArrayList<String[]>(data.length);
		
		D2dbColumn column;
		newData.add(data[0]);	//the first is string[] presented by columns name
		boolean isValid=true;
		String info="";
		for(int i=1;i<data.length;i++){
			String[] row=new String[columns.size()];
			isValid=true;
			for(int j=0;j<columns.size();j++){
				column=columns.get(j);
				// Example: with startWith 100, data rows 1, 2 and 3 get 100, 101 and 102; with a
				// negative startWith they get 1, 2 and 3.
				if(column.getSqlType().equals("increment")){
					if(column.getStartWith()<0){
						row[j]=i+"";										//used by numeric
					} else {
						row[j]=(column.getStartWith()+(i-1)) + "";			//when define the start-with index attribute.
					}
				} else if(ToolKit.isNullOrBlank(column.getDefaultValue()) && column.getIndex()<0){
					row[j]=i+"";										//used by numeric
				} else {
					String v=data[i][j];																//used by string
					// Breaking leaves the rest of the row unfilled, which is harmless because the
					// row is dropped.
					if(!dms[j].isNillable() && v==null){
						isValid=false;
						info=" field '"+column.getName()+"' isn't nillable.";
						break;
					}
					
					if(!validateDataType(v,dms[j].getType())){
						isValid=false;
						info=" field "+column.getName()+"'s value '"+v+"' isn't type of '" + column.getSqlType()+"'.";
						break;
					}
					row[j]=v;
					if(dms[j].getType().equals("string")){
						// a missing value of a nillable column has nothing to validate
						if(v != null && !ToolKit.isNullOrBlank(column.getVValidateRegex())){
							// The trimmed value is matched, but the untrimmed value is what gets
							// stored. A mismatch blanks the cell to "" instead of dropping the
							// row.
							if(!Pattern.matches(column.getVValidateRegex(),v.trim())){
								logger.warn("Row: " + i + ", Column: " + j + ", Invalid value: " + v);
								row[j]="";
							}
						}
					}
				}
				
			}	//each-column
			
			if(!isValid){
				logger.warn("Row [" + arrayToString(data[i]) + " ] invalid: "+info);
			}else{
				newData.add(row);
			}
		}//each-row
		
		String[][] result=new String[newData.size()][columns.size()];
		for(int i=0;i<result.length;i++){
			result[i]=newData.get(i);
		}
		
		//Machine and Process
		if(!ToolKit.isNullOrBlank(dt.getMpclass())){
			try {
				Object obj=Class.forName(dt.getMpclass()).newInstance();
				if(obj instanceof IMachineAndProcess){
					result=(String[][])((IMachineAndProcess)obj).machineAndProcess(result);
				} else {
					logger.warn(mrUtil.getMessageResource("mp.class.un",dt.getMpclass()));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(mrUtil.getMessageResource("mp.class.err", e.getMessage()));
			}
		}
		
		return result;
	}
	/**
	 * Joins values with commas; for example, {"a","b"} gives "a,b" and an empty array gives "".
	 */
	private String arrayToString(String[] array){
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<array.length;i++){
			if(i==0)sb.append(array[i]);
			else sb.append(",").append(array[i]);
		}
		
		return sb.toString();
	}
	/**
	 * Only the "int" and "long" types are parsed: "12" passes and "1.5" fails. Every other type
	 * returns true.
	 */
	private boolean validateDataType(String v,String type){
		try{
			if("int".equals(type) || "long".equals(type))
				Long.parseLong(v);
		} catch(Exception e){
			return false;
		}
		
		return true;
	}
	
	/**
	 * The provider is built from the helper's DsEntity credentials and is returned only if it can
	 * hand out a connection.
	 */
	private DBConnectionProvider createTargetDBConnectionProvider(){
		DsEntity dsEntity=specHelper.getDsEntity();
		
		BasicDataSource bds=new BasicDataSource();
		bds.setDriverClassName(dsEntity.getDriver());
		bds.setUrl(dsEntity.getUrl());
		bds.setUsername(dsEntity.getUsername());
		bds.setPassword(dsEntity.getPassword());
		
		DBConnectionProvider cp=new DBConnectionProvider();
		cp.setDataSource(bds);
		
		if(cp.getConnection()==null)return null;
		
		return cp;
	}
	
	/*
	 * setter and getter method
	 */
	public D2dbSpecHelper getSpecHelper() {
		return specHelper;
	}
	public void setSpecHelper(D2dbSpecHelper specHelper) {
		this.specHelper = specHelper;
	}
	public ID2dbDataReader getDataReader() {
		return dataReader;
	}
	public void setDataReader(ID2dbDataReader dataReader) {
		this.dataReader = dataReader;
	}
	public DBConnectionProvider getConnProvider() {
		return connProvider;
	}
	public void setConnProvider(DBConnectionProvider connProvider) {
		this.connProvider = connProvider;
	}
	

}
