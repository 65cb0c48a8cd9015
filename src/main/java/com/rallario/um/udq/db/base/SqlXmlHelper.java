/*
 * Keeps SqlEntity objects in an XML file through dom4j. load parses the resource into document and
 * root, then rebuilds the cached list from every child element whose local name is sql. Each write
 * first checks the id through getSqlEntity, changes the DOM, rewrites the whole file with flush
 * and only then updates the cache. The public methods that touch shared state are synchronized on
 * the instance. setResource must come before load, and load must succeed before any write, because
 * root is null until then. With alwaysLatest set, each lookup, including those inside the writes,
 * reloads the file first.
 */
package com.rallario.um.udq.db.base;

import com.rallario.um.exception.DataOperationException;
import com.rallario.util.MessageResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.BaseElement;

public class SqlXmlHelper
		implements ISqlHelper {
	protected static MessageResourceUtil mrUtil = MessageResourceUtil.getRegisteredMessageResourceUtil("com.rallario.um.udq.messageResources_udq");
	
	protected String resource;
	protected Element root = null;

	private Document document = null;

	private boolean alwaysLatest = false;
	/**
	 * getAllEntities returns this list itself, so callers see later additions and removals.
	 */
	List<SqlEntity> sqlEntities = new ArrayList();

	public synchronized void load() throws Exception {
		SAXReader reader = new SAXReader();
		try {
			// keep external entities and DTDs out of the parsed document
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			if (this.resource.startsWith("classpath:")) {
				// A resource that is a file on the classpath becomes that file's path in the field
				// itself, so flush() and any later load() use the file that was read.
				URL url = SqlXmlHelper.class.getClassLoader().getResource(this.resource.replace("classpath:", "").trim());
				// If the resource is not a plain file, the field keeps the name with its prefix
				// removed. A resource that can't be found gives a null url, which surfaces as the
				// wrapped load error.
				this.resource = "file".equals(url.getProtocol()) ? new File(url.toURI()).getPath() : this.resource.replace("classpath:", "").trim();
				this.document = reader.read(url);
			} else {
				this.document = reader.read(this.resource);
			}
			this.root = this.document.getRootElement();
			// The list is cleared only after a successful parse, so a read failure leaves the
			// previous entries in place.
			this.sqlEntities.clear();
			List<Node> nodes = this.root
					.selectNodes("*[local-name()='sql']");
			for (Node node : nodes)
				this.sqlEntities.add(getEntity(node));
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(mrUtil.getMessageResource("data.load.error",
					this.resource, e.getMessage()));
		}

	}

	public synchronized SqlEntity getSqlEntity(String id) {
		try {
			// A failed reload is only printed. The lookup then goes ahead with whatever the list
			// currently holds.
			if (this.alwaysLatest) {
				load();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		for (SqlEntity entity : this.sqlEntities) {
			if (entity.getId().equals(id)) {
				return entity;
			}
		}
		return null;
	}

	public synchronized void addEntity(SqlEntity entity)
			throws DataOperationException {
		// Duplicate ids are rejected. With alwaysLatest, this check reads the file again first.
		if (getSqlEntity(entity.getId()) != null) {
			throw new DataOperationException(mrUtil.getMessageResource("sqlentity.id.dul", entity.getId()));
		}
		Element newEntry = new BaseElement("sql");
		newEntry.addAttribute("id", entity.getId());
		newEntry.addAttribute("remark", entity.getRemark());
		if (entity.getStatement() != null) {
			newEntry.addText(entity.getStatement());
		}

		try {
			// The cache changes only after flush succeeds. If the write fails, the new element
			// stays in the in-memory document but not in the list.
			this.root.add(newEntry);
			flush();
			this.sqlEntities.add(entity);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataOperationException(mrUtil.getMessageResource(
					"sqlentity.add.error", e.getMessage()));
		}
	}

	public synchronized void updateEntity(SqlEntity entity)
			throws DataOperationException {
		if (getSqlEntity(entity.getId()) == null) {
			throw new DataOperationException(mrUtil.getMessageResource("sqlentity.id.ne", entity.getId()));
		}
		try {
			Element newEntry = (Element) findSqlNode(entity.getId());
			newEntry.addAttribute("id", entity.getId());
			newEntry.addAttribute("remark", entity.getRemark());
			if (entity.getStatement() != null) {
				// A null statement leaves the element's existing text untouched.
				newEntry.setText(entity.getStatement());
			}
			flush();
			// indexOf depends on SqlEntity.equals to locate the cached entry to replace.
			this.sqlEntities.set(this.sqlEntities.indexOf(entity), entity);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataOperationException(mrUtil.getMessageResource(
					"sqlentity.update.error", e.getMessage()));
		}
	}

	public synchronized void deleteEntity(SqlEntity entity)
			throws DataOperationException {
		if (getSqlEntity(entity.getId()) == null)
			throw new DataOperationException(mrUtil.getMessageResource("sqlentity.id.ne", entity.getId()));
		Node ele = findSqlNode(entity.getId());
		try {
			this.root.remove(ele);
			flush();
			// This removal also depends on SqlEntity.equals to match the cached entry.
			this.sqlEntities.remove(entity);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataOperationException(mrUtil.getMessageResource(
					"sqlentity.del.error", e.getMessage()));
		}
	}

	// finds the first sql element with the given id without building an XPath from it
	private Node findSqlNode(String id) {
		List<Node> nodes = this.root
				.selectNodes("*[local-name()='sql']");
		for (Node node : nodes) {
			if (node.valueOf("@id").equals(id)) {
				return node;
			}
		}
		return null;
	}

	private SqlEntity getEntity(Node node) {
		if (node == null) {
			return null;
		}
		SqlEntity entity = new SqlEntity();
		entity.setId(node.valueOf("@id"));
		entity.setRemark(node.valueOf("@remark"));
		// The element's text is trimmed, so leading and trailing whitespace around the SQL is
		// dropped.
		entity.setStatement(node.getText().trim());
		return entity;
	}

	protected synchronized void flush() throws DataOperationException {
		try {
			// The whole document is rewritten in pretty-print form, using the encoding declared by
			// the parsed file.
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding(this.document.getXMLEncoding());
			// Opening the stream truncates the file before anything is written.
			XMLWriter writer = new XMLWriter(new FileOutputStream(this.resource),
					format);
			writer.write(this.document);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataOperationException(mrUtil.getMessageResource(
					"data.flush.error", this.resource, e.getMessage()));
		}
	}

	public synchronized List<SqlEntity> getAllEntities() {
		return this.sqlEntities;
	}

	public String getResource() {
		return this.resource;
	}

	/**
	 * A "classpath:" prefix is supported, and load may replace this value with the resolved file
	 * path.
	 */
	public void setResource(String resource) {
		this.resource = resource;
	}

	public boolean isAlwaysLatest() {
		return this.alwaysLatest;
	}

	/**
	 * When true, every getSqlEntity call, including those made inside add, update and delete,
	 * rereads the file.
	 */
	public void setAlwaysLatest(boolean alwaysLatest) {
		this.alwaysLatest = alwaysLatest;
	}
}
