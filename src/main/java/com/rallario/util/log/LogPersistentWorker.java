/*
 * Background thread that persists items other threads hand to it: push stores an item in the
 * worker's own queue, and run loops without end, draining that queue through the subclass's
 * persistentLog and then sleeping timeBetweenCheckRunsMillis, 2000 by default. The queue returns
 * newest first, so a batch pushed between checks is persisted in reverse order.
 */
package com.rallario.util.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class  LogPersistentWorker<T> extends Thread {
	private Log logger = LogFactory.getLog(LogPersistentWorker.class);
	private   long timeBetweenCheckRunsMillis = 2000;
	private LogPersistentQueue<T> queue = null;
	
	public LogPersistentWorker(){
		super();
		queue = new LogPersistentQueue<T>();
	}
	
	public LogPersistentWorker(int minSize,int maxSize){
		super();
		queue = new LogPersistentQueue<T>(minSize, maxSize);
	}
	
	public  void push(T t){
		queue.add(t);
	}

	public void run() {
		while(true){
			T t = null;
			while((t = queue.next()) != null){
				try{
					// A failing item is printed and dropped, since next already removed it, and
					// draining carries on with the next one.
					persistentLog(t);
				}catch(Exception e){
					e.printStackTrace();
				}			
			}
			
			try {
				Thread.sleep(timeBetweenCheckRunsMillis);
			} catch (InterruptedException e) {
				e.printStackTrace();				
				logger.error("Thread.sleep: " + e);
			}
		}
	}
	
	public abstract void persistentLog( T t);	

	/**
	 * @return the timeBetweenCheckRunsMillis
	 */
	public long getTimeBetweenCheckRunsMillis() {
		return timeBetweenCheckRunsMillis;
	}

	/**
	 * @param timeBetweenCheckRunsMillis the timeBetweenCheckRunsMillis to set
	 */
	public void setTimeBetweenCheckRunsMillis(long timeBetweenCheckRunsMillis) {
		this.timeBetweenCheckRunsMillis = timeBetweenCheckRunsMillis;
	}

}
