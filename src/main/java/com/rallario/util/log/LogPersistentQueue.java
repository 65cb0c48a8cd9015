/*
 * Holds pending items in a synchronized list and hands them back newest first: add appends and
 * advances cursor, and next returns and removes the element at cursor and then steps it back. So
 * cursor is the index of the last element, and -1 means empty.
 */
package com.rallario.util.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogPersistentQueue<T>{		
	private  int maxSize = 60;
	private  int minSize = 30;
	
	private volatile int cursor = -1;
	
	/**
	 * Initial capacity always comes from the field default of 30, because this initializer runs
	 * before either constructor assigns minSize; neither size limits how many items add accepts.
	 */
	private List<T> queue = Collections.synchronizedList(new ArrayList<T>(minSize)); 
	
	public LogPersistentQueue(){
	}
	
	public LogPersistentQueue(int minSize,int maxSize){
		this.minSize = minSize;
		this.maxSize = maxSize;
	}
	
    public void add(T t){    
    	synchronized (queue) {
    		queue.add(t);
    		cursor++;
		}    	
    }
    
    public T next(){
    	T t = null;    	
    	if(cursor == -1){
    		return t ;
    	}

    	synchronized (queue) {
    		t = queue.get(cursor);
    		queue.remove(cursor);
    		cursor--;
		}    	
    	return t;
    }
    
    public void clear(){
    	synchronized (queue) {
    		queue.clear();
    		cursor = -1;
		}    	
    }
    
    public int getNumElement(){
    	int i ;
    	synchronized (queue) {
    		i = cursor+1;
		}
    	return i;
    }

	/**
	 * @return the maxSize
	 */
	public int getMaxSize() {
		return maxSize;
	}

	/**
	 * @param maxSize the maxSize to set
	 */
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * @return the minSize
	 */
	public int getMinSize() {
		return minSize;
	}

	/**
	 * @param minSize the minSize to set
	 */
	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}
}
