/*
 * Holds one group's id, name, description and list of entries, with helpers for lookup, removal
 * and replace-by-key. The three helpers synchronize on the group, but the getters and setters do
 * not, and getKvEntities hands out the live list. Keys are compared with equals, so lookups are
 * case-sensitive.
 */
package com.rallario.um.kv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KvEntityGroup {

	private String id;
	
	private String name;
	
	private String desc;
	
	private List<KvEntity> kvEntities = new ArrayList<KvEntity>();

	@Override
	public String toString() {
		return "[ id: " + id + ", name: " + name + ", desc: " 
				+ desc + ", kvs: " + kvEntities.size() + " ]";
	}
	
	/**
	 * Replacing removes the old entry and appends the new one, so a replaced key moves to the end
	 * of the list; the nested calls reenter the same lock.
	 */
	public synchronized void saveOrUpdateKvEntity(KvEntity kvEntity){
		if(getKvEntity(kvEntity.getKey()) != null){
			deleteKvEntity(kvEntity.getKey());
		}
		kvEntities.add(kvEntity);
	}
	
	/**
	 * Removes every entry with an equal key, not only the first.
	 */
	public synchronized void deleteKvEntity(String key){
		Iterator<KvEntity> itr = kvEntities.iterator();
		while(itr.hasNext()){
			if(itr.next().getKey().equals(key)){
				itr.remove();
			}
		}
	}
	
	/**
	 * Returns the first entry with an equal key, or null if there is none.
	 */
	public synchronized KvEntity getKvEntity(String key){
		for(KvEntity kv : kvEntities){
			if(kv.getKey().equals(key)){
				return kv;
			}
		}
		
		return null;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<KvEntity> getKvEntities() {
		return kvEntities;
	}

	public void setKvEntities(List<KvEntity> kvEntities) {
		this.kvEntities = kvEntities;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
}
