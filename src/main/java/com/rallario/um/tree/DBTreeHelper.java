/*
 * Keeps a tree of nodes in a database through DBTreeHelperDao, mapping each TreeNode to a
 * SystemTree row that stores the leaf and singleClickExpand flags as 1 or 0. load fetches the
 * top-level rows and all child rows, then getSubNodes links each row to its children by matching
 * parentId to id, recursively. scan turns the loaded tree into "id,namePath,path" strings.
 * addNode, udpateNode and deleteNode look up rows through the DAO and throw DataOperationException
 * when a needed row is absent. setDbTreeHelperDao must be called before any other method.
 */
package com.rallario.um.tree;

import com.rallario.um.exception.DataOperationException;
import com.rallario.um.tree.dao.DBTreeHelperDao;
import com.rallario.um.tree.domain.SystemTree;

import java.util.ArrayList;
import java.util.List;

public class DBTreeHelper implements ITreeHelper {
	private DBTreeHelperDao dbTreeHelperDao = null;
	/**
	 * Child rows fetched by load and read by every getSubNodes call; getSubNodes fetches them
	 * itself only while this is still null.
	 */
	private List<SystemTree> childList = null;
	
	public void addNode(TreeNode node, TreeNode pnode)
			throws DataOperationException {
		SystemTree systemTree = new SystemTree();
		SystemTree parentSystemTree = null;
		// For the root no row is looked up; a fresh SystemTree is used, so the new row's parentId
		// is whatever id a new SystemTree holds.
		if(!pnode.isRoot())
			parentSystemTree = dbTreeHelperDao.getNodeById(pnode.getId());
		else
			parentSystemTree = new SystemTree();
		
		if(parentSystemTree==null){
			throw new DataOperationException("文档中没有找到父节点,添加失败");
		}
		systemTree.setAuthpoint(node.getAuthpoint());
		systemTree.setId(node.getId());
		systemTree.setName(node.getName());
		systemTree.setParentId(parentSystemTree.getId());
		systemTree.setQtip(node.getQtip());
		if(node.isSingleClickExpand())
			systemTree.setSingleClickExpand(1);
		else
			systemTree.setSingleClickExpand(0);
		if(node.isLeaf())
			systemTree.setLeaf(1);
		else
			systemTree.setLeaf(0);
		systemTree.setUrl(node.getUrl());
		dbTreeHelperDao.addNode(systemTree);
		
		// Children are inserted after this row, each with this node as parent, so the parent row
		// already exists when a child's parent is looked up.
		if(!node.isLeaf()){
			List<TreeNode> subnodes = node.getSubNodes();
			if(subnodes!=null){
				for(TreeNode subnode:subnodes)
					addNode(subnode, node);
			}
		}
	}

	public void deleteNode(TreeNode node) throws DataOperationException {
		SystemTree systemTree = null;
		systemTree = dbTreeHelperDao.getNodeById(node.getId());
		if(systemTree==null){
			throw new DataOperationException("数据库中没有找到节点,删除失败");
		}
		SystemTree stree = new SystemTree();
		stree.setId(node.getId());
		stree.setName(node.getName());
		stree.setUrl(node.getUrl());
		stree.setQtip(node.getQtip());
		// The parentId comes from the stored row, not from the caller's node.
		stree.setParentId(systemTree.getParentId());
		if(node.isSingleClickExpand())
			stree.setSingleClickExpand(1);
		else
			stree.setSingleClickExpand(0);
		if(node.isLeaf())
			stree.setLeaf(1);
		else
			stree.setLeaf(0);
		stree.setAuthpoint(node.getAuthpoint());
		// Descendants are deleted depth first, so every row below the node is removed before the
		// node's own row.
		if(!node.isLeaf()){
			List<TreeNode> subnodes = node.getSubNodes();
			for(TreeNode subnode:subnodes){
				deleteNode(subnode);
			}
		}
		dbTreeHelperDao.deleteNode(stree);
	}

	public TreeNode load() throws DataOperationException {
		List<SystemTree> parentList = dbTreeHelperDao.getParentNode();//获得父节点节点
		// Cached so that every getSubNodes call during this load scans the same list.
		childList = dbTreeHelperDao.getChildNode();//获得子节点
		TreeNode treeNode = new TreeNode();
		treeNode.setName("tree");
		treeNode.setPath("tree");
		treeNode.setRoot(true);
		List<TreeNode> tnodes = new ArrayList<TreeNode>();
		if(parentList!=null){
			for(int i=0;i<parentList.size();i++){
				tnodes.add(getSubNodes(parentList.get(i), "tree"));
			}
			
		}

		treeNode.setSubNodes(tnodes);

		return treeNode;
	}
	private TreeNode getSubNodes(SystemTree systemTree,String fpath){
		TreeNode treeNode = new TreeNode();
		// Only a stored 0 changes the flag; any other value leaves TreeNode's own default.
		if(systemTree.getLeaf()==0)
			treeNode.setLeaf(false);
		
		if(systemTree.getSingleClickExpand()==0)
			treeNode.setSingleClickExpand(false);
		treeNode.setId(systemTree.getId());
		treeNode.setName(systemTree.getName());
		treeNode.setUrl(systemTree.getUrl());
		treeNode.setQtip(systemTree.getQtip());
		treeNode.setAuthpoint(systemTree.getAuthpoint());		
		// The path grows by "/node" per level: a top-level node gets "tree/node", and its child
		// gets "tree/node/node".
		treeNode.setPath(fpath+"/node");
		if(childList==null)
			childList = dbTreeHelperDao.getChildNode();
		if(childList!=null&&childList.size()!=0){
			boolean isLeaf = true;
			List<TreeNode> 	subnodes =null;
			// Each node scans the whole child list for rows whose parentId equals its id and
			// recurses into each match; a node with no match gets no subnode list.
			for(int i=0;i<childList.size();i++){
				if(childList.get(i).getParentId().equals(systemTree.getId())){
					isLeaf=false;
					if(subnodes==null)
						subnodes = new ArrayList<TreeNode>();
					subnodes.add(getSubNodes(childList.get(i),fpath+"/node"));
				}
			}
			if(!isLeaf){
				treeNode.setLeaf(isLeaf);
				treeNode.setSubNodes(subnodes);	
			}			
		}
		
		return treeNode;
	}
	public List<String> scan() throws DataOperationException {
		TreeNode rootnode = load();
		List<String> filepath = new ArrayList<String>();
		this.traverse(rootnode, "", filepath);
		return filepath;
	}
	private void traverse(TreeNode node,String path,List<String> filepath){		
		String relativePath = null;
		String VrelativePath = null;
		String id = node.getId();
		if (node.getName() != null) {
			relativePath = node.getName();
			VrelativePath = node.getPath();
			relativePath = path + "/" + relativePath;
			
			// Example: a node named "A" under the root named "tree" gives
			// "<id>,/tree/A,tree/node".
			filepath.add(id+","+relativePath+","+VrelativePath);
		}
		
		if(node.getSubNodes()!=null){
			List<TreeNode> subnodes = node.getSubNodes();
			for(TreeNode subnode:subnodes){
				// A node without a name passes an empty prefix, so its descendants' name paths
				// start again at "/".
				traverse(subnode, relativePath==null?"":relativePath,filepath);
			}
		}
	}

	public void udpateNode(TreeNode node) throws DataOperationException {
		SystemTree systemTree = dbTreeHelperDao.getNodeById(node.getId());
		if(systemTree==null){
			throw new DataOperationException("数据库中没有找到节点,修改失败");
		}
		SystemTree stree = new SystemTree();
		stree.setId(node.getId());
		stree.setName(node.getName());
		stree.setUrl(node.getUrl());
		stree.setQtip(node.getQtip());
		// The stored parent is kept, so an update never moves a node to another parent.
		stree.setParentId(systemTree.getParentId());
		if(node.isSingleClickExpand())
			stree.setSingleClickExpand(1);
		else
			stree.setSingleClickExpand(0);
		if(node.isLeaf())
			stree.setLeaf(1);
		else
			stree.setLeaf(0);
		stree.setAuthpoint(node.getAuthpoint());
		dbTreeHelperDao.udpateNode(stree);
		
	}

	public DBTreeHelperDao getDbTreeHelperDao() {
		return dbTreeHelperDao;
	}

	public void setDbTreeHelperDao(DBTreeHelperDao dbTreeHelperDao) {
		this.dbTreeHelperDao = dbTreeHelperDao;
	}

}
