/*
 * Fills display columns whose field sqlType is "increment" with each data row's 1-based position,
 * leaving the header row alone.
 */
package com.rallario.um.udq.iif.conversion;

import com.rallario.um.udq.def.Field;
import com.rallario.um.udq.def.Slice;

import java.util.List;

/**
 * 自增字段数据的补入器
 *
 */
@SuppressWarnings("unchecked")
public class IncrementDataFiller implements IMapBeforeOut{
	public String[][] convert(Slice slice,String[][] resultSet){
		if(resultSet==null||resultSet.length<=1){
			return resultSet;
		}
		List<Field> fields=slice.getDisplayFields();
		for(int i=0;i<fields.size();i++){
			Field field=fields.get(i);
			if("increment".equals(field.getSqlType())){
				for(int j=1;j<resultSet.length;j++){
					// Existing cell text is overwritten: rows 1, 2 and 3 get "1", "2" and "3".
					resultSet[j][i]=j+"";
				}
			}
		}
		return resultSet;	
	}
}
