package com.rallario.um.udq.qe;

import com.rallario.um.udq.def.Slice;
import com.rallario.um.udq.iif.WhereItem;

/**
 * 查询执行器接口
 * 
 *
 */

public interface UdExecutor {

	/**
	 * 根据传入参数执行，返回二维字符串数组
	 * 
	 * @param slice
	 * @param whereItems
	 * @return String[][]
	 * @throws QexecException
	 */
	public String[][] executeQuery(Slice slice, WhereItem[] whereItems) throws QexecException;
	
	/**
	 * 向某切片插入一条记录
	 * 
	 * @param slice
	 * @param whereItems
	 * @return int
	 * @throws QexecException
	 */
	public int executeInsert(Slice slice, WhereItem[] whereItems) throws QexecException;

	/**
	 * 修改某切片
	 * 
	 * @param slice
	 * @param whereItems
	 * @return int
	 * @throws QexecException
	 */
	public int executeUpdate(Slice slice, WhereItem[] whereItems) throws QexecException;
	
	/**
	 * 删除某切片记录
	 * 
	 * @param slice
	 * @param whereItems
	 * @return int
	 * @throws QexecException
	 */
	public int executeDelete(Slice slice, WhereItem[] whereItems) throws QexecException;
	
	
}
