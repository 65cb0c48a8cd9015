/*
 * The log thread consumes each entry through this: its insert SQL, a status code, result rows and
 * the name of its result file.
 */
package com.rallario.um.log;

public interface ILogEntity {
	/** 返回插入日志表的完整SQL语句 */
	public String sqlValuesClause();
	
	/** 返回日志表的标识串 */
	public String getLogFlag();
	
	/** 返回查询结果的状态 1-成功且有结果, 0-成功但无结果 */
	public int getLogStatus();
	
	public String[][] getData();
	
	/** 返回保存本次查询结果的文件名(需用户自行处理文件路径) */
	public String getSavedFilename();
	
	public String getResult_file();
	
	public void setResult_file(String resultFileName);
}
