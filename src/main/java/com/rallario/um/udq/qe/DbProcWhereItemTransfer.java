package com.rallario.um.udq.qe;

import com.rallario.um.udq.UdqContants;
import com.rallario.um.udq.db.base.WhereEntity;
import com.rallario.um.udq.def.Slice;
import com.rallario.um.udq.iif.WhereItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 将 iif 包中的 {@link WhereItem} 转化为 db 包中的
 * {@link com.rallario.um.udq.db.base.WhereEntity}
 * <p>
 * <li>根据 Slice 中的 Fields 映射逻辑字段名到物理字段名.
 *
 */

public class DbProcWhereItemTransfer {

	/**
	 * Returns null, not an empty list, when whereItems is null. Every item and its left value must
	 * be non-null and name a field in the slice.
	 */
	public List<WhereEntity> transfer(Slice slice, WhereItem[] whereItems) {
		if (whereItems == null)
			return null;

		List<WhereEntity> list = new ArrayList<WhereEntity>();
		for (WhereItem item : whereItems) {
			WhereEntity entity = new WhereEntity();

			// 设置( 逻辑字段名=值 )形式
			String leftValue = item.getLeftValue();
			boolean isOriginal = false;
			// A w# prefix is stripped for the field lookup and put back in front of the physical
			// name, so the marker survives the mapping.
			if (leftValue.startsWith(UdqContants.DML_UPDATE_WE_PREFIX)) {
				isOriginal = true;
				leftValue = leftValue.substring(UdqContants.DML_UPDATE_WE_PREFIX.length());
			}
			if (isOriginal == false)
				entity.setLeftValue(slice.getField(leftValue).getSqlName());
			else
				entity.setLeftValue(UdqContants.DML_UPDATE_WE_PREFIX
						+ slice.getField(leftValue).getSqlName());
			entity.setRightValue(item.getRightValue());
			// Without an operator of its own, the item takes the one its field declares.
			entity.setOperator(item.getOperator() != null ? item.getOperator() : slice.getField(leftValue).getOperator());
			// The SQL type is always looked up by the bare field name.
			entity.setSqlType(slice.getField(leftValue).getSqlType());

			list.add(entity);
		}
		return list;
	}

}
