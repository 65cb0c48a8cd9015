/*
 * Maps the key-value group API onto database rows through a DAO, converting between
 * KvEntity/KvEntityGroup and their DB forms in both directions. Before a write, each method looks
 * the group up by id and throws DataOperationException when that check fails. As a result,
 * entities are written only under an existing group, and a new group is written only when its id
 * is free. Extra fields (addins) are stored by position in three spare columns and are read back
 * under the names bak_value_1 to bak_value_3. Nothing is cached here; each read goes to the DAO.
 */
package com.rallario.um.kv;

import com.rallario.um.exception.DataOperationException;
import com.rallario.um.kv.dao.DBKvHelperDao;
import com.rallario.um.kv.domain.DBKvEntity;
import com.rallario.um.kv.domain.DBKvEntityGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DBKvHelper implements IKvHelper {

	/**
	 * Must be injected through setDbKvHelperDao before any other method runs, since every method
	 * dereferences it.
	 */
	private DBKvHelperDao dbKvHelperDao = null;
	
	/**
	 * key is the group id, not the entity key; the stored entity keeps its own key from kvEntity.
	 */
	public void addKvEntity(String key, KvEntity kvEntity)
			throws DataOperationException {
		// 在数据库中查询Kve group
		DBKvEntityGroup entityGroup = dbKvHelperDao.getEntityGroupById(key);
		if(entityGroup == null){
			throw new DataOperationException("Didn't find kv of Kventity '" + key + "'.");
		}
		// 将传过来的对象转成DBKvEntity对象
		DBKvEntity dbKvEntity = new DBKvEntity();
		dbKvEntity.setKey(kvEntity.getKey());
		dbKvEntity.setValue(kvEntity.getValue());
		dbKvEntity.setGroupId(key);
		// 将扩展字段值放入DBKvEntity对象
		Map<String, String> addins = kvEntity.getAddins();
		if(addins != null){
			// Only the first three keys in the addins map's own iteration order are kept, matched
			// by position and not by name. With a LinkedHashMap of a=1, b=2, c=3, d=4, the columns
			// get 1, 2 and 3, and d is dropped. Each pass matches exactly one branch, so each pass
			// consumes one key.
			Iterator<String> itr = addins.keySet().iterator();
			int i = 0;
			// 只有三个扩展字段
			while(itr.hasNext() && i < 3){
				if(i == 0){
					dbKvEntity.setBak_value_1(addins.get(itr.next()));
				}
				if(i == 1){
					dbKvEntity.setBak_value_2(addins.get(itr.next()));
				}
				if(i == 2){
					dbKvEntity.setBak_value_3(addins.get(itr.next()));
				}
				i++;
			}
		}
		
		// 保存到数据源
		dbKvHelperDao.addKvEntity(key, dbKvEntity);
	}

	/**
	 * Rejects an id that already exists, then inserts the group row first so that each addKvEntity
	 * below finds it. The entities are then added one at a time.
	 */
	public void addKvEntityGroup(KvEntityGroup kvEntityGroup)
			throws DataOperationException {
		DBKvEntityGroup entityGroup = dbKvHelperDao.getEntityGroupById(kvEntityGroup.getId());
		if(entityGroup != null){
			throw new DataOperationException("数据库中已存在该ID的对象组,添加失败");
		}
		
		DBKvEntityGroup dbKvEntityGroup = new DBKvEntityGroup();
		dbKvEntityGroup.setId(kvEntityGroup.getId());
		dbKvEntityGroup.setName(kvEntityGroup.getName());
		dbKvEntityGroup.setDescription(kvEntityGroup.getDesc());
		
		dbKvHelperDao.addKvEntityGroup(dbKvEntityGroup);
		for (KvEntity kvEntity : kvEntityGroup.getKvEntities()) {
			addKvEntity(kvEntityGroup.getId(), kvEntity);
		}
	}

	public void deleteKvEntity(String key, String entityKey)
			throws DataOperationException {
		DBKvEntityGroup entityGroup = dbKvHelperDao.getEntityGroupById(key);
		if(entityGroup == null){
			throw new DataOperationException("Didn't find kv of Kventity '" + key + "'.");
		}
		
		dbKvHelperDao.deleteKvEntity(key, entityKey);
	}

	/**
	 * Removes the group row and then every entity row carrying its id; the group object passed to
	 * the DAO carries only the id.
	 */
	public void deleteKvEntityGroup(String key) throws DataOperationException {
		DBKvEntityGroup entityGroup = dbKvHelperDao.getEntityGroupById(key);
		if(entityGroup == null){
			throw new DataOperationException("数据库中没有找到对象组,删除失败");
		}
		
		DBKvEntityGroup dbKvEntityGroup = new DBKvEntityGroup();
		dbKvEntityGroup.setId(key);
		dbKvHelperDao.deleteKvEntityGroup(dbKvEntityGroup);
		dbKvHelperDao.deleteEntityByGroupId(key);
	}

	/**
	 * Fetches all groups and all entities in two DAO calls and matches them in memory by group id,
	 * so the cost grows with groups times entities. Each addins map always holds the three keys
	 * bak_value_1 to bak_value_3, and their values may be null.
	 */
	public List<KvEntityGroup> getAllKvEntityGroup() {
		List<KvEntityGroup> list = new ArrayList<KvEntityGroup>();
		// 找出所有对象组并放入List
		List<DBKvEntityGroup> entitys = dbKvHelperDao.getAllKvEntityGroup();
		// 遍历对象组并找出其对象放入List作为Group的属性
		List<DBKvEntity> dbKvEntitys = dbKvHelperDao.getAllEntity();
		for(DBKvEntityGroup oneEntity : entitys){
			KvEntityGroup entityGroup = new KvEntityGroup();
			entityGroup.setId(oneEntity.getId());
			entityGroup.setName(oneEntity.getName());
			entityGroup.setDesc(oneEntity.getDescription());
			
			List<KvEntity> kvEntitys = new ArrayList<KvEntity>();
			for(DBKvEntity kvEntity : dbKvEntitys){
				if(kvEntity.getGroupId().equals(oneEntity.getId())){
					KvEntity _kvEntity = new KvEntity();
					_kvEntity.setKey(kvEntity.getKey());
					_kvEntity.setValue(kvEntity.getValue());
					Map<String, String> addins = new HashMap<String, String>();
					addins.put("bak_value_1", kvEntity.getBak_value_1());
					addins.put("bak_value_2", kvEntity.getBak_value_2());
					addins.put("bak_value_3", kvEntity.getBak_value_3());
					_kvEntity.setAddins(addins);
					kvEntitys.add(_kvEntity);
				}
			}
			
			entityGroup.setKvEntities(kvEntitys);
			list.add(entityGroup);
		}
		
		return list;
	}

	/**
	 * Returns null when no group row exists. The entity query runs either way, and its rows are
	 * filtered again by group id before conversion.
	 */
	public KvEntityGroup getKvEntityGroup(String key) {
		// 找出对象组和对象
		DBKvEntityGroup dbKvEntityGroup = dbKvHelperDao.getEntityGroupById(key);
		List<DBKvEntity> listEntity = dbKvHelperDao.getEntityByGroupId(key);
		if(dbKvEntityGroup != null){
			// 初始化对象组
			KvEntityGroup entityGroup = new KvEntityGroup();
			entityGroup.setId(dbKvEntityGroup.getId());
			entityGroup.setName(dbKvEntityGroup.getName());
			entityGroup.setDesc(dbKvEntityGroup.getDescription());
			
			// 初始化其所属对象
			List<KvEntity> kvEntitys = new ArrayList<KvEntity>();
			for(DBKvEntity kvEntity : listEntity){
				if(kvEntity.getGroupId().equals(dbKvEntityGroup.getId())){
					KvEntity _kvEntity = new KvEntity();
					_kvEntity.setKey(kvEntity.getKey());
					_kvEntity.setValue(kvEntity.getValue());
					Map<String, String> addins = new HashMap<String, String>();
					addins.put("bak_value_1", kvEntity.getBak_value_1());
					addins.put("bak_value_2", kvEntity.getBak_value_2());
					addins.put("bak_value_3", kvEntity.getBak_value_3());
					_kvEntity.setAddins(addins);
					kvEntitys.add(_kvEntity);
				}
			}
			
			// 添加对象进对象组并返回
			entityGroup.setKvEntities(kvEntitys);
			return entityGroup;
		}
		
		return null;
	}

	public boolean hasKvId(String key) {
		return dbKvHelperDao.hasKvId(key);
	}

	/**
	 * Does nothing: every read goes straight to the DAO, so there is no cache to fill.
	 */
	public void load() throws DataOperationException {}

	/**
	 * Builds the row the same way as addKvEntity, including the three-column limit on addins, and
	 * passes it to the DAO update. With null addins, the three spare fields are left unset on the
	 * row.
	 */
	public void updateKvEntity(String key, KvEntity kvEntity)
			throws DataOperationException {
		DBKvEntityGroup entityGroup = dbKvHelperDao.getEntityGroupById(key);
		if(entityGroup == null){
			throw new DataOperationException("Didn't find kv of Kventity '" + key + "'.");
		}
		
		// 将传过来的对象转成DBKvEntity对象
		DBKvEntity dbKvEntity = new DBKvEntity();
		dbKvEntity.setKey(kvEntity.getKey());
		dbKvEntity.setValue(kvEntity.getValue());
		dbKvEntity.setGroupId(key);
		// 将扩展字段值放入DBKvEntity对象
		Map<String, String> addins = kvEntity.getAddins();
		if(addins != null){
			Iterator<String> itr = addins.keySet().iterator();
			int i = 0;
			// 只有三个扩展字段
			while(itr.hasNext() && i < 3){
				if(i == 0){
					dbKvEntity.setBak_value_1(addins.get(itr.next()));
				}
				if(i == 1){
					dbKvEntity.setBak_value_2(addins.get(itr.next()));
				}
				if(i == 2){
					dbKvEntity.setBak_value_3(addins.get(itr.next()));
				}
				i++;
			}
		}
		
		// 保存到数据源
		dbKvHelperDao.updateKvEntity(key, dbKvEntity);
	}

	/**
	 * Updates only id, name and description. The entities inside kvEntityGroup are not written;
	 * changes to them go through updateKvEntity.
	 */
	public void updateKvEntityGroup(KvEntityGroup kvEntityGroup)
			throws DataOperationException {
		DBKvEntityGroup entityGroup = dbKvHelperDao.getEntityGroupById(kvEntityGroup.getId());
		if(entityGroup == null){
			throw new DataOperationException("数据库中没有找到对象组,修改失败");
		}
		
		// 创建DBKvEntityGroup对象,将kvEntityGroup复制进DBKvEntityGroup
		DBKvEntityGroup dbKvEntityGroup = new DBKvEntityGroup();
		dbKvEntityGroup.setId(kvEntityGroup.getId());
		dbKvEntityGroup.setName(kvEntityGroup.getName());
		dbKvEntityGroup.setDescription(kvEntityGroup.getDesc());
		
		// 更新
		dbKvHelperDao.updateKvEntityGroup(dbKvEntityGroup);
	}

	public DBKvHelperDao getDbKvHelperDao() {
		return dbKvHelperDao;
	}

	public void setDbKvHelperDao(DBKvHelperDao dbKvHelperDao) {
		this.dbKvHelperDao = dbKvHelperDao;
	}

}
