/*
 * Presents many query-definition files as one helper: load() parses the index XML named by
 * resource, collects every import under each basedir element, and builds and loads one XMLQdHelper
 * per imported file. Work on an existing slice goes to the first child that reports holding its
 * id. A new slice is written to templet.xml when it has a parent, or else to <id>.xml. That file
 * is created if absent and added as an import to the index, and load() then runs again to rebuild
 * the children.
 */
package com.rallario.um.udq.def;

import com.rallario.um.exception.DataOperationException;
import com.rallario.um.udq.exception.SliceNotDefinedException;
import com.rallario.um.udq.exception.SliceUpdateException;
import com.rallario.util.ToolKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class XMLQdsHelper implements IQueryDefinitionHelper {
	private Log logger = LogFactory.getLog(XMLQdsHelper.class);

	/**
	 * Path of the index XML that load() parses and addXmlFilesInParents rewrites; new slice files
	 * go in its folder.
	 */
	private String resource;
	/**
	 * Child helpers in import order; load() replaces the list, and lookups return the first match,
	 * so the earlier import wins.
	 */
	private List<IQueryDefinitionHelper> helpers = new ArrayList<IQueryDefinitionHelper>();
	/**
	 * Trimmed import resource names, filled anew by load(). saveOrUpdateSlice compares the new file
	 * name against them.
	 */
	private List<String> listName = new ArrayList<String>();

	public XMLQdsHelper() {
	}

	@Override
	public void deleteField(String sliceId, Field field)
			throws DataOperationException, SliceUpdateException,
			SliceNotDefinedException {
		// Routed to the first child whose hasSlice accepts the id, so the edit lands in the file
		// that defines the slice.
		findTargetQd(sliceId).deleteField(sliceId, field);
	}

	@Override
	public void deleteSlice(Slice slice) throws DataOperationException,
			SliceNotDefinedException, SliceUpdateException {
		findTargetQd(slice.getId()).deleteSlice(slice);
	}

	@Override
	public Slice getSlice(String id) {
		if (id == null || "".equals(id.trim()))
			return null;
		for (IQueryDefinitionHelper h : helpers) {
			Slice s = h.getSlice(id);
			if (s != null)
				return s;
		}
		return null;
	}

	@Override
	public List<String> getSliceIds() {
		List result = new ArrayList();
		for (IQueryDefinitionHelper h : helpers) {
			result.addAll(h.getSliceIds());
		}
		return result;
	}

	@Override
	public boolean hasSlice(String id) {
		if (getSlice(id) != null)
			return true;
		return false;
	}

	@Override
	public void saveOrUpdateField(String sliceId, Field field)
			throws DataOperationException, SliceUpdateException,
			SliceNotDefinedException {
		findTargetQd(sliceId).saveOrUpdateField(sliceId, field);
	}

	@Override
	public void saveOrUpdateSlice(Slice slice) throws DataOperationException,
			SliceUpdateException, SliceNotDefinedException {
		String filepwd;
		// A known id is updated in its own file; an unknown id with a parent goes to templet.xml;
		// any other unknown id gets its own file.
		if (hasSlice(slice.getId())) {
			findTargetQd(slice.getId()).saveOrUpdateSlice(slice);
		} else if (!ToolKit.isNullOrBlank(slice.getParent())) {
			// Folder of the index with its trailing slash, e.g. 'conf/qd/index.xml' has its last
			// '/' at 7 and gives 'conf/qd/'.
			filepwd = resource.substring(0, resource.lastIndexOf("/") + 1);
			StringBuffer newFilename = new StringBuffer();
			newFilename.append(filepwd).append("templet.xml");
			IQueryDefinitionHelper xh = new XMLQdHelper(newFilename.toString(),
					this);

			xh.load();

			xh.saveOrUpdateSlice(slice);
			load();
		} else {
			filepwd = resource.substring(0, resource.lastIndexOf("/") + 1);
			// For id 'sales' and folder 'conf/qd/' the file is 'conf/qd/sales.xml', while the
			// import written to the index holds only 'sales.xml'.
			String newFilename = slice.getId() + ".xml";
			StringBuffer newFilePath = new StringBuffer();
			newFilePath.append(filepwd).append(newFilename);
			try {
				// An existing file of this name keeps its definitions and takes the slice beside them.
				if (!new File(newFilePath.toString()).exists()) {
					addNewXmlFiles(newFilePath.toString());
				}
				// The new file is registered once, unless an import already names it.
				boolean listed = false;
				// The match ignores case and surrounding spaces; listName is only as current as
				// the last load(), which therefore must have run first.
				for (String lname : listName) {
					if (newFilename.trim().equalsIgnoreCase(lname.trim())) {
						listed = true;
					}
				}
				if (!listed) {
					addXmlFilesInParents(filepwd, newFilename,resource);
				}

			} catch (DocumentException e) {
				// These two are only logged and the slice is still written below; a
				// SliceUpdateException from saving the index ends the call.
				logger.error("Save change to filepwd" + resource + " error:" + e.getMessage());
			} catch (IOException e) {
				logger.error("build new xml files" + newFilePath.toString() +" error:"+ e.getMessage());
			}
			IQueryDefinitionHelper xh = new XMLQdHelper(newFilePath.toString(),
					this);

			xh.load();

			xh.saveOrUpdateSlice(slice);
			load();
		}
	}

	@Override
	public void load() throws DataOperationException {
		List filenames = new ArrayList();
		listName.clear();

		SAXReader reader = createReader();
		try {
			Document document = reader.read(resource.trim());

			// local-name() matches the element whether or not the index declares a default
			// namespace, which a plain name test would miss.
			List<Node> basedirnodes = document.getRootElement().selectNodes(
					"*[local-name()='basedir']");

			for (Node basedirnode : basedirnodes) {
				String v = basedirnode.valueOf("@value");
				String basedir = null;
				if (ToolKit.isNullOrBlank(v) || ".".equals(v.trim())) {
					// no explicit base directory: use the directory of the resource file
					int x = resource.lastIndexOf("/");
					if (x < 0) {
						x = resource.lastIndexOf("\\");
					}
					// For 'conf/qd/index.xml' x is 7 and basedir becomes 'conf/qd/'; with neither
					// separator x is -1, substring throws and load ends in DataOperationException.
					String qdpath = resource.substring(0, x);
					basedir = qdpath + "/";
				} else {
					basedir = v + "/";
				}
				List<Node> importNodes = basedirnode.selectNodes(

				"*[local-name()='import']");
				for (Node n : importNodes) {
					String importResource = n.valueOf("@resource");
					listName.add(importResource.trim());

					filenames.add(basedir + importResource);
				}
			}
			// helpers is replaced before the children load, so a failing child leaves only those
			// loaded before it.
			helpers = new ArrayList<IQueryDefinitionHelper>();
			for (String filename : (List<String>) filenames) {
				IQueryDefinitionHelper xh = new XMLQdHelper(filename, this);
				xh.load();
				helpers.add(xh);
			}
		} catch (Exception e) {
			// Every failure is rethrown as a new DataOperationException with a fixed message; the
			// cause shows only in the log.
			e.printStackTrace();
			logger.error("Parse QueryDefinition XML file error: "
					+ e.getMessage());
			throw new DataOperationException("解析查询配置XML文件错误");
		}
	}

	/**
	 * 创建不解析外部实体的SAXReader
	 */
	private SAXReader createReader() {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// If the parser rejects a feature, the features after it are not set and the reader is
			// still returned.
			logger.warn("Disable external entities error: " + e.getMessage());
		}
		return reader;
	}

	/**
	 * Throws SliceNotDefinedException when no helper holds the id.
	 */
	private IQueryDefinitionHelper findTargetQd(String sliceId) throws SliceNotDefinedException {
		for (IQueryDefinitionHelper qdh : helpers) {
			if (qdh.hasSlice(sliceId)) {
				return qdh;
			}
		}
		throw new SliceNotDefinedException("Didn't find definition of slice '" + sliceId + "'.");
	}

	@Override
	public void setResource(String resource) {
		this.resource = resource;
	}

	@Override
	public String getResource() {
		return resource;
	}

	/**
	 * Adds an import of fileName to the basedir of the index at resourcePath that names folder
	 * path, then rewrites that index file.
	 */
	private void addXmlFilesInParents(String path, String fileName,
			String resourcePath) throws DocumentException, SliceUpdateException {

		SAXReader reader = createReader();
		Document doc = reader.read(resourcePath.trim());
		Node n = doc.getRootElement().selectSingleNode(
				"*[local-name()='basedir'" + " and " + "@value='" + path
						+ "']");
		// A value of ".", empty or without the trailing slash names the same folder, as load reads it.
		for (Object b : doc.getRootElement().selectNodes("*[local-name()='basedir']")) {
			String v = ((Node) b).valueOf("@value").trim();
			// Only the first candidate is kept; for path 'conf/qd/' a value 'conf/qd' matches
			// because the slash is appended before comparing.
			if (n == null && (ToolKit.isNullOrBlank(v) || ".".equals(v) || path.equals(v + "/"))) {
				n = (Node) b;
			}
		}
		((Element) n).addElement("import").addAttribute("resource", fileName);
		try {
			saveToFile(doc, resourcePath);
		} catch (IOException e) {
			logger.error("Save change to file error: " + e.getMessage());
			throw new SliceUpdateException("Save change to file error.");
		}
	}

	private void saveToFile(Document doc, String fileName) throws IOException {
		OutputFormat fmt = OutputFormat.createPrettyPrint();
		fmt.setEncoding(doc.getXMLEncoding());

		XMLWriter writer = new XMLWriter(new FileOutputStream(fileName), fmt);
		writer.write(doc);
		writer.close();
	}

	/**
	 * Writes an empty query-definitions root with namespace and schema attributes as UTF-8,
	 * replacing any existing file.
	 */
	private void addNewXmlFiles(String newFileName) throws IOException {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("query-definitions");
		root.addAttribute("xmlns", "http://www.estoolkit.com/qd");
		root.addAttribute("xmlns:xsi",
				"http://www.w3.org/2001/XMLSchema-instance");
		root.addAttribute("xsi:schemaLocation",
				"http://www.estoolkit.com/qd xsd/qd.xsd");

		OutputFormat fmt = OutputFormat.createPrettyPrint();
		fmt.setEncoding("UTF-8");

		XMLWriter writer = new XMLWriter(new FileOutputStream(
				new File(newFileName)), fmt);
		writer.write(doc);
		writer.close();
	}
}
