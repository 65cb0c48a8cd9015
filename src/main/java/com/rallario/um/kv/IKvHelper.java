/*
 * Contract for a store of key-value entities grouped under string ids, with reads, writes and an
 * id check. In every method, key means a group id, and entityKey or the KvEntity's own key picks
 * an entry inside that group. The implementations here back it with a database, one XML file or a
 * set of XML files. The XML-backed ones need load before their other calls.
 */
package com.rallario.um.kv;

import com.rallario.um.exception.DataOperationException;

import java.util.List;

public interface IKvHelper {

	public void load() throws DataOperationException;
	
	public List<KvEntityGroup> getAllKvEntityGroup();
	
	public KvEntityGroup getKvEntityGroup(String key);
	
	public void addKvEntityGroup(KvEntityGroup kvEntityGroup) throws DataOperationException;
	
	public void deleteKvEntityGroup(String key) throws DataOperationException;
	
	public void updateKvEntityGroup(KvEntityGroup kvEntityGroup) throws DataOperationException;
	
	public void addKvEntity(String key, KvEntity kvEntity) throws DataOperationException;
	
	public void deleteKvEntity(String key, String entityKey) throws DataOperationException;
	
	public void updateKvEntity(String key, KvEntity kvEntity) throws DataOperationException;
	
	public boolean hasKvId(String key);

}
