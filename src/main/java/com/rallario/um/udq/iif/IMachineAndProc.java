/*
 * A single conversion step that maps a slice's rows to new rows.
 */
package com.rallario.um.udq.iif;

import com.rallario.um.udq.def.Slice;

/**
 * 数据计算过程
 */
public interface IMachineAndProc {
	String[][] convert(Slice slice, String[][] newArray);
}
