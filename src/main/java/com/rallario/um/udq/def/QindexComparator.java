/*
 * Orders Field objects by getQIndex, ascending. Because Field starts qIndex at 1000, fields given
 * a smaller qIndex sort ahead of those left at the default. For example, 5 against 1000 gives -1.
 */
package com.rallario.um.udq.def;

import java.util.Comparator;

/**
 * @desc 比较qindex属性
 */
class QindexComparator implements Comparator<Field> {

	@Override
	public int compare( Field f1, Field f2) {
		if( f1.getQIndex()>f2.getQIndex()) return 1;
		if( f1.getQIndex()<f2.getQIndex()) return -1;
		return 0;
	}
	
}
