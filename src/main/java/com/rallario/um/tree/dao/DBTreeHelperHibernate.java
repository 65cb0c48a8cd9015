/*
 * Implements the SystemTree node DAO on Spring's Hibernate template, where each method issues one
 * HQL query or one persist, update or delete call.
 */
package com.rallario.um.tree.dao;

import com.rallario.um.tree.domain.SystemTree;

import java.util.List;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class DBTreeHelperHibernate extends HibernateDaoSupport implements DBTreeHelperDao{

	public void addNode(SystemTree node) {
		this.getHibernateTemplate().persist(node);
		
	}

	public void deleteNode(SystemTree node) {
		this.getHibernateTemplate().delete(node);
	}

	@SuppressWarnings("unchecked")
	public List<SystemTree> getParentNode() {
	
		// A node counts as a root when its parentId is null or the empty string, and roots come
		// back sorted by idx.
		return (List<SystemTree>)this.getHibernateTemplate().find("from SystemTree as o where o.parentId is null or o.parentId=? order by idx", "");
	}

	@SuppressWarnings("unchecked")
	public List<SystemTree> getChildNode() {
		
		return (List<SystemTree>)this.getHibernateTemplate().find("from SystemTree as o where o.parentId is not null order by idx");
	}

	@SuppressWarnings("unchecked")
	public SystemTree getNodeById(String id) {
		// Returns the first node whose id matches, or null when no row matches.
		List list=(List<SystemTree>)this.getHibernateTemplate().find("from SystemTree as o where o.id=?", id);
		System.out.println(list.size());
		if(null!=list&&list.size()>0){
			return (SystemTree)list.get(0);
		}
		return null;
	}

	public void udpateNode(SystemTree node) {
		this.getHibernateTemplate().update(node);
		
	}

}
