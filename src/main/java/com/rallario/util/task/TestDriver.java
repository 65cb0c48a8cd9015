/*
 * Feeds 110 items into the shared pool in order. Items 1 to 99 go to task_id "123", except
 * multiples of 10, which go to "678". Item 100 is the end item for "123", items 101 to 109 go to
 * "678" and item 110 ends "678". After each end item, main spins until the entry is ended and its
 * finished count equals its submitted count, then prints the list.
 */
package com.rallario.util.task;

public class TestDriver {
	
	/**
	 * Every TestDriver gets the same manager from newInstance, so the separate instances made per
	 * item all feed one hlrMap.
	 */
	ThreadPoolManager tpm = ThreadPoolManager.newInstance();

	public void addHlrTask(TaskObject m) {
		tpm.addHlrTask(m);
	}
		

	public static void main(String[] args) throws Exception {
		for (int i = 1; i <=110; i++) {
			if (i>100) {				
				if(i == 110){					
					if ( true ) {
						TestDriver tod = new TestDriver();
						tod.addHlrTask(new TaskObject("678", "678"+"_"+Integer.toString(i)+"_TASK_END_FLAG" ,true));
						TaskRsltObject tro =null;
						// The loop busy-waits without sleeping. The end item can finish before
						// earlier items, so isEnd alone does not mean the list is complete.
						while (true) {
							 tro = tod.tpm.hlrMap.get("678");
							if (tro.isEnd()) {
								if (tro.getTaskNum()==tro.getTaskEndNum()) {
									// the last worker ends its append under the map lock
									synchronized (tod.tpm.hlrMap) {
										System.out.println("task_id:"+"678"+";size:"+tro.getRsltList().size()+":"+tro.getRsltList());
									}
									break;
								}
								else
									continue;
							}
						}						
					}
				}else{
					TestDriver tod = new TestDriver();
					tod.addHlrTask(new TaskObject("678", "678"+"_"+Integer.toString(i),false));
					
				}
			} else {
				if (i == 100) {
					if (true) {
						TestDriver tod = new TestDriver();
						TestDriver hlr_sub = new TestDriver();
						hlr_sub.addHlrTask(new TaskObject("123","123"+"_"+Integer.toString(i)+"_TASK_END_FLAG" , true));
						TaskRsltObject tro =null;
						while (true) {
							 tro = tod.tpm.hlrMap.get("123");
							if (tro.isEnd()) {
								if (tro.getTaskNum()==tro.getTaskEndNum()) {
									// the last worker ends its append under the map lock
									synchronized (tod.tpm.hlrMap) {
										System.out.println("task_id:"+"123"+";size:"+tro.getRsltList().size()+":"+tro.getRsltList());
									}
									break;
								}
								else
									continue;
							}
						}
					}
				} else {
					if (i % 10 == 0) {
						TestDriver tod = new TestDriver();
						tod.addHlrTask(new TaskObject("678","678"+"_"+Integer.toString(i) , false));						
					} else {
						TestDriver tod = new TestDriver();
						tod.addHlrTask(new TaskObject("123","123"+"_"+Integer.toString(i), false));
					}
				}
			}
		}
	}

}
