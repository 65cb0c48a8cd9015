/*
 * Exercises the XML-file tree helper. Nodes are added under the loaded root, a duplicate id is
 * refused, and a node is updated and a branch deleted, each change checked by parsing the file
 * again through loaded. A second test loads a classpath: tree and checks that writes go back to
 * its file under target/test-classes.
 */
package com.rallario.um.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rallario.XmlFiles;
import com.rallario.um.exception.DataOperationException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class XMLTreeHelperTest {

	static TreeNode node(String id, String name, String path) {
		TreeNode node = new TreeNode();
		node.setId(id);
		node.setName(name);
		node.setPath(path);
		return node;
	}

	static XMLTreeHelper loaded(String resource) throws Exception {
		XMLTreeHelper helper = new XMLTreeHelper();
		helper.setResource(resource);
		helper.load();
		return helper;
	}

	@Test
	public void nodesAreAddedUpdatedDeletedAndScanned() throws Exception {
		String path = XmlFiles.write("tree.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tree name=\"menu\"></tree>");
		XMLTreeHelper helper = loaded(path);
		TreeNode root = helper.load();
		// Unlike the database helper, here the caller supplies each node's element path.
		TreeNode reports = node("r", "reports", "tree/node");
		reports.setLeaf(false);
		List<TreeNode> subNodes = new ArrayList<TreeNode>();
		subNodes.add(node("d", "daily", "tree/node/node"));
		reports.setSubNodes(subNodes);
		helper.addNode(reports, root);
		try {
			helper.addNode(node("r", "again", "tree/node"), root);
			fail("r exists");
		} catch (DataOperationException e) {
			// The message is compared verbatim, so changing its text breaks this test.
			assertEquals("文档中已有该节点,添加失败", e.getMessage());
		}

		TreeNode read = loaded(path).load();
		assertEquals("menu", read.getName());
		assertEquals(1, read.getSubNodes().size());
		TreeNode top = read.getSubNodes().get(0);
		assertEquals("reports", top.getName());
		assertFalse(top.isLeaf());
		assertEquals("daily", top.getSubNodes().get(0).getName());
		assertTrue(top.getSubNodes().get(0).isLeaf());
		// Here the name path starts below the root, without the tree name, and the element path
		// begins with a slash.
		assertTrue(loaded(path).scan().contains("d,/reports/daily,/tree/node/node"));

		// The node is taken from a new load, so its id and path match what the file holds.
		TreeNode daily = loaded(path).load().getSubNodes().get(0).getSubNodes().get(0);
		daily.setUrl("daily.html");
		helper.udpateNode(daily);
		assertEquals("daily.html", loaded(path).load().getSubNodes().get(0).getSubNodes().get(0).getUrl());

		helper.deleteNode(top);
		assertTrue(loaded(path).load().getSubNodes().isEmpty());
	}

	@Test
	public void aClasspathTreeIsLoaded() throws Exception {
		File file = new File("target/test-classes/cp-tree.xml");
		Files.write(file.toPath(), "<tree name=\"cp\"><node id=\"a\"><name>A</name></node></tree>".getBytes("UTF-8"));
		XMLTreeHelper helper = new XMLTreeHelper();
		helper.setResource("classpath:cp-tree.xml");
		TreeNode root = helper.load();
		assertEquals("A", root.getSubNodes().get(0).getName());
		helper.addNode(node("b", "B", "tree/node"), root);
		assertEquals("B", loaded("classpath:cp-tree.xml").load().getSubNodes().get(1).getName());
		// The write must not create a file of that name in the working directory.
		assertFalse(new File("cp-tree.xml").exists());
	}
}
