package com.rallario.um.tree;

import com.rallario.um.exception.DataOperationException;

import java.util.List;

/**
 *  树操作接口
 */
public interface ITreeHelper {
    
    /**
     * 载入树
     */
    TreeNode load() throws DataOperationException;
    
    /**
     * 增加节点
     */
    void addNode(TreeNode node, TreeNode pnode) throws DataOperationException;
    
    /**
     * 更新节点
     */
    void udpateNode(TreeNode node) throws DataOperationException;
    
    /**
     * 删除节点
     */
    void deleteNode(TreeNode node) throws DataOperationException;
    
    /**
     * 扫描树节点
     */
    List<String> scan() throws DataOperationException;
}
