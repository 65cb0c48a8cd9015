/*
 * Runs a slice's query or update through the executor the slice names. For a successful query the
 * rows are optionally copied and passed through the slice's own machine class. They then go
 * through the injected machineAndProcs chain when useProcs is true and then incrementDataFiller,
 * and are finally queued as a log record for logged slices. Executor lookup and execution failures
 * come back as the result's code and message instead of being thrown. Executors, chain, filler and
 * log thread are set through setters and shared by all calls.
 */
package com.rallario.um.udq.iif;

import com.rallario.um.log.ILogEntity;
import com.rallario.um.log.LogEntity;
import com.rallario.um.log.LogServiceThread;
import com.rallario.um.udq.def.Field;
import com.rallario.um.udq.def.Slice;
import com.rallario.um.udq.iif.conversion.IMapBeforeOut;
import com.rallario.um.udq.iif.conversion.IncrementDataFiller;
import com.rallario.um.udq.qe.LocalFileUdExecutor;
import com.rallario.um.udq.qe.QexecException;
import com.rallario.um.udq.qe.UdExecutor;
import com.rallario.util.MessageResourceUtil;
import com.rallario.util.ToolKit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataProcessor implements IDataProcessor {
	/**
	 * Executor id that bypasses the executors map and yields a new LocalFileUdExecutor on each
	 * call.
	 */
	public static final String EXECUTOR_DEFAULT_FILE = "FILE";
	private static Log logger = LogFactory.getLog(DataProcessor.class);
	private static MessageResourceUtil mrUtil = MessageResourceUtil
			.getRegisteredMessageResourceUtil("com.rallario.um.udq.messageResources_udq");

	/**
	 * Keyed by the trimmed id from slice.getExecutor(); null until setExecutors, so it must be set
	 * before any slice naming an id other than FILE runs.
	 */
	private Map<String, UdExecutor> executors = null;
	// 转换器,可为业务处理器设定,也可为转换器设定
	protected List<IMachineAndProc> machineAndProcs = new ArrayList<IMachineAndProc>();
	private IMapBeforeOut incrementDataFiller = new IncrementDataFiller();

	/**
	 * Optional; when null, log records are still built for logged slices but not queued.
	 */
	private LogServiceThread<ILogEntity> logServiceThread = null;

	@Override
	public DataResult procQuery(Slice slice, WhereItem[] whereItems,
			boolean useProcs) {
		/*
		 * 是否缺省使用数据处理器
		 */
		boolean useDefaultDataProcs = false;
		return procQuery(slice, whereItems, useProcs, useDefaultDataProcs);
	}

	@Override
	public DataResult procQuery(Slice slice, WhereItem[] whereItems,
			boolean useProcs, boolean useDefaultDataProcs) {
		DataResult result = new DataResult();
		result.setResultCode(DataResult.SUCC);

		ILogEntity logEntity = null;

		UdExecutor executor;
		String[][] newArray = null;
		try {
			// A lookup failure returns at once with no rows and the exception's message.
			executor = this.fetchExecutor(slice);
		} catch (Exception e) {
			result.setResultCode(DataResult.EXCEPTION);
			result.setResultMessage(e.getMessage());
			return result;
		}
		try {
			// On QexecException newArray stays null and the code becomes EXCEPTION, so the whole
			// success branch is skipped.
			newArray = executor.executeQuery(slice, whereItems);
		} catch (QexecException e) {
			e.printStackTrace();
			result.setResultCode(DataResult.EXCEPTION);
			result.setResultMessage(mrUtil.getMessageResource("qe.error"));
			logger.error(mrUtil.getMessageResource("qe.error") + " -- "
					+ e.getMessage());
		}

		if (result.getResultCode() == DataResult.SUCC) {
			// 设置数据备份
			if (slice.isKeepOriginalData()) {
				// Copied before any conversion, so getOriginalResult holds the executor's rows
				// while getResult holds the converted ones.
				result.setOriginalResult(cloneOriginalData(newArray));
			}

			/*
			 * 执行"机器构造"任务
			 */
			newArray = this.machineAndProc(slice, newArray);

			/*
			 * 是否执行配置的业务处理过程(默认不使用)
			 */
			if (useProcs) {
				for (IMachineAndProc mp : this.machineAndProcs) {
					newArray = mp.convert(slice, newArray);
				}
			}

			// The filler runs last and whatever useProcs says, after the machine class and the
			// optional chain.
			newArray = incrementDataFiller.convert(slice, newArray);

			if (slice.isLog()) {
				logEntity = createLogEntity(slice, whereItems, newArray);
			}
			// 将日志信息传递至LogServiceThread
			if (logServiceThread != null && logEntity != null) {
				logServiceThread.push(logEntity);
			}
		}
		result.setResult(newArray);
		return result;
	}

	/**
	 * The log record of one query of a logged slice: status 1 with rows, 0 without; the rows go to
	 * the file named by getSavedFilename.
	 */
	private ILogEntity createLogEntity(Slice slice, WhereItem[] whereItems, String[][] data) {
		LogEntity logEntity = new LogEntity();
		logEntity.setCategory(slice.getId());
		logEntity.setFinish_time(new Date());
		// A two-row array is logged as having data; a one-row or empty array, or null, as having
		// none.
		logEntity.setResult_status(data != null && data.length > 1 ? LogServiceThread.QUERY_RESULT_STATUS_SUC_HASDATA
				: LogServiceThread.QUERY_RESULT_STATUS_SUC_NODATA);
		logEntity.setData(data);
		StringBuffer conditions = new StringBuffer();
		if (whereItems != null) {
			for (WhereItem item : whereItems) {
				if (item != null) {
					// Non-null items are joined as (a),(b) using each WhereItem's toString; null
					// items are skipped.
					conditions.append(conditions.length() == 0 ? "(" : ",(").append(item).append(")");
				}
			}
		}
		logEntity.setConditions(conditions.toString());
		logEntity.getSavedFilename();
		return logEntity;
	}

	@Override
	public DataResult procQuery(Slice slice, WhereItem[] whereItems) {
		boolean procAll = false;
		return procQuery(slice, whereItems, procAll);
	}

	/**
	 * 执行机器构造任务
	 * 
	 * @param slice
	 * @param newArray
	 * @return
	 */
	private String[][] machineAndProc(Slice slice, String[][] newArray) {
		String machine = slice.getMpClass();
		if (ToolKit.isNullOrBlank(machine))
			return newArray;
		try {
			// A new instance is made by reflection on every query, so the class needs a public
			// no-argument constructor and must implement IMachineAndProc.
			newArray = ((IMachineAndProc) Class.forName(machine).newInstance())
					.convert(slice, newArray);
		} catch (Exception e) {
			// Any failure, a missing class or bad cast included, is only logged, and the rows from
			// before this step are returned.
			logger.error(mrUtil.getMessageResource("mp.error", slice.getId()));
		}
		return newArray;
	}

	/**
	 * 拷贝原始查询结构
	 * 
	 * @param newArray
	 * @return
	 */
	private String[][] cloneOriginalData(String[][] newArray) {
		// Every row gets the width of row 0, e.g. a 3x4 input gives a 3x4 copy; the String
		// elements are shared, not copied.
		String[][] result = new String[newArray.length][newArray.length == 0 ? 0 : newArray[0].length];
		for (int i = 0; i < newArray.length; i++) {
			for (int j = 0; j < newArray[0].length; j++) {
				result[i][j] = newArray[i][j];
			}
		}
		return result;
	}

	/**
	 * 根据查询结果返回前过滤被disalbe=false的字段
	 * 
	 * @param slice
	 * @param newArray
	 * @return
	 */
	public static String[][] filterDisalbeFields(Slice slice, String[][] newArray) {
		// Columns follow getDisplayFields order; getIndex is 1-based, so a field with index 3
		// reads column 2, and 5-column rows with 2 display fields become 2-column rows.
		List<Field> fields = slice.getDisplayFields();
		String[][] result = new String[newArray.length][fields.size()];
		int colIndex = 0;
		for (Field f : fields) {
			for (int row = 0; row < newArray.length; row++) {
				result[row][colIndex] = newArray[row][f.getIndex() - 1];
			}
			colIndex++;
		}
		return result;
	}

	/**
	 * Blank fails, FILE gives a fresh local-file executor, and anything else must be a key of
	 * executors.
	 */
	private UdExecutor fetchExecutor(Slice slice) throws Exception {
		String executor = slice.getExecutor();
		if (ToolKit.isNullOrBlank(executor)) {
			logger.error(mrUtil.getMessageResource("ex.notfound", slice.getId()));
			throw new Exception(mrUtil.getMessageResource("ex.notfound", slice.getId()));
		}
		// Trimmed before both checks, so ' FILE ' selects the file executor.
		String executorId = executor.trim();
		if (EXECUTOR_DEFAULT_FILE.equals(executorId)) {
			return new LocalFileUdExecutor();
		}
		UdExecutor e = executors.get(executorId);
		if (e == null) {
			logger.error(mrUtil.getMessageResource("ex.def.notfound", slice.getExecutor()));
			throw new Exception(mrUtil.getMessageResource("ex.def.notfound", slice.getExecutor()));
		}
		return e;
	}

	/**
	 * Matches operation exactly and case-sensitively; any other value runs nothing and reports 0
	 * records with SUCC, while a failed lookup reports -1.
	 */
	@Override
	public UpdateDataResult procUpdate(Slice slice, WhereItem[] whereItems, String operation) {
		UpdateDataResult result = new UpdateDataResult();
		result.setResultCode(DataResult.SUCC);

		UdExecutor executor;
		int recordNum = 0;

		try {
			executor = this.fetchExecutor(slice);
		} catch (Exception e) {
			result.setResultCode(DataResult.EXCEPTION);
			result.setResultMessage(e.getMessage());
			result.setUpdatedRecords(-1);
			return result;
		}
		try {
			if ("delete".equals(operation)) {
				recordNum = executor.executeDelete(slice, whereItems);
			} else if ("update".equals(operation)) {
				recordNum = executor.executeUpdate(slice, whereItems);
			} else if ("insert".equals(operation)) {
				recordNum = executor.executeInsert(slice, whereItems);
			}
			result.setUpdatedRecords(recordNum);
		} catch (QexecException e) {
			e.printStackTrace();
			result.setResultCode(DataResult.EXCEPTION);
			result.setResultMessage(mrUtil.getMessageResource("update.exec.error"));
			logger.error(mrUtil.getMessageResource("update.exec.error") + " -- "
					+ e.getMessage());
		}
		return result;
	}

	public LogServiceThread<ILogEntity> getLogServiceThread() {
		return logServiceThread;
	}

	public void setLogServiceThread(LogServiceThread<ILogEntity> logServiceThread) {
		this.logServiceThread = logServiceThread;
	}

	public List<IMachineAndProc> getMachineAndProcs() {
		return machineAndProcs;
	}

	public void setMachineAndProcs(List<IMachineAndProc> machineAndProcs) {
		this.machineAndProcs = machineAndProcs;
	}

	public Map<String, UdExecutor> getExecutors() {
		return executors;
	}

	public void setExecutors(Map<String, UdExecutor> executors) {
		this.executors = executors;
	}

	public IMapBeforeOut getIncrementDataFiller() {
		return incrementDataFiller;
	}

	public void setIncrementDataFiller(IMapBeforeOut incrementDataFiller) {
		this.incrementDataFiller = incrementDataFiller;
	}
}
