/*
 * Resolves a slice id into a Slice definition through qdHelper and hands it on. Single queries and
 * updates go to dataProcessor, and batches of tasks go to dqtProcessor, which also receives
 * dataProcessor. The collaborators come from the setters and must be in place before any dispatch
 * method runs, since none of them is checked for null. A slice that cannot be loaded never escapes
 * as an exception: it becomes a FAIL result for single calls or a null entry for batches.
 */
package com.rallario.um.udq.iif;

import com.rallario.um.udq.cache.CacheDepository;
import com.rallario.um.udq.def.IQueryDefinitionHelper;
import com.rallario.um.udq.def.Slice;
import com.rallario.um.udq.iif.task.DqtProcessor;
import com.rallario.util.MessageResourceUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskDispatcher implements ITaskDispatcher {
	private Log logger=LogFactory.getLog(TaskDispatcher.class);
	private CacheDepository cacheDepository=null;
	
	private IDataProcessor dataProcessor		=null;
	private IQueryDefinitionHelper qdHelper		=null;
	private DqtProcessor		   dqtProcessor	=null;
	/**
	 * Resolves message keys such as ds.cfg.error and slice.notfound from the udq message bundle;
	 * slice.notfound takes the slice id as its argument.
	 */
	private MessageResourceUtil	   mrUtil		=MessageResourceUtil.getRegisteredMessageResourceUtil("com.rallario.um.udq.messageResources_udq");
	/**
	 * Result code FAIL means the slice could not be loaded. Callers get the same "ds.cfg.error"
	 * message whether loading threw or found nothing; only the log tells the two cases apart.
	 */
	public DataResult dispatch(String sliceId,WhereItem[] initialWhere,boolean useProcs){
		Slice slice=null;
		try{
			slice=loadSlice(sliceId);
		}catch(Exception ex){
			ex.printStackTrace();
			DataResult errorResult=new DataResult();
			errorResult.setResultCode(DataResult.FAIL);
			errorResult.setResultMessage(
				mrUtil.getMessageResource("ds.cfg.error")
			);
			logger.error(mrUtil.getMessageResource("slice.xml.parse.error")+" -- "+ex.getMessage());
			return errorResult;
		}
		if(slice==null){
			DataResult errorResult=new DataResult();
			errorResult.setResultCode(DataResult.FAIL);
			errorResult.setResultMessage(
				mrUtil.getMessageResource("ds.cfg.error")
			);
			logger.error(
				mrUtil.getMessageResource("slice.notfound",sliceId)
			);
			return errorResult;
		}
		return dataProcessor.procQuery(slice, initialWhere, useProcs);
	}	
	/**
	 * Same lookup and failure handling as dispatch, but the error object is an UpdateDataResult,
	 * so callers get the update-shaped result in every case; the slice goes to procUpdate with the
	 * operation string.
	 */
	public UpdateDataResult dispatchUpdate(String sliceId,WhereItem[] initialWhere,String operation){
		Slice slice=null;
		try{
			slice=loadSlice(sliceId);
		}catch(Exception ex){
			ex.printStackTrace();
			UpdateDataResult errorResult=new UpdateDataResult();
			errorResult.setResultCode(DataResult.FAIL);
			errorResult.setResultMessage(
				mrUtil.getMessageResource("ds.cfg.error")
			);
			logger.error(mrUtil.getMessageResource("slice.xml.parse.error")+" -- "+ex.getMessage());
			return errorResult;
		}
		if(slice==null){
			UpdateDataResult errorResult=new UpdateDataResult();
			errorResult.setResultCode(DataResult.FAIL);
			errorResult.setResultMessage(
					mrUtil.getMessageResource("ds.cfg.error")
			);
			logger.error(
				mrUtil.getMessageResource("slice.notfound",sliceId)
			);
			return errorResult;
		}
		return dataProcessor.procUpdate(slice, initialWhere, operation);
	}
	/**
	 * Entries in the returned array line up with tasks by index. An entry stays null when its task
	 * is null, its slice fails to load or is missing, or the processor returns null. For tasks [A,
	 * null, B] where B has no slice, the result is [resultA, null, null]. A null array returns
	 * null, and an empty one returns an empty array.
	 */
	public String[] dispatch(DataQueryTask[] tasks, boolean useProcs) {
		if(tasks==null)
			return null;
		String[] results=new String[tasks.length];
		for(int i=0;i<tasks.length;i++){
			if(tasks[i]==null){
				continue;
			}
			Slice slice=null;

			try{
				slice=loadSlice(tasks[i].getName());
			}catch(Exception ex){
				ex.printStackTrace();
				logger.error(
						mrUtil.getMessageResource("slice.notfound",tasks[i].getName())
					);
				continue;
			}
			if(slice==null){
				logger.error(
					mrUtil.getMessageResource("slice.notfound",tasks[i].getName())
				);
				continue;
			}
			String processResult=dqtProcessor.process(tasks[i],dataProcessor,slice,useProcs);
			if(processResult!=null){
				results[i]=processResult;
			}
		}
		return results;
	}
	private Slice loadSlice(String id){
		return qdHelper.getSlice(id);
	}	
	public void setCacheDepository(CacheDepository cacheDepository) {
		this.cacheDepository = cacheDepository;
	}
	public CacheDepository getCacheDepository() {
		return cacheDepository;
	}	
	public IQueryDefinitionHelper getQdHelper() {
		return qdHelper;
	}
	public void setQdHelper(IQueryDefinitionHelper qdHelper) {
		this.qdHelper = qdHelper;
	}	
	public DqtProcessor getDqtProcessor() {
		return dqtProcessor;
	}
	public void setDqtProcessor(DqtProcessor dqtProcessor) {
		this.dqtProcessor = dqtProcessor;
	}
	public IDataProcessor getDataProcessor() {
		return dataProcessor;
	}
	public void setDataProcessor(IDataProcessor dataProcessor) {
		this.dataProcessor = dataProcessor;
	}

	
}
