/*
 * Implements the UdqSqlDef persistence operations on Hibernate, taking each session from the
 * Spring HibernateDaoSupport base class. Each operation logs at debug level and runs one session
 * call. On a RuntimeException it logs at error level and rethrows the same exception, so callers
 * still see the failure. findByText goes through findByProperty, which builds an HQL query on one
 * named property.
 */
package com.rallario.um.udq.db.base.dao;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.criterion.Example;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * A data access object (DAO) providing persistence and search support for
 * UdqSqlDef entities.
 * 
 * @see com.rallario.um.udq.db.base.dao.UdqSqlDef
 */

public class UdqSqlDefDAO extends HibernateDaoSupport implements IUdqSqlDefDao {
	private static final Log log = LogFactory.getLog(UdqSqlDefDAO.class);

	// property constants
	public static final String TEXT = "text";
	/**
	 * These are property names used in HQL; findByText passes TEXT to findByProperty.
	 */
	public static final String REMARK = "remark";

	/* (non-Javadoc)
	 * @see com.rallario.um.udq.db.base.dao.IUdqSqlDefDao#save(com.rallario.um.udq.db.base.dao.UdqSqlDef)
	 */
	@Override
	public void save(UdqSqlDef transientInstance) {
		log.debug("saving UdqSqlDef instance");
		try {
			// Registers the transient instance with the current session so that Hibernate persists
			// it.
			getSession().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}

	/* (non-Javadoc)
	 * @see com.rallario.um.udq.db.base.dao.IUdqSqlDefDao#delete(com.rallario.um.udq.db.base.dao.UdqSqlDef)
	 */
	@Override
	public void delete(UdqSqlDef persistentInstance) {
		log.debug("deleting UdqSqlDef instance");
		try {
			getSession().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	/* (non-Javadoc)
	 * @see com.rallario.um.udq.db.base.dao.IUdqSqlDefDao#findById(java.lang.String)
	 */
	@Override
	public UdqSqlDef findById(String id) {
		log.debug("getting UdqSqlDef instance with id: " + id);
		try {
			// Session.get looks the record up by entity name and primary key and returns null when
			// no row matches, so callers must check for null.
			UdqSqlDef instance = (UdqSqlDef) getSession().get(
					"com.rallario.um.udq.db.base.dao.UdqSqlDef", id);
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	/* (non-Javadoc)
	 * @see com.rallario.um.udq.db.base.dao.IUdqSqlDefDao#findByExample(com.rallario.um.udq.db.base.dao.UdqSqlDef)
	 */
	@Override
	public List<UdqSqlDef> findByExample(UdqSqlDef instance) {
		log.debug("finding UdqSqlDef instance by example");
		try {
			@SuppressWarnings("unchecked")
			List<UdqSqlDef> results = getSession()
					.createCriteria("com.rallario.um.udq.db.base.dao.UdqSqlDef")
					.add(Example.create(instance)).list();
			log.debug("find by example successful, result size: "
					+ results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("find by example failed", re);
			throw re;
		}
	}

	/**
	 * 按属性名和属性值查询UdqSqlDef
	 */
	@SuppressWarnings({ "unchecked" })
	public List findByProperty(String propertyName, Object value) {
		log.debug("finding UdqSqlDef instance with property: " + propertyName
				+ ", value: " + value);
		try {
			// The property name becomes part of the query text, while the value is bound as
			// positional parameter 0. For TEXT this gives "from UdqSqlDef as model where
			// model.text= ?".
			String queryString = "from UdqSqlDef as model where model."
					+ propertyName + "= ?";
			Query queryObject = getSession().createQuery(queryString);
			queryObject.setParameter(0, value);
			return queryObject.list();
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	/* (non-Javadoc)
	 * @see com.rallario.um.udq.db.base.dao.IUdqSqlDefDao#findByText(java.lang.String)
	 */
	@Override
	public List<UdqSqlDef> findByText(String text) {
		// For example, findByText("abc") runs findByProperty("text", "abc") and returns the rows
		// whose text equals abc exactly, or an empty list if none do.
		return findByProperty(TEXT, text);
	}
	

	/* (non-Javadoc)
	 * @see com.rallario.um.udq.db.base.dao.IUdqSqlDefDao#findAll()
	 */
	@SuppressWarnings("rawtypes")
	public List<UdqSqlDef> findAll( ) {
		log.debug("finding all UdqSqlDef instances");
		try {
			String queryString = "from UdqSqlDef";
			Query queryObject = getSession().createQuery(queryString);
			// The query has no order by, so rows come back in whatever order the database returns
			// them.
			return queryObject.list();
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	/* (non-Javadoc)
	 * @see com.rallario.um.udq.db.base.dao.IUdqSqlDefDao#update(com.rallario.um.udq.db.base.dao.UdqSqlDef)
	 */
	@Override
	public void update(UdqSqlDef instance) {
		log.debug("attaching dirty UdqSqlDef instance");
		try {
			// saveOrUpdate inserts the instance if Hibernate treats it as transient, and otherwise
			// attaches it to the session for update.
			getSession().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

}
