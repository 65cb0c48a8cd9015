/*
 * Serves a slice from a local text file, for queries only. executeQuery loads the whole file named
 * by the slice and ignores the where items. The three write methods log a warning and return -1
 * without throwing.
 */
package com.rallario.um.udq.qe;

import com.rallario.um.udq.def.Slice;
import com.rallario.um.udq.iif.WhereItem;
import com.rallario.util.ITxtFileDataLoader;
import com.rallario.util.LocalTxtFileDataLoader;
import com.rallario.util.MessageResourceUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 基于本地文件的查询执行器
 * 只支持 Query 操作
 *
 */

public class LocalFileUdExecutor implements UdExecutor {

	/** logger */
	private static Log logger = LogFactory.getLog(LocalFileUdExecutor.class);

	/** MessageResourceUtil */
	private static MessageResourceUtil mrUtil = MessageResourceUtil
			.getRegisteredMessageResourceUtil("com.rallario.um.udq.messageResources_udq");

	/**
	 * 加载本地文本文件,转换为 二维字符串数组
	 * <p>
	 * 调用 {@link ITxtFileDataLoader} 的 load 方法. 如果不能加载数据文件,返回 null.
	 */
	public String[][] executeQuery(Slice slice, WhereItem[] whereItems) throws QexecException {
		// Fields are split on commas, and the loaded rows are not filtered by the where items.
		ITxtFileDataLoader ilfDataLoader = new LocalTxtFileDataLoader(",");
		
		String filepath = slice.getFilepath();
		String[][] result = null;
		try {
			result = ilfDataLoader.load(filepath);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(mrUtil.getMessageResource("qe.error")
					+ " -- "
					+ e.getMessage());
		}
		return result;
	}

	public int executeDelete(Slice slice, WhereItem[] whereItems) throws QexecException {
		logger.warn(mrUtil.getMessageResource("lf.exec.notsupported", "DELETE"));
		// -1 marks an unsupported operation; executeInsert and executeUpdate do the same.
		return -1;
	}

	public int executeInsert(Slice slice, WhereItem[] whereItems) throws QexecException {
		logger.warn(mrUtil.getMessageResource("lf.exec.notsupported", "INSERT"));
		return -1;
	}

	public int executeUpdate(Slice slice, WhereItem[] whereItems) throws QexecException {
		logger.warn(mrUtil.getMessageResource("lf.exec.notsupported", "UPDATE"));
		return -1;
	}

}
