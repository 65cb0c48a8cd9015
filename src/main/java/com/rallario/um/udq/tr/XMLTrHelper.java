/*
 * Keeps time regions, each a tr element with id, maxtime, mintime and desc attributes under the
 * root of an XML file, and mirrors them in an in-memory list. load rebuilds that list from the
 * file: it reads the file once to collect the ids, then looks each one up by id.
 * hasTimeRegionEntity runs load on every call, and the delete and save methods start with it, so
 * they work against the file as it is on disk. Writes reread the file, edit the DOM and rewrite
 * the whole file through saveToFile. Id lookups ignore case.
 */
package com.rallario.um.udq.tr;

import com.rallario.um.exception.DataOperationException;
import com.rallario.util.ToolKit;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * 
 * 时间区间XML操作帮助类<br>
 */
public class XMLTrHelper implements ITrHelper {

	/**
	 * Path of the XML file; it is read as the SAXReader source and written as a FileOutputStream
	 * path.
	 */
	private String resource;
	
	/**
	 * Filled by load. getTimeRegionEntity and getAllTrEntities read it without reloading.
	 */
	private List<TimeRegionEntity> timeList;
	
	@Override
	public void load() throws DataOperationException {
		SAXReader reader = new SAXReader();
		Document document = null;
		Element rootElement = null;
		timeList = new ArrayList<TimeRegionEntity>();
		if (!ToolKit.isNullOrBlank(resource)) {
			try {
				document = reader.read(resource.trim());
				rootElement = document.getRootElement();
			} catch (DocumentException e) {
				throw new DataOperationException("解析XML文件错误");
			}
		}
		for (String id : getTimeIds()) {
			TimeRegionEntity trEntity = parse(rootElement, id);
			timeList.add(trEntity);
		}
		
	}
	
	private TimeRegionEntity parse(Element rootElement, String id) {
		// The local-name() test matches tr elements in any namespace, and only the first element
		// with this exact id is used. A missing attribute reads as an empty string.
		Node trNode = rootElement.selectSingleNode("*[local-name()='tr' and @id='" + id + "']");
		TimeRegionEntity trEntity = new TimeRegionEntity();
		trEntity.setId(id);
		trEntity.setMaxTime(trNode.valueOf("@maxtime"));
		trEntity.setMinTime(trNode.valueOf("@mintime"));
		trEntity.setDesc(trNode.valueOf("@desc"));
		return trEntity;
	}

	@Override
	public List<TimeRegionEntity> getAllTrEntities() {
		// Returns the live list itself.
		return timeList;
	}

	@Override
	public void deleteTimeRegionEntity(String id) throws DataOperationException {
		// This check reloads timeList, but the list is not edited here, so the removed entry stays
		// in it until the next load.
		if (!hasTimeRegionEntity(id)) {
			throw new DataOperationException("没有定义的TimeID");
		}
		SAXReader reader = new SAXReader();
		Document document = null;
		Element rootElement = null;
		try {
			document = reader.read(this.resource.trim());
			rootElement = document.getRootElement();
		} catch (DocumentException e) {
			throw new DataOperationException("解析XML文件错误");
		}
		// the id as the file writes it, since ids match ignoring case
		Node dateNode = rootElement.selectSingleNode("*[local-name()='tr' and @id='" + getTimeRegionEntity(id).getId() + "']");
		rootElement.remove(dateNode);
		try {
			saveToFile(document);
		} catch (IOException e) {
			e.printStackTrace();
			throw new DataOperationException("Save time regions to '" + resource + "' error: " + e.getMessage());
		}
	}

	@Override
	public TimeRegionEntity getTimeRegionEntity(String id) {
		for (TimeRegionEntity tm : timeList) {
			if (tm.getId().equalsIgnoreCase(id)) {
				return tm;
			}
		}
		return null;
	}

	@Override
	public void saveOrUpdateTimeRegionEntity(TimeRegionEntity tr) throws DataOperationException {
		SAXReader reader = new SAXReader();
		Document document = null;
		Element rootElement = null;
		try {
			document = reader.read(this.resource.trim());
			rootElement = document.getRootElement();
		} catch (DocumentException e) {
			throw new DataOperationException("解析XML文件错误");
		}
		Element trElement = null;
		// An existing element is found by the id spelling stored in the file, and all four of its
		// attributes are overwritten, the id included, so the stored id takes tr's case. A new id
		// appends a fresh tr element to the root.
		if (hasTimeRegionEntity(tr.getId())) {
			trElement = (Element) rootElement.selectSingleNode("*[local-name()='tr' and @id='" + getTimeRegionEntity(tr.getId()).getId() + "']");
		} else {
			trElement = rootElement.addElement("tr");
		}
		trElement.addAttribute("id", tr.getId());
		trElement.addAttribute("maxtime", tr.getMaxTime());
		trElement.addAttribute("mintime", tr.getMinTime());
		trElement.addAttribute("desc", tr.getDesc());
		try {
			saveToFile(document);
		} catch (IOException e) {
			e.printStackTrace();
			throw new DataOperationException("Save time regions to '" + resource + "' error: " + e.getMessage());
		}
		
		// This check reloads the list from the file just written, so the list holds a parsed copy
		// under tr's exact id. That copy is removed through the iterator and tr itself is added.
		// For example, file id "AM" and tr id "am": the element is rewritten as "am", reloaded as
		// "am", removed, then tr is added.
		if (hasTimeRegionEntity(tr.getId())) {
			for (Iterator<TimeRegionEntity> it = timeList.iterator(); it.hasNext();) {
				TimeRegionEntity trInList = it.next();
				if (tr.getId().equals(trInList.getId())) {
					it.remove();
				}
			}
		}
		timeList.add(tr);
	}
	
	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}
	
	@SuppressWarnings("unchecked")
	private List<String> getTimeIds() throws DataOperationException {
		List<String> ids = new ArrayList<String>();
		SAXReader reader = new SAXReader();
		Document document = null;
		Element rootElement = null;
		if (!ToolKit.isNullOrBlank(resource)) {
			try {
				document = reader.read(resource.trim());
				rootElement = document.getRootElement();
			} catch (DocumentException e) {
				throw new DataOperationException("解析XML文件错误");
			}
		}
		// Ids come back in document order, duplicates included; a tr element without an id gives
		// "".
		List<Node> timeRegionNodes = rootElement.selectNodes("*[local-name()='tr']");
		for (Node tr : timeRegionNodes) {
			String id = tr.valueOf("@id");
			ids.add(id);
		}
		return ids;
	}
	
	@Override
	public boolean hasTimeRegionEntity(String id) {
		
		// Every call rereads the file. A read failure is only printed, and the list, which load
		// has already emptied, gives false.
		try {
			load();
		} catch (DataOperationException e1) {
			e1.printStackTrace();
		}
		for (TimeRegionEntity tm : timeList) {
			if (tm.getId().equalsIgnoreCase(id)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Synchronized on this helper, so two writes through one instance don't interleave. The
	 * document's declared encoding is kept.
	 */
	private synchronized void saveToFile(Document document) throws IOException {
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding(document.getXMLEncoding());
		XMLWriter writer = new XMLWriter(new FileOutputStream(this.resource),format);
		//写入文件
		writer.write(document);
		writer.close();
	}

	public List<TimeRegionEntity> getTimeList() {
		return timeList;
	}

	public void setTimeList(List<TimeRegionEntity> timeList) {
		this.timeList = timeList;
	}
}
