/*
 * Replaces the raw values of display columns with labels from a key/value group named in each
 * field's valueConv. The group is either a stored one fetched through kvHelper or an inline list
 * parsed here. Row 0 is left alone as the header, and the array is changed in place and also
 * returned. A #self# mark in valueConv keeps the raw key beside its label.
 */
package com.rallario.um.udq.iif.conversion;

import com.rallario.um.kv.IKvHelper;
import com.rallario.um.kv.KvEntity;
import com.rallario.um.kv.KvEntityGroup;
import com.rallario.um.udq.def.Field;
import com.rallario.um.udq.def.Slice;
import com.rallario.util.ToolKit;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("unchecked")
public class DataConversion implements IMapBeforeOut{
	public static final String CONTAIN_SELF="#self#";
	private Log logger=LogFactory.getLog(DataConversion.class);
	private IKvHelper kvHelper;
	public String[][] convert(Slice slice,String[][] resultSet){
		if(resultSet==null||resultSet.length<=1){
			return resultSet;
		}
		List<Field> fields=slice.getDisplayFields();
		// Field index i is used as the column index, so display fields must be in the same order
		// as the result set columns.
		for(int i=0;i<fields.size();i++){
			Field field=fields.get(i);
			String conv=field.getValueConv();
			if(ToolKit.isNullOrBlank(conv)){
				continue;
			}
			logger.debug("Convert value for field '"+field.getId()+"' which is son of slice '"+slice.getId()+"'.The valueconv is: "+field.getValueConv());
			//need to convert value
			//check if a self mark exists
			boolean subLabel_contain_self=false;
			boolean mark_first=false;
			// The mark counts as first only at index 0 of the trimmed text: "#self#1:On" turns 1
			// into "1(On)", while "1:On#self#" turns it into "On(1)".
			int selfMarkIndex=conv.trim().indexOf(CONTAIN_SELF);
			if(selfMarkIndex>-1){
				subLabel_contain_self=true;
				if(selfMarkIndex==0){
					mark_first=true;
				}
			}
			//remove self mark from conv;
			String pureConv=conv.replaceAll(CONTAIN_SELF, "");
			//check if using a kv 
			KvEntityGroup kvEntityGroup=null;
			String trimmedConv=pureConv.trim();
			// Once the mark is removed, a leading # names a stored group: "#status" looks up id
			// status.
			if(trimmedConv.startsWith("#")){//if a kv be pointed
				String kvId=trimmedConv.replaceFirst("#", "");
				kvEntityGroup=kvHelper.getKvEntityGroup(kvId);
			}else{//else a entity string
				kvEntityGroup=parseGroup(pureConv);
			}
			// A null or empty group leaves the column unchanged.
			if(kvEntityGroup!=null&&kvEntityGroup.getKvEntities().size()>0){
				resultSet=replace(i,resultSet,kvEntityGroup,subLabel_contain_self,mark_first);
			}
		}
		return resultSet;	
	}

	private String[][] replace(int fieldIndex,String[][] data,KvEntityGroup kvEntityGroup,boolean subLabel_contain_self,boolean mark_first){
		for(int i=1;i<data.length;i++){
			String key=data[i][fieldIndex];
			KvEntity kvEntity=kvEntityGroup.getKvEntity(key);
			// Keys with no label, including inline entries written without a colon, keep their raw
			// value.
			if(kvEntity==null||kvEntity.getValue()==null){
				data[i][fieldIndex]=key;
			}else{
				String value=kvEntity.getValue();
				if(subLabel_contain_self){
					if(mark_first){
						data[i][fieldIndex]=key+"("+value+")";
					}else{
						data[i][fieldIndex]=value+"("+key+")";
					}
				}else{
					data[i][fieldIndex]=value;
				}
			}
		}
		return data;
	}
	private KvEntityGroup parseGroup(String entityString){
		// Doubled separators escape literal ones: ";;" and "::" become placeholders before
		// splitting and are restored after. So "a:x;;y;b:z" maps a to "x;y" and b to "z". Text
		// after a second single colon in an entry is dropped.
		String es=entityString.replaceAll("\\;\\;", "@&%").replaceAll("\\:\\:", "%&@");
		KvEntityGroup kvEntityGroup=new KvEntityGroup();
		String[] entityConstitutions=es.split(";");
		for(int i=0;i<entityConstitutions.length;i++){
			String[] keyAndValue=entityConstitutions[i].split(":");
			KvEntity kvEntity=new KvEntity();
			kvEntity.setKey(keyAndValue[0].replaceAll("@&%", ";").replaceAll("%&@"	, ":"));
			if(keyAndValue.length>1){
				kvEntity.setValue(keyAndValue[1].replaceAll("@&%", ";").replaceAll("%&@"	, ":"));
			}
			kvEntityGroup.saveOrUpdateKvEntity(kvEntity);
		}
		return kvEntityGroup;
	}
	public IKvHelper getKvHelper() {
		return kvHelper;
	}
	public void setKvHelper(IKvHelper kvHelper) {
		this.kvHelper = kvHelper;
	}

}
