/*
 * load reads an index file whose basedir elements contain import elements, and builds one
 * XMLKvHelper per imported file in document order. Calls by group id go to the first file whose
 * hasKvId answers true, so each file checked is reloaded. New groups always go to the last file.
 */
package com.rallario.um.kv;

import com.rallario.um.exception.DataOperationException;
import com.rallario.util.MessageResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * 由多个IKvHelper实例构成。
 * 用key操作某个对象时，先找到与该key相匹配的IKvHelper实例，再对该实例进行操作
 */
public class XMLSKVHelper implements IKvHelper {

	/**
	 * Message bundle for the error thrown when the index file or an imported file cannot be
	 * loaded.
	 */
	private static MessageResourceUtil mrUtil = MessageResourceUtil.getRegisteredMessageResourceUtil("com.rallario.um.kv.messageResources_kv");
	
	/**
	 * Path of the index file, trimmed before reading.
	 */
	private String resource;
	
	private Log logger = LogFactory.getLog(XMLSKVHelper.class);
	
	/**
	 * One loaded XMLKvHelper per imported file, in index order; load replaces the list.
	 */
	private List<IKvHelper> helpers = new ArrayList<IKvHelper>();
	
	public void load() throws DataOperationException {
		Document doc;
		List<String> paths = new ArrayList<String>(); 
		SAXReader reader = new SAXReader();
		try {
			doc = reader.read(resource.trim());
			Element root = doc.getRootElement();
			
			List<Node> baseDirNodes = root.selectNodes("*[local-name()='basedir']");
			for(Node baseDir : baseDirNodes){
				String val = baseDir.valueOf("@value");
				List<Node> importNodes = baseDir.selectNodes("*[local-name()='import']");
				for(Node importResource : importNodes){
					String importpath = importResource.valueOf("@resource");
					// The path is the basedir value and the import resource joined with no
					// separator: conf/ plus kv1.xml gives conf/kv1.xml, while conf plus kv1.xml
					// gives confkv1.xml.
					paths.add(val + importpath);
				}
			}
			
			// The list is replaced before the children load, so a failure partway leaves it
			// holding only the files loaded before the failure. That failure, like one in the
			// index file, is logged and rethrown as one message.
			helpers = new ArrayList<IKvHelper>();
			for(String path : paths){
				IKvHelper helper = new XMLKvHelper(path);
				helper.load();
				
				helpers.add(helper);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Parse QueryDefinition XML file error: "
					+ e.getMessage());
			throw new DataOperationException(mrUtil.getMessageResource("xmls.parse.err"));
		}
	}
	
	/**
	 * Each hasKvId reloads that helper's file and compares ignoring case. The first helper in list
	 * order wins, and null means no file holds the id.
	 */
	private IKvHelper findTargetHelper(String key){
		for(IKvHelper helper : helpers){
			if(helper.hasKvId(key)){
				return helper;
			}
		}
		
		return null;
	}
	
	public void addKvEntity(String key, KvEntity kvEntity)
			throws DataOperationException {
		IKvHelper helper = findTargetHelper(key);
		helper.addKvEntity(key, kvEntity);
	}
	
	public void addKvEntityGroup(KvEntityGroup kvEntityGroup)
			throws DataOperationException {
		// With an empty list this index is -1 and get throws; the duplicate-id check inside covers
		// only this last file.
		IKvHelper helper = helpers.get(helpers.size() - 1);
		helper.addKvEntityGroup(kvEntityGroup);
	}

	public void deleteKvEntity(String key, String entityKey)
			throws DataOperationException {
		IKvHelper helper = findTargetHelper(key);
		helper.deleteKvEntity(key, entityKey);
	}

	public void deleteKvEntityGroup(String key) throws DataOperationException {
		IKvHelper helper = findTargetHelper(key);
		helper.deleteKvEntityGroup(key);
	}

	/**
	 * Reloads each file before collecting its groups. A failed reload is printed, and that
	 * helper's earlier groups are still added.
	 */
	public List<KvEntityGroup> getAllKvEntityGroup() {
		List<KvEntityGroup> list = new ArrayList<KvEntityGroup>();
		for(IKvHelper helper : helpers){
			try {
				helper.load();
			} catch (DataOperationException e) {
				e.printStackTrace();
			}
			list.addAll(helper.getAllKvEntityGroup());
		}
		return list;
	}

	public KvEntityGroup getKvEntityGroup(String key) {
		IKvHelper helper = findTargetHelper(key);
		// An id that no file holds answers null, as XMLKvHelper does.
		return helper == null ? null : helper.getKvEntityGroup(key);
	}

	public void updateKvEntity(String key, KvEntity kvEntity)
			throws DataOperationException {
		IKvHelper helper = findTargetHelper(key);
		helper.updateKvEntity(key, kvEntity);
	}

	public void updateKvEntityGroup(KvEntityGroup kvEntityGroup)
			throws DataOperationException {
		IKvHelper helper = findTargetHelper(kvEntityGroup.getId());
		helper.updateKvEntityGroup(kvEntityGroup);
	}

	public boolean hasKvId(String key) {
		IKvHelper helper = findTargetHelper(key);
		if(helper == null) return false;
		// findTargetHelper already found this helper through hasKvId, so this call reloads its
		// file once more and answers true unless the file changed in between.
		return helper.hasKvId(key);
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

}
