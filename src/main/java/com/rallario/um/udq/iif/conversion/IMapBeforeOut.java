/*
 * Contract for a step that rewrites a slice's result table before it is output and returns the
 * table.
 */
package com.rallario.um.udq.iif.conversion;

import com.rallario.um.udq.def.Slice;
import com.rallario.um.udq.iif.IMachineAndProc;

/**
 * 数据处理接口，对Slice返回的数据在输出前进行转换处理
 *
 */
public interface IMapBeforeOut extends IMachineAndProc {
	public String[][] convert(Slice slice,String[][] data);	
}
