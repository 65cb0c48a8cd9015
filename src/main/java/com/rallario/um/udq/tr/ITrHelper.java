package com.rallario.um.udq.tr;

import com.rallario.um.exception.DataOperationException;

import java.util.List;

/**
 * 时间区间帮助类接口
 */
public interface ITrHelper {

	/**
	 * Reads the stored time regions into memory; the list and lookup methods below work on what
	 * this read.
	 */
	void load() throws DataOperationException;
	
	List<TimeRegionEntity> getAllTrEntities();
	
	/**
	 * 根据唯一标识取得时间区间实体对象
	 * 
	 * @param id
	 * @return
	 */
	TimeRegionEntity getTimeRegionEntity(String id);

	/**
	 * 保存一个时间区间实体对象
	 * 
	 * @param tr
	 */
	void saveOrUpdateTimeRegionEntity(TimeRegionEntity tr) throws DataOperationException;
	
	/**
	 * 删除一个时间区间实体对象
	 * 
	 * @param id
	 */
	void deleteTimeRegionEntity(String id) throws DataOperationException;

	/**
	 * 判断是否存在指定唯一标识的时间区间实体对象
	 * 
	 * @param id
	 * @return
	 */
	boolean hasTimeRegionEntity(String id);
}
