/*
 * Holds one node of a display tree, with its text fields, flags and child list. A whole tree is
 * reached from its root node through the subNodes of each node in turn.
 */
package com.rallario.um.tree;

import java.util.List;

/**
 * One node of a tree. leaf and singleClickExpand start true; the parsers only set them false.
 */
public class TreeNode {
	private String id;
	private String name;
	private String url;
	private String qtip;
	private String authpoint;
	private String path;
	private boolean leaf = true;
	private boolean singleClickExpand = true;
	/**
	 * This starts false, unlike the two flags above it, so only a node that is explicitly marked
	 * is a root.
	 */
	private boolean root = false;
	/**
	 * This is null until set, and the setter keeps the given list itself, so code that walks the
	 * tree must allow for a node without a list.
	 */
	private List<TreeNode> subNodes;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getQtip() {
		return qtip;
	}
	public void setQtip(String qtip) {
		this.qtip = qtip;
	}
	public String getAuthpoint() {
		return authpoint;
	}
	public void setAuthpoint(String authpoint) {
		this.authpoint = authpoint;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public boolean isLeaf() {
		return leaf;
	}
	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}
	public boolean isSingleClickExpand() {
		return singleClickExpand;
	}
	public void setSingleClickExpand(boolean singleClickExpand) {
		this.singleClickExpand = singleClickExpand;
	}
	public boolean isRoot() {
		return root;
	}
	public void setRoot(boolean root) {
		this.root = root;
	}
	public List<TreeNode> getSubNodes() {
		return subNodes;
	}
	public void setSubNodes(List<TreeNode> subNodes) {
		this.subNodes = subNodes;
	}
}
