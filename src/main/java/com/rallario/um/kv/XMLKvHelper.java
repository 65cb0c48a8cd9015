/*
 * Serves one XML file of kvg group elements, each with kv children and optional opt children, as
 * an IKvHelper. load parses the file into a dom4j document and into a cache of KvEntityGroup
 * objects keyed by id, and the getters answer from that cache. Writes edit the document and save
 * the whole file at once, but they do not touch the cache. The cache is rebuilt only by load,
 * which hasKvId calls every time. load must therefore run before any write that uses root or
 * document.
 */
package com.rallario.um.kv;

import com.rallario.um.exception.DataOperationException;
import com.rallario.util.MessageResourceUtil;
import com.rallario.util.ToolKit;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class XMLKvHelper implements IKvHelper {

	/**
	 * Message bundle for the error texts thrown by addKvEntityGroup.
	 */
	private static MessageResourceUtil mrUtil = MessageResourceUtil.getRegisteredMessageResourceUtil("com.rallario.um.kv.msgResources_kv");
	
	/**
	 * SAXReader reads this path after trimming it, while FileOutputStream writes to it as given,
	 * so both must name the same file.
	 */
	private String resource;
	
	/**
	 * Root element of document; both are null until load succeeds, and the write methods search
	 * and edit under this root.
	 */
	protected Element root = null;
	private Document document = null;
	
	/**
	 * Parsed groups in file order, keyed by the id attribute. A later group with the same id
	 * replaces the earlier value but keeps the earlier group's place in the order.
	 */
	private Map<String, KvEntityGroup> kvGroups = new LinkedHashMap<String, KvEntityGroup>();

	public XMLKvHelper(){
		
	}
	
	/**
	 * 根据XML配置文件的路径构造一个XMLKvHelper对象
	 * @param resource XML配置文件的路径
	 */
	public XMLKvHelper(String resource){
		this.resource = resource;
	}
	
	/**
	 * Groups are matched by local name, so a namespace prefix on kvg makes no difference. Any
	 * exception, including a missing file, is printed and rethrown as DataOperationException. The
	 * cache is cleared only after the file has been read, so a read failure leaves the previous
	 * groups in place.
	 */
	public void load() throws DataOperationException {
		SAXReader sr = new SAXReader();
		
		try {
			document = sr.read(resource.trim());
			root = document.getRootElement();
			// a reload drops the groups that are gone from the file
			kvGroups.clear();
			
			List<Node> nodes = root.selectNodes("*[local-name()='kvg']");
			for(Node node : nodes){
				kvGroups.put(node.valueOf("@id"), 
						parseKvEntityGroup(node));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataOperationException("Load key-value data from '"
					+ resource + "' error: " + e.getMessage());
		}
	}

	/**
	 * Appends a new kv element under the group whose id is key, with one opt child per addin in
	 * the map's iteration order, and then saves the file. It does not check for an existing kv
	 * with the same key. On the next load the later element wins, because parsing goes through
	 * saveOrUpdateKvEntity.
	 */
	public void addKvEntity(String key, KvEntity kvEntity)
			throws DataOperationException {
		Node groupNode = root.selectSingleNode(
				"*[local-name()='kvg' and @id='" + key + "']");
		if(groupNode == null){
			throw new DataOperationException("Didn't find kv of Kventity '"
				+ key + "'.");
		}
		
		Element n = ((Element)groupNode).addElement("kv");
		n.addAttribute("key", kvEntity.getKey());
		n.addAttribute("value", kvEntity.getValue());
		
		Map<String, String> addins = kvEntity.getAddins();
		if(addins != null){
			Iterator<String> itr = addins.keySet().iterator();
			while(itr.hasNext()){
				String name = itr.next();
				Element m = n.addElement("opt");
				m.addAttribute("name", name);
				m.addAttribute("value", addins.get(name));
			}
		}
		
		try {
			saveToFile();
		} catch (IOException e) {
			e.printStackTrace();
			throw new DataOperationException("Save key-value data to '" + resource + "' error: " + e.getMessage());
		}
	}

	/**
	 * Reads the file afresh into its own dom instead of using document, and expects the root
	 * element to be named kvs with no prefix.
	 */
	public void addKvEntityGroup(KvEntityGroup kvEntityGroup)
			throws DataOperationException {
		Document dom = null;
		
		SAXReader reader = new SAXReader();
		try {
			dom = reader.read(resource.trim());
		} catch (DocumentException e2) {
			try {
				throw new DataOperationException(mrUtil.getMessageResource("xml.parse.err"));
			} catch (DataOperationException e1) {
				e1.printStackTrace();
				throw e1;
			}
		}	
		
		Element ele = (Element) dom.selectSingleNode("kvs");
		Element e = ele.addElement("kvg");
		// The new kvg is added to the dom before this check, but the dom is written only after it,
		// so a duplicate leaves the file unchanged. hasKvId compares ids ignoring case, so adding
		// users when Users exists fails.
		if (hasKvId(kvEntityGroup.getId())){
			try {
				throw new DataOperationException(mrUtil.getMessageResource("id.exist"));
			} catch (DataOperationException e1) {
				e1.printStackTrace();
				throw e1;
			}
		}
		
		e.addAttribute("id", kvEntityGroup.getId());
		e.addAttribute("name", kvEntityGroup.getName());
		e.addAttribute("desc", kvEntityGroup.getDesc());
		
		try {
			// 写入file
			XMLWriter writer;
			OutputFormat format = OutputFormat.createPrettyPrint();
			// Writes with the encoding declared in the file's own XML declaration.
			format.setEncoding(dom.getXMLEncoding());
			writer = new XMLWriter(new FileOutputStream(resource), format);
			writer.write(dom);
			writer.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new DataOperationException("Save key-value data to '" + resource + "' error: " + ex.getMessage());
		}
		// the helper's own document must hold the new group, or its next save would drop it
		load();
		// Each entry is added through addKvEntity, which saves the file once per entry.
		for (KvEntity kvEntity : kvEntityGroup.getKvEntities()) {
			addKvEntity(kvEntityGroup.getId(), kvEntity);
		}
	}

	public void deleteKvEntity(String key, String entityKey)
			throws DataOperationException {
		Node groupNode = root.selectSingleNode(
				"*[local-name()='kvg' and @id='" + key + "']");
		if(groupNode == null){
			throw new DataOperationException("Didn't find KvEntityGroup of Kventity '"
				+ key + "'.");
		}
		
		// Only the first kv with a matching key is removed, because selectSingleNode stops at the
		// first match.
		Node subNode = groupNode.selectSingleNode(
				"*[local-name()='kv' and @key='" + entityKey + "']");
		((Element)groupNode).remove(subNode);
		
		try {
			saveToFile();
		} catch (IOException e) {
			e.printStackTrace();
			throw new DataOperationException("Save key-value data to '" + resource + "' error: " + e.getMessage());
		}
	}

	public void deleteKvEntityGroup(String key) throws DataOperationException {
		// hasKvId reloads the file, so root reflects the file as it now stands when the node is
		// removed.
		if (!hasKvId(key))
			throw new DataOperationException("Didn't find KvEntityGroup of Kventity '"
					+ key + "'.");
		
		String xpath = "*[local-name()='kvg' and @id='" + key + "']";
		
		Node node = root.selectSingleNode(xpath);
		root.remove(node);
		
		try {
			saveToFile();
		} catch (IOException e) {
			e.printStackTrace();
			throw new DataOperationException("Save key-value data to '" + resource + "' error: " + e.getMessage());
		}
	}

	/**
	 * Returns a new list, but it holds the cached group objects themselves, so a caller's changes
	 * to a group show here until the next load.
	 */
	public List<KvEntityGroup> getAllKvEntityGroup() {
		List<KvEntityGroup> list = new ArrayList<KvEntityGroup>();
		Iterator<KvEntityGroup> itr = kvGroups.values().iterator();
		while(itr.hasNext()){
			list.add(itr.next());
		}
		
		return list;
	}

	/**
	 * Answers from the cache without reloading and matches the id exactly, unlike hasKvId; returns
	 * null when the id is absent.
	 */
	public KvEntityGroup getKvEntityGroup(String key) {
		return kvGroups.get(key);
	}

	/**
	 * The kv is matched by kvEntity's key, and addAttribute overwrites its existing key and value
	 * attributes.
	 */
	public void updateKvEntity(String key, KvEntity kvEntity)
			throws DataOperationException {
		Node groupNode = root.selectSingleNode(
				"*[local-name()='kvg' and @id='" + key + "']");
		if(groupNode == null){
			throw new DataOperationException("Didn't find definition of slice '"
				+ key + "'.");
		}
		
		Element n = (Element) groupNode.selectSingleNode(
				"*[local-name()='kv' and @key='" + kvEntity.getKey() + "']");
		n.addAttribute("key", kvEntity.getKey());
		n.addAttribute("value", kvEntity.getValue());
		
		Map<String, String> addins = kvEntity.getAddins();
		// Null addins keep the existing opt children; a non-null map, even an empty one, replaces
		// them all.
		if(addins != null){
			for(Object old : n.elements("opt")){
				n.remove((Element) old);
			}
			Iterator<String> itr = addins.keySet().iterator();
			while(itr.hasNext()){
				String name = itr.next();
				Element m = n.addElement("opt");
				m.addAttribute("name", name);
				m.addAttribute("value", addins.get(name));
			}
		}
		
		try {
			saveToFile();
		} catch (IOException e) {
			e.printStackTrace();
			throw new DataOperationException("Save key-value data to '" + resource + "' error: " + e.getMessage());
		}
	}

	/**
	 * Rewrites only the id, name and desc attributes; the kv children stay as they are.
	 */
	public void updateKvEntityGroup(KvEntityGroup kvEntityGroup)
			throws DataOperationException {
		if(!hasKvId(kvEntityGroup.getId())){
			try {
				throw new DataOperationException("Didn't find KvEntityGroup of Kventity '"
						+ kvEntityGroup.getId() + "'.");
			} catch (DataOperationException e) {
				e.printStackTrace();
				throw e;
			}
		}
		
		Node n = root.selectSingleNode(
				"*[local-name()='kvg' and @id='" + kvEntityGroup.getId() + "']");
		((Element) n).addAttribute("id", kvEntityGroup.getId());
		((Element) n).addAttribute("name", kvEntityGroup.getName());
		((Element) n).addAttribute("desc", kvEntityGroup.getDesc());
		
		try {
			saveToFile();
		} catch (IOException e) {
			e.printStackTrace();
			throw new DataOperationException("Save key-value data to '" + resource + "' error: " + e.getMessage());
		}
	}
	
	/**
	 * 解析一个Kv组节点
	 * @param groupNode XML节点
	 */
	private KvEntityGroup parseKvEntityGroup(Node groupNode){
		if(groupNode == null){
			return null;
		}
		
		KvEntityGroup kvGroup = new KvEntityGroup();
		kvGroup.setId(groupNode.valueOf("@id"));
		kvGroup.setName(groupNode.valueOf("@name"));
		kvGroup.setDesc(groupNode.valueOf("@desc"));
		
		List<Node> kvList = groupNode.selectNodes("*[local-name()='kv']");
		if(kvList != null && kvList.size() > 0){
			for(Node node : kvList){
				kvGroup.saveOrUpdateKvEntity(parseKvEntity(node));
			}
		}
		
		return kvGroup;
	}
	
	/**
	 * 解析一个Kv节点
	 * @param kvNode XML节点
	 */
	private KvEntity parseKvEntity(Node kvNode){
		if(kvNode == null){
			return null;
		}
		
		KvEntity kv = new KvEntity();
		kv.setKey(kvNode.valueOf("@key"));
		
		Node values = kvNode.selectSingleNode("*[local-name()='value']");
		if(values != null){
			String value = values.getText();
			if(!ToolKit.isNullOrBlank(value)){
				kv.setValue(value);
			}
		}else{
			kv.setValue(kvNode.valueOf("@value"));
		}
		
		List<Node> addinGroups = kvNode.selectNodes("*[local-name()='opt']");
		if(addinGroups != null && addinGroups.size() > 0){
			Map<String, String> addins = new LinkedHashMap<String, String>();
			for(Node node : addinGroups) {
				addins.put(node.valueOf("@name"), node.valueOf("@value"));
			}
			kv.setAddins(addins);
		}
		
		return kv;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	/**
	 * Reloads the file on every call so the answer follows the file rather than the cache. If
	 * loading fails, the error is printed and the check runs against whatever groups the cache
	 * still holds. Ids compare ignoring case.
	 */
	public boolean hasKvId(String key) {
		try {
			this.load();
		} catch (DataOperationException e) {
			e.printStackTrace();
		}
		for (String id : kvGroups.keySet()) {
			if(key.equalsIgnoreCase(id)) return true;
		}
		return false;
	}

	/**
	 * Overwrites the file at resource with the whole of document, pretty-printed in its declared
	 * encoding. document is set by load, so load must have run first.
	 */
	private void saveToFile() throws IOException{
		// 写入file
		XMLWriter writer;
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding(document.getXMLEncoding());
		writer = new XMLWriter(new FileOutputStream(resource), format);
		writer.write(document);
		writer.close();
	}
}
