/*
 * Keeps a synchronized list used as a stack: cursor is the index of the newest element, or -1 when
 * empty. Because next takes the newest first, after add(A) and add(B) it returns B, then A, then
 * null.
 */
package com.rallario.um.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Queue<T> {
	private int maxSize = 60;
	private int minSize = 30;
	private volatile int cursor = -1;
	/**
	 * The starting capacity is always the default minSize of 30, because field initializers run
	 * before the constructor body assigns its arguments.
	 */
	private List<T> queue = Collections.synchronizedList(new ArrayList<T>(minSize));
	
	public Queue() {
	}
	
	public Queue(int minSize, int maxSize) {
		this.minSize = minSize;
		this.maxSize = maxSize;
	}
	
	public void add(T t) {
		synchronized (queue) {
			queue.add(t);
			cursor++;
		}
	}
	
	public T next() {
		if (cursor == -1) {
			return null;
		}
		synchronized (queue) {
			T t = queue.get(cursor);
			queue.remove(cursor);
			cursor--;
			return t;
		}
	}
	
	public void clear() {
		synchronized (queue) {
			queue.clear();
			cursor = -1;
		}
	}
	
	/**
	 * The count is derived from cursor, so an empty queue gives -1 + 1 = 0.
	 */
	public int getNumElement() {
		synchronized (queue) {
			return cursor + 1;
		}
	}
	
	public int getMaxSize() {
		return maxSize;
	}
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	public int getMinSize() {
		return minSize;
	}
	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}
	
}
