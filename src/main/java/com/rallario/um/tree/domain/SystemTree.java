/*
 * Holds one flat tree row. A node names its parent through parentId instead of holding its
 * children, so the tree's shape exists only through those links and the idx order among siblings.
 */
package com.rallario.um.tree.domain;

import java.io.Serializable;

/**
 * One tree node row. leaf and singleClickExpand are stored as 1 or 0; idx orders siblings.
 */
public class SystemTree implements Serializable {
	private String id;
	private String name;
	private String parentId;
	private String url;
	private String qtip;
	private String authpoint;
	/**
	 * Both flags are ints here, unlike the booleans in TreeNode, so moving a node between the two
	 * forms means mapping the numbers to flags.
	 */
	private int leaf;
	private int singleClickExpand;
	/**
	 * Unset ints stay 0.
	 */
	private int idx;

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
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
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
	public int getLeaf() {
		return leaf;
	}
	public void setLeaf(int leaf) {
		this.leaf = leaf;
	}
	public int getSingleClickExpand() {
		return singleClickExpand;
	}
	public void setSingleClickExpand(int singleClickExpand) {
		this.singleClickExpand = singleClickExpand;
	}
	public int getIdx() {
		return idx;
	}
	public void setIdx(int idx) {
		this.idx = idx;
	}
}
