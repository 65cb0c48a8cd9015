/*
 * Declares data access for SystemTree nodes: fetching root nodes, non-root nodes or one node by
 * id, and adding, updating or deleting a node.
 */
package com.rallario.um.tree.dao;

import com.rallario.um.tree.domain.SystemTree;

import java.util.List;

public interface DBTreeHelperDao {
	
	public List<SystemTree> getParentNode();
	
	public List<SystemTree> getChildNode();
	
	public SystemTree getNodeById(String id);
	
	public void addNode(SystemTree node);
	
	public void udpateNode(SystemTree node);
	
	public void deleteNode(SystemTree node);
}
