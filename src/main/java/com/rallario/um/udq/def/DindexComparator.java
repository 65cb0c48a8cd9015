/*
 * Orders Field objects by getIndex, ascending. Comparing with < and > instead of subtracting
 * avoids int overflow. For example, indexes 3 and 7 give -1, and equal indexes give 0, so a stable
 * sort keeps such fields in their original order.
 */
package com.rallario.um.udq.def;

import java.util.Comparator;

/**
 * @desc 按index属性升序比较
 */
class DindexComparator implements Comparator<Field>{

	@Override
	public int compare( Field f1, Field f2) {
		if( f1.getIndex()>f2.getIndex()) return 1;
		if( f1.getIndex()<f2.getIndex()) return -1;
		return 0;
	}
	
}
