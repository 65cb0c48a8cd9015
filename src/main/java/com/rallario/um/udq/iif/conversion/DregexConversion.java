/*
 * Rewrites each non-blank data cell of display columns that have a dRegex template, leaving the
 * header row alone: the cell becomes the template with every #thisvalue# replaced by the cell's
 * text.
 */
package com.rallario.um.udq.iif.conversion;

import com.rallario.um.udq.def.Field;
import com.rallario.um.udq.def.Slice;
import com.rallario.util.ToolKit;

import java.util.List;
import java.util.regex.Matcher;

@SuppressWarnings("unchecked")
public class DregexConversion implements IMapBeforeOut{
	public String[][] convert(Slice slice,String[][] resultSet){
		if(resultSet==null||resultSet.length<=1){
			return resultSet;
		}
		List<Field> fields=slice.getDisplayFields();
		for(int i=0;i<fields.size();i++){
			Field field=fields.get(i);			
			if(ToolKit.isNullOrBlank(field.getDRegex())){
				continue;
			}
			for(int j=1;j<resultSet.length;j++){
				String value=resultSet[j][i];
				if(ToolKit.isNullOrBlank(value)){
					continue;
				}
				// quoteReplacement makes $ and \ in the cell literal; template "[#thisvalue#]"
				// with value "5" gives "[5]".
				value=field.getDRegex().replaceAll("#thisvalue#", Matcher.quoteReplacement(value));
				resultSet[j][i]=value;
			}
		}
		return resultSet;	
	}
}
