/*
 * Exercises the database-backed tree helper. A three-level subtree is added under the root loaded
 * from the context bean, then read back, scanned, renamed and deleted with all its descendants.
 * Each read is made by a fresh helper over the same DAO, so it reflects the database.
 */
package com.rallario.um.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rallario.TestContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DBTreeHelperTest {

	/**
	 * The url is derived from the name; passing children marks the node as a branch and copies
	 * them into a mutable list.
	 */
	static TreeNode node(String id, String name, TreeNode... subNodes) {
		TreeNode node = new TreeNode();
		node.setId(id);
		node.setName(name);
		node.setUrl(name + ".html");
		if (subNodes.length > 0) {
			node.setLeaf(false);
			node.setSubNodes(new ArrayList<TreeNode>(Arrays.asList(subNodes)));
		}
		return node;
	}

	/** A helper of its own over the same DAO, so that what it reads comes from the database. */
	static ITreeHelper freshHelper(ITreeHelper helper) {
		DBTreeHelper fresh = new DBTreeHelper();
		fresh.setDbTreeHelperDao(((DBTreeHelper) helper).getDbTreeHelperDao());
		return fresh;
	}

	@Test
	public void nodesAreAddedLoadedUpdatedAndDeletedWithTheirDescendants() throws Exception {
		ITreeHelper helper = (ITreeHelper) TestContext.get().getBean("dbTreeHelper");
		TreeNode root = helper.load();
		TreeNode reports = node("t1", "reports", node("t2", "daily", node("t3", "sales")), node("t4", "weekly"));
		helper.addNode(reports, root);

		TreeNode loaded = freshHelper(helper).load();
		assertTrue(loaded.isRoot());
		TreeNode top = loaded.getSubNodes().get(0);
		assertEquals("reports", top.getName());
		assertFalse(top.isLeaf());
		// Paths count element levels, not ids or names: one node segment per level below tree, so
		// reports is tree/node and daily tree/node/node.
		assertEquals("tree/node", top.getPath());
		TreeNode daily = top.getSubNodes().get(0);
		assertEquals("daily", daily.getName());
		assertEquals("tree/node/node", daily.getPath());
		assertEquals("sales", daily.getSubNodes().get(0).getName());
		assertTrue(daily.getSubNodes().get(0).isLeaf());
		List<String> scanned = freshHelper(helper).scan();
		// A scan line joins the id, a slash path of names under /tree, and the element path,
		// separated by commas.
		assertTrue(scanned.toString(), scanned.contains("t3,/tree/reports/daily/sales,tree/node/node/node"));

		TreeNode weekly = node("t4", "weekly reports");
		// Only t4 is renamed; it remains the second child of reports.
		helper.udpateNode(weekly);
		assertEquals("weekly reports", freshHelper(helper).load().getSubNodes().get(0).getSubNodes().get(1).getName());

		helper.deleteNode(freshHelper(helper).load().getSubNodes().get(0));
		assertTrue(freshHelper(helper).load().getSubNodes().isEmpty());
		// Deleting reports must take daily, sales and weekly with it, leaving the root childless
		// and scan with a single line.
		assertTrue(freshHelper(helper).scan().toString(), freshHelper(helper).scan().size() == 1);
	}
}
