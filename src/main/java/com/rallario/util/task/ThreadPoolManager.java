/*
 * Runs TaskThread workers on a bounded pool and keeps the per-task_id tallies in hlrMap.
 * addHlrTask counts each item under the map lock, then hands a worker to the pool. When the 4
 * threads and 4 queue slots are all busy, the rejection handler parks the TaskObject in msgQueue.
 * A scheduler thread takes at most one parked item per second and resubmits it.
 */
package com.rallario.util.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
	
	public Map<String,TaskRsltObject> hlrMap = new HashMap<String,TaskRsltObject>();
	
	/**
	 * This is an eagerly built singleton. The constructor is private, so newInstance is the only
	 * way to reach it.
	 */
	private static ThreadPoolManager tpm = new ThreadPoolManager();
	
	private static final int CORE_POOL_SIZE = 2;
    private static final int MAX_POOL_SIZE = 4;
    private static final int KEEP_ALIVE_TIME = 0;
    private static final int WORK_QUEUE_SIZE = 4;
	
	//buffer for FIFO processing
    Queue msgQueue = new ConcurrentLinkedQueue();
    
    final Runnable accessBufferThread = new Runnable(){
        public void run() {
            // Only one item is taken per tick, so a backlog of n parked items takes about n
            // seconds to drain. A resubmit that is rejected again goes to the queue's tail.
            if (hasMoreAcquire()) {
            	TaskObject m = (TaskObject) msgQueue.poll();
                TaskThread task = new TaskThread(m,hlrMap);
                threadPool.execute(task);
            }
        }
    };
    
    final RejectedExecutionHandler handler = new RejectedExecutionHandler(){
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			// The cast holds because only TaskThread instances are ever given to this pool.
			TaskThread t = (TaskThread) r;
            msgQueue.offer(t.getTaskObject());			
		}
	};
	
	final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
            TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(WORK_QUEUE_SIZE),
            handler);
	
	//execute every period
    final ScheduledExecutorService scheduler =
        Executors.newScheduledThreadPool(1);
 
    final ScheduledFuture taskHandler =
        scheduler.scheduleAtFixedRate(accessBufferThread, 0, 1, TimeUnit.SECONDS);
    
    
    public static ThreadPoolManager newInstance(){
    	return tpm;
    }
    
    private ThreadPoolManager(){
    	super();    	
    }
    
    private boolean hasMoreAcquire() {
    	return !msgQueue.isEmpty();
    }
    
    public void addHlrTask(TaskObject m) {
    	
    	synchronized(hlrMap){
    		// The first item for an id creates its entry with taskNum 1 and an empty list, and
    		// later items raise taskNum. Either way, the count is in place before any worker for
    		// the item can raise taskEndNum.
    		if (hlrMap.get(m.getTask_id())==null) {
    			List rsltList = new ArrayList();
    			TaskRsltObject tro = new TaskRsltObject(rsltList,1,0,false);
        		hlrMap.put(m.getTask_id(), tro);//指向一块堆内存
        	}
    		else{ 
    			TaskRsltObject tro = hlrMap.get(m.getTask_id());
    			tro.setTaskNum(tro.getTaskNum()+1);
    		}   		
    	}
    	
    	TaskThread task = new TaskThread(m,hlrMap);
    	threadPool.execute(task);
    	
	}

}
