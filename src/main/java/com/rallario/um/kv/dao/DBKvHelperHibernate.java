/*
 * Stores key/value entries and their groups through Hibernate, backing the DAO interface. Reads,
 * inserts, group deletes and single-object updates go through Spring's HibernateTemplate. The two
 * deletes that filter on a group run HQL in a session and transaction of their own. Entries point
 * at their group only through a groupId string, which every entry query filters on.
 */
package com.rallario.um.kv.dao;

import com.rallario.um.kv.domain.DBKvEntity;
import com.rallario.um.kv.domain.DBKvEntityGroup;

import java.util.Iterator;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class DBKvHelperHibernate extends HibernateDaoSupport  implements DBKvHelperDao {


	public void addKvEntity(String groupId, DBKvEntity entity) {
		getHibernateTemplate().persist(entity);
        
	}

	public void addKvEntityGroup(DBKvEntityGroup group) {
		getHibernateTemplate().persist(group);
		
	}

	public void deleteEntityByGroupId(String groupId) {
		String hql = "delete from DBKvEntity as o where o.groupId=:groupId";
		// This bulk delete opens its own session and transaction, separate from the
		// HibernateTemplate's, commits or rolls back, and closes the session either way.
		Session session =  this.getHibernateTemplate().getSessionFactory().openSession();
		Transaction tx = session.beginTransaction();
		try {
			// Removes every entry whose groupId matches in one bulk statement; zero matches is not
			// an error.
			session.createQuery(hql).setString("groupId", groupId).executeUpdate();
			tx.commit();
		} catch (RuntimeException e) {
			// Rolls back before rethrowing, so the separate session ends with no half-applied
			// delete.
			tx.rollback();
			throw e;
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	public List<DBKvEntity> getAllEntity() {
		List<DBKvEntity> allEntityList = (List<DBKvEntity>) getHibernateTemplate().find("from DBKvEntity");
		return allEntityList;
	}

	/**
	 * Removes only the entries in this group that carry this key, using the same own-session
	 * commit and rollback pattern as the group-wide delete above.
	 */
	public void deleteKvEntity(String groupId, String key) {
		String hql = "delete from DBKvEntity as o where o.groupId=:groupId and o.key=:entityKey";
		Session session =  this.getHibernateTemplate().getSessionFactory().openSession();
		Transaction tx = session.beginTransaction();
		try {
			session.createQuery(hql).setString("groupId", groupId)
				.setString("entityKey", key).executeUpdate();
			tx.commit();
		} catch (RuntimeException e) {
			tx.rollback();
			throw e;
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	public void deleteKvEntityGroup(DBKvEntityGroup group) {
		getHibernateTemplate().delete(group);
		
	}

	public List<DBKvEntityGroup> getAllKvEntityGroup() {
		List<DBKvEntityGroup> allEntityList = (List<DBKvEntityGroup>) getHibernateTemplate().find("from DBKvEntityGroup");
		return allEntityList;	
	}

	/**
	 * True only when the query returns at least one group with this id; a null or empty result
	 * gives false.
	 */
	public boolean hasKvId(String id) {
		List ids = getHibernateTemplate().find("from DBKvEntityGroup as o where o.id=?", id);
		if (ids != null) {
			if (ids.size() > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Rewrites every stored entry that matches the new entity's key in the given group. Each match
	 * gets a fresh object carrying the old row's id and all other fields from the argument, so the
	 * update lands on the existing row. The stored groupId is taken from entity, not from the
	 * groupId argument. If nothing matches, nothing is written.
	 */
	public void updateKvEntity(String groupId, DBKvEntity entity) {
		String hql = "from DBKvEntity as o where o.key=? and o.groupId=?";
		// Parameters bind in the order of the ? marks: key first, then group id.
		List entityList = getHibernateTemplate().find(hql, new String[] {entity.getKey(), groupId});
		if (entityList != null) {
			Iterator itr = entityList.iterator();
			while (itr.hasNext()) {
				DBKvEntity newentity = new DBKvEntity();
				DBKvEntity oldentity = (DBKvEntity) itr.next();
				newentity.setId(oldentity.getId());
				newentity.setKey(entity.getKey());
				newentity.setValue(entity.getValue());
				newentity.setGroupId(entity.getGroupId());
				newentity.setBak_value_1(entity.getBak_value_1());
				newentity.setBak_value_2(entity.getBak_value_2());
				newentity.setBak_value_3(entity.getBak_value_3());
				getHibernateTemplate().update(newentity);
			}
		}	
	}

	public void updateKvEntityGroup(DBKvEntityGroup group) {
		getHibernateTemplate().update(group);
	}

	/**
	 * Returns the first group with this id, or null when none matches.
	 */
	public DBKvEntityGroup getEntityGroupById(String id) {
		List groups = getHibernateTemplate().find("from DBKvEntityGroup as o where o.id=?", id);
		if (groups != null) {
			if (groups.size() > 0) {
				return (DBKvEntityGroup) groups.get(0);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public List<DBKvEntity> getEntityByGroupId(String groupId) {
		List ids = getHibernateTemplate().find("from DBKvEntity as o where o.groupId=?", groupId);
		return ids;
	}

}
