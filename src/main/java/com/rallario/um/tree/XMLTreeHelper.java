/*
 * Keeps a tree of nodes in an XML file, read with dom4j into the document field, which later calls
 * change in place. load must run first: it resolves resource, parses the file with external
 * entities turned off, and parse converts the elements into TreeNodes whose path is an XPath such
 * as "tree/node/node". addNode, udpateNode and deleteNode find elements by that path plus an id
 * predicate built by xpathLiteral, change the document and rewrite the whole file through
 * saveToFile. scan walks the document itself and produces "id,namePath,elementPath" strings.
 */
package com.rallario.um.tree;

import com.rallario.um.exception.DataOperationException;
import com.rallario.util.ToolKit;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class XMLTreeHelper implements ITreeHelper {
	// 树的资源文件位置，类路径使用classpath:开始，绝对路径使用普通方法
	String resource = null;

	// 打开的资源树文档(在文件中的内容)
	Document document = null;

	/**
	 * @throws DataOperationException
	 */
	public TreeNode load() throws DataOperationException {
		SAXReader reader = new SAXReader();
		try {
			// 不解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Trimmed in place, so saveToFile later writes to the trimmed name.
			resource = resource.trim();
			if (resource.startsWith("classpath:")) {
				// A resource that is a file on the classpath becomes that file's path, so saveToFile
				// and later loads use the file that was read. replace removes every occurrence of the prefix.
				URL url = XMLTreeHelper.class.getClassLoader().getResource(resource.replace("classpath:", ""));
				// Inside a jar the URL is not a file, so resource becomes the bare name, and a
				// later save resolves that name against the working directory.
				resource = "file".equals(url.getProtocol()) ? new File(url.toURI()).getPath() : resource.replace("classpath:", "");
				System.out.println(resource);
				// The document is read from the URL, not from resource, so a resource inside a jar
				// still loads.
				document = reader.read(url);
			} else {
				document = reader.read(resource);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataOperationException("Load tree data file '" + resource
					+ "' error: " + e.getMessage());
		}
		// 解析
		return parse(document);
	}

	/**
	 * 解析树文档
	 */
	private TreeNode parse(Document document) {
		Element root = document.getRootElement();
		String rootName = root.attributeValue("name");

		TreeNode treeNode = new TreeNode();
		treeNode.setName(rootName);
		// The root's path is the literal "tree", so the child XPaths built from it only match when
		// the root element is named tree; its display name comes from the name attribute.
		treeNode.setPath("tree");
		treeNode.setRoot(true);

		List<TreeNode> subNodes = new ArrayList<TreeNode>();
		Iterator<Element> subIter = root.elementIterator("node");
		while (subIter.hasNext()) {
			subNodes.add(parseNode(subIter.next(), "tree"));

		}
		treeNode.setSubNodes(subNodes);

		return treeNode;
	}

	/**
	 * 解析树节点
	 */
	private TreeNode parseNode(Element element, String parentPath) {
		TreeNode treeNode = new TreeNode();

		String id = element.attributeValue("id");

		String name = element.elementText("name");
		String url = element.elementText("url");
		String qtip = element.elementText("qtip");
		String authpoint = element.elementText("authpoint");

		String leaf = element.elementText("leaf");
		// Only an explicit "false", in any case, clears the flag; a missing or other value leaves
		// TreeNode's default.
		if ("false".equalsIgnoreCase(leaf)) {
			treeNode.setLeaf(false);
		}

		String singleClickExpand = element.elementText("singleClickExpand");
		if ("false".equalsIgnoreCase(singleClickExpand)) {
			treeNode.setSingleClickExpand(false);
		}

		treeNode.setId(id);
		treeNode.setName(name);
		treeNode.setUrl(url);
		treeNode.setQtip(qtip);
		treeNode.setAuthpoint(authpoint);
		treeNode.setPath(parentPath + "/node");

		// Any nested node element makes this node a non-leaf, whatever its leaf element says; each
		// level adds one "/node" to the path.
		if (element.elementIterator("node").hasNext()) {
			List<TreeNode> subNodes = new ArrayList<TreeNode>();
			Iterator<Element> subIter = element.elementIterator("node");
			while (subIter.hasNext()) {

				subNodes.add(parseNode(subIter.next(), parentPath
						+ "/node"));
			}
			treeNode.setLeaf(false);
			treeNode.setSubNodes(subNodes);
		}

		return treeNode;
	}

	/**
	 * @param treeNode
	 * @param parentNode
	 */
	public void addNode(TreeNode treeNode, TreeNode parentNode)
			throws DataOperationException {

		String parentPath = parentNode.getPath();
		Node parent = null;
		// A non-root parent is found by its path and id, for example tree/node[@id='5']; for the
		// root, the document's root element is used.
		if(!parentNode.isRoot())
			parent = document.selectSingleNode(parentPath
					+ "[@id=" + xpathLiteral(parentNode.getId()) + "]");
		else
			parent = document.getRootElement();
		if (parent == null) {
			throw new DataOperationException("文档中没有找到父节点,添加失败");
		}

		// A child of the same parent with this id already exists.
		Node node = parent.selectSingleNode("node[@id=" + xpathLiteral(treeNode.getId()) + "]");
		if (node != null) {
			throw new DataOperationException("文档中已有该节点,添加失败");
		}

		Element element = null;
		element = ((Element) parent).addElement("node");

		element.addAttribute("id", treeNode.getId());

		// Every child element is created even when its value is blank, so udpateNode can later
		// find name, url, qtip, leaf, singleClickExpand and authpoint on each added node.
		Element name = element.addElement("name");
		if (!ToolKit.isNullOrBlank(treeNode.getName()))
			name.setText(treeNode.getName());

		Element url = element.addElement("url");
		if (!ToolKit.isNullOrBlank(treeNode.getUrl()))
			url.setText(treeNode.getUrl());

		Element qtip = element.addElement("qtip");
		if (!ToolKit.isNullOrBlank(treeNode.getQtip()))
			qtip.setText(treeNode.getQtip());

		Element leaf = element.addElement("leaf");
		// The concatenated boolean is always "true" or "false", so leaf and singleClickExpand
		// always get text.
		if (!ToolKit.isNullOrBlank("" + treeNode.isLeaf()))
			leaf.setText("" + treeNode.isLeaf());

		Element singleClickExpand = element.addElement("singleClickExpand");
		if (!ToolKit.isNullOrBlank("" + treeNode.isSingleClickExpand()))
			singleClickExpand.setText("" + treeNode.isSingleClickExpand());

		Element authpoint = element.addElement("authpoint");
		if (!ToolKit.isNullOrBlank(treeNode.getAuthpoint()))
			authpoint.setText(treeNode.getAuthpoint());

		// Each subnode is added under the element just created, which is found again through
		// treeNode's own path and id, so that path must already point to where the node now sits;
		// the file is saved once for each node added.
		if (!treeNode.isLeaf()) {
			List<TreeNode> subnodes = treeNode.getSubNodes();

			for (TreeNode subnode : subnodes) {
				addNode(subnode, treeNode);
			}
		}

		// 保存到文件
		saveToFile(document);

	}

	/**
	 * 更新节点
	 * 
	 * @param newNode
	 * @throws DataOperationException
	 */
	public void udpateNode(TreeNode newNode) throws DataOperationException {
		String path = newNode.getPath();

		// xpath 表达式
		String expr = path + "[@id=" + xpathLiteral(newNode.getId()) + "]";
		// Ids are matched only within the given path, so the node must carry the path that parse
		// gave it.
		Element target = (Element) document.selectSingleNode(expr);

		if (target == null) {
			throw new DataOperationException("文档中没有找到节点,修改失败");
		}

		// 替换id的值
		target.attribute("id").setText(newNode.getId());

		// These calls expect each child element to exist, as addNode creates them.
		target.element("name").setText(newNode.getName());

		target.element("url").setText(newNode.getUrl());

		target.element("qtip").setText(newNode.getQtip());

		target.element("leaf").setText("" + newNode.isLeaf());

		target.element("singleClickExpand").setText(
				"" + newNode.isSingleClickExpand());

		Element authpoint = target.element("authpoint");
		authpoint.setText(newNode.getAuthpoint());

		// 保存到文件
		saveToFile(document);
	}

	/**
	 * 删除节点，包括子节点
	 */
	public void deleteNode(TreeNode node) throws DataOperationException {
		// path 所指向的目标节点
		String path = node.getPath();

		// xpath 表达式
		String expr = path + "[@id=" + xpathLiteral(node.getId()) + "]";
		Element target = (Element) document.selectSingleNode(expr);

		if (target == null) {
			throw new DataOperationException("文档中没有找到节点,删除失败");
		}

		// 获得父节点
		Element parent = target.getParent();
		// 删除自身
		parent.remove(target);

		// 保存到文件
		saveToFile(document);
	}

	/**
	 * 生成 XPath 字符串字面量，值中含引号时也能正确匹配
	 */
	private static String xpathLiteral(String value) {
		String text = String.valueOf(value);
		// A value is wrapped in the quote kind it lacks; when it has both, the single quotes are
		// split out: a'b"c becomes concat('a',"'",'b"c').
		if (text.indexOf('\'') < 0) {
			return "'" + text + "'";
		}
		if (text.indexOf('"') < 0) {
			return "\"" + text + "\"";
		}
		return "concat('" + text.replace("'", "',\"'\",'") + "')";
	}

	/**
	 * 保存树文档到文件
	 */
	private synchronized void saveToFile(Document document)
			throws DataOperationException {
		// The method is synchronized on this helper, so two saves from one instance never write at
		// once; FileOutputStream replaces the whole file each time.
		try {
			// 创建xml的输出格式对象
			OutputFormat format = OutputFormat.createPrettyPrint();

			// 使用文档原有的编码
			format.setEncoding(document.getXMLEncoding());

			// 指定文件地址获取输出流对象

			XMLWriter writer = new XMLWriter(new FileOutputStream(resource), format);

			// 输出文档
			writer.write(document);

			// 关闭流
			writer.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw new DataOperationException("Save data to file error: "
					+ e.getMessage());
		}

	}

	/**
	 * 树扫描，最终把树节点转化为相对路径表示
	 * 
	 * @return List
	 */
	public List<String> scan() throws DataOperationException {
		// Reads the document held in memory, so load must have run first.
		Element rootnode = document.getRootElement();

		ArrayList list = new ArrayList<String>();
		traverse(rootnode, "", list);

		return list;
	}

	/**
	 * 递归遍历
	 * 
	 * @param node
	 * @param path
	 */
	private void traverse(Node node, String path, List<String> list) {
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			Element element = (Element) node;
			// Only elements with a name child produce an entry, and the name path joins the names
			// of named ancestors, for example "/A/B".
			String relativePath = element.elementText("name");
			// dom4j's absolute XPath of the element, such as /tree/node/node.
			String VrelativePath = node.getPath();
			String id = element.attributeValue("id");

			if (null != relativePath) {
				relativePath = path + "/" + relativePath;
				list.add(id + "," + relativePath + "," + VrelativePath);
			}

			// Recurses into every child element, including name and url, which add no entry
			// because they have no name child.
			if (element.hasContent()) {
				Iterator<?> iter = element.elementIterator();
				while (iter.hasNext())
					traverse((Node) iter.next(), relativePath == null ? "" : relativePath, list);
			}
		}

	}

	/**
	 * @return resource Returns the resource.
	 */
	public String getResource() {
		return resource;
	}

	/**
	 * @param resource
	 *            The resource to set.
	 */
	public void setResource(String resource) {
		this.resource = resource;
	}

}
