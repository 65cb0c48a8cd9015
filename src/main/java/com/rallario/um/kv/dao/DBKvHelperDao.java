package com.rallario.um.kv.dao;

import com.rallario.um.kv.domain.DBKvEntity;
import com.rallario.um.kv.domain.DBKvEntityGroup;

import java.util.List;

/**
 * Data access for key/value entries and the groups that hold them. An entry is found by its group
 * ID together with its key.
 */
public interface DBKvHelperDao {

	/**
	 * 返回DB的KV值的实体组对象
	 * @return
	 */
	public List<DBKvEntityGroup> getAllKvEntityGroup();
	
	/**
	 * 添加DB的KV值的实体组对象
	 */
	public void addKvEntityGroup(DBKvEntityGroup group);
	
	/**
	 * 删除DB的KV值的实体组对象
	 */
	public void deleteKvEntityGroup(DBKvEntityGroup group);
	
	/**
	 * 更新DB的KV值的实体组对象
	 */
	public void updateKvEntityGroup(DBKvEntityGroup group);
	
	
	/**
	 * 添加KV值对象
	 * @param groupId
	 * @param entity
	 */
	public void addKvEntity(String groupId, DBKvEntity entity);
	
	
	/**
	 * 根据组ID和KEY删除KV值对象
	 * @param id
	 * @param key
	 */
	public void deleteKvEntity(String id, String key);
	
	/**
	 * 更新KV值对象
	 * @param id
	 * @param entity
	 */
	public void updateKvEntity(String id, DBKvEntity entity);

	/**
	 * 根据主键获取KV值实体组对象
	 * @param id
	 * @return
	 */
	public DBKvEntityGroup getEntityGroupById(String id);
	
	/**
	 * 根据组ID获取KV值实体对象
	 * @param groupId
	 * @return
	 */
	public List<DBKvEntity> getEntityByGroupId(String groupId);
	
	/**
	 * 根据组ID删除KV值实体对象
	 * @param groupId
	 */
	public void deleteEntityByGroupId(String groupId);
	
	/**
	 * 获取所有KV值实体对象
	 */
	public List<DBKvEntity> getAllEntity();
	
	/**
	 * 判断是否存在该主键ID的实体组
	 * @param id
	 */
	public boolean hasKvId(String id);
}
