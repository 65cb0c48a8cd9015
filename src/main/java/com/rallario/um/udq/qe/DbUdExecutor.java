/*
 * Runs query, insert, update and delete against a database for a slice. Each method first converts
 * the where items with DbProcWhereItemTransfer, which maps logical field names to the slice's SQL
 * names. It then hands the list to the injected IDmlProcessor, naming the kind of write as a
 * lowercase string. A DbProcException is printed and rethrown as a QexecException carrying only
 * its message. setDmlProcessor must be called before any of these.
 */
package com.rallario.um.udq.qe;

import com.rallario.um.udq.db.DbProcException;
import com.rallario.um.udq.db.IDmlProcessor;
import com.rallario.um.udq.db.base.WhereEntity;
import com.rallario.um.udq.def.Slice;
import com.rallario.um.udq.iif.WhereItem;

import java.util.List;

/**
 * 基于数据库的查询执行器
 *
 */

public class DbUdExecutor implements UdExecutor {

	/** IDmlProcessor */
	private IDmlProcessor dmlProcessor = null;



	/* (non-Javadoc)
	 * @see com.rallario.um.udq.qe.UdExecutor#executeQuery(com.rallario.um.udq.def.Slice, com.rallario.um.udq.iif.WhereItem[])
	 */
	public String[][] executeQuery(Slice slice, WhereItem[] whereItems) throws QexecException {

		// 转换 WhereItems
		List<WhereEntity> list = new DbProcWhereItemTransfer().transfer(slice,
				whereItems);

		String[][] result = null;
		try {
			// A null where array reaches the processor as a null list, since transfer returns null
			// for it.
			result = this.dmlProcessor.processQuery(slice, list);
		} catch (DbProcException e) {
			e.printStackTrace();
			// The cause is not chained, so only the printed stack trace keeps it.
			throw new QexecException(e.getMessage());
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.rallario.um.udq.qe.UdExecutor#executeDelete(com.rallario.um.udq.def.Slice, com.rallario.um.udq.iif.WhereItem[])
	 */
	public int executeDelete(Slice slice, WhereItem[] whereItems) throws QexecException {

		// 转换 WhereItems
		List<WhereEntity> list = new DbProcWhereItemTransfer().transfer(slice,
				whereItems);

		int result = 0;
		try {
			// The string names the kind of write; executeInsert and executeUpdate differ from this
			// method only in that string.
			result = this.dmlProcessor.processUpdate(slice, list, "delete");
		} catch (DbProcException e) {
			e.printStackTrace();
			throw new QexecException(e.getMessage());
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.rallario.um.udq.qe.UdExecutor#executeInsert(com.rallario.um.udq.def.Slice, com.rallario.um.udq.iif.WhereItem[])
	 */
	public int executeInsert(Slice slice, WhereItem[] whereItems) throws QexecException {

		// 转换 WhereItems
		List<WhereEntity> list = new DbProcWhereItemTransfer().transfer(slice,
				whereItems);

		int result = 0;
		try {
			result = this.dmlProcessor.processUpdate(slice, list, "insert");
		} catch (DbProcException e) {
			e.printStackTrace();
			throw new QexecException(e.getMessage());
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.rallario.um.udq.qe.UdExecutor#executeUpdate(com.rallario.um.udq.def.Slice, com.rallario.um.udq.iif.WhereItem[])
	 */
	public int executeUpdate(Slice slice, WhereItem[] whereItems) throws QexecException {

		// 转换 WhereItems
		List<WhereEntity> list = new DbProcWhereItemTransfer().transfer(slice,
				whereItems);

		int result = 0;
		try {
			result = this.dmlProcessor.processUpdate(slice, list, "update");
		} catch (DbProcException e) {
			e.printStackTrace();
			throw new QexecException(e.getMessage());
		}

		return result;
	}

	public IDmlProcessor getDmlProcessor() {
		return dmlProcessor;
	}

	public void setDmlProcessor(IDmlProcessor dmlProcessor) {
		this.dmlProcessor = dmlProcessor;
	}

}
