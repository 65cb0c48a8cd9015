/*
 * Hands out JDBC connections from one of two injected sources: a ConnectionPoolDataSource when one
 * is set, otherwise a plain DataSource. getConnection catches exceptions from the source, logs a
 * localized message, and returns null. getConnection(int) does the same, but wraps the result in a
 * ConnBean tagged with the caller's id. Messages come from a resource bundle registered once when
 * the class loads.
 */
package com.rallario.um.udq.db.base;

import com.rallario.util.MessageResourceUtil;
import com.rallario.util.ToolKit;

import java.sql.Connection;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据库连接提供类。
 * 实现DataSource or ConnectionPoolDataSource功能。
 *
 */
public class DBConnectionProvider {
	/**
	 * Loaded in the static block below. Its "conn.error" key formats every connection error this
	 * class logs.
	 */
	private static MessageResourceUtil mrUtil = null;
	private Log logger = LogFactory.getLog(DBConnectionProvider.class);
	
	private DataSource dataSource = null;
	private ConnectionPoolDataSource poolDataSource = null;

	static {
		// 取得已注册的国际化资源文件
		mrUtil = MessageResourceUtil.getRegisteredMessageResourceUtil(
			"com.rallario.um.udq.messageResources_udq");
	}	
	
	/**
	 * 数据库连接提供器。
	 * 
	 * @return Connection.
	 */	
	public Connection getConnection() {
		Connection con = null;
		
		long startTime = System.currentTimeMillis();
		
		try {
			// The pool source takes precedence: dataSource is used only while poolDataSource is
			// null. With neither set, the call fails and null is returned.
			if(poolDataSource == null) {
				con = dataSource.getConnection();
			}else {
				// The pooled connection is a physical one of its own: closing the handle closes it.
				final PooledConnection pooled = poolDataSource.getPooledConnection();
				// The listener is registered before the handle is taken. A driver-reported error
				// on the handle takes the same path as closing it, through
				// connectionErrorOccurred.
				pooled.addConnectionEventListener(new ConnectionEventListener() {
					public void connectionClosed(ConnectionEvent event) {
						try {
							pooled.close();
						} catch (Exception e) {
							logger.error(mrUtil.getMessageResource("conn.error", e.getMessage()));
						}
					}

					public void connectionErrorOccurred(ConnectionEvent event) {
						connectionClosed(event);
					}
				});
				con =  pooled.getConnection();
			}
		} catch(Exception e) {
			e.printStackTrace();
			logger.error(mrUtil.getMessageResource("conn.error", e.getMessage()));
		}
		
		long endTime = System.currentTimeMillis();
		logger.debug("Try to establish connection in " + ToolKit.formatTimeMillis(endTime - startTime));
		
		// Null when the source failed; callers such as beginTransaction then fail on their first
		// use of it.
		return con;		
	}
    
	public ConnBean getConnection(int connId) {
		Connection con = null;
		
		long startTime = System.currentTimeMillis();
		
		try {
			// Always uses the plain dataSource, even when a pool source is set. On failure, the
			// returned ConnBean still carries connId but has a null conn.
			con =  dataSource.getConnection();
		} catch(Exception e) {
			e.printStackTrace();
			logger.error(mrUtil.getMessageResource("conn.error", e.getMessage()));
		}
		
		long endTime = System.currentTimeMillis();
		logger.debug("Try to establish connection in " + ToolKit.formatTimeMillis(endTime - startTime));
		
		ConnBean connBean = new ConnBean();
		connBean.id = connId;
		connBean.conn = con;
		
		return connBean;		
	}

	public DataSource getDataSource() {
		return dataSource;
	}
	/**
	 * @param dataSource The dataSource to set.
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	public ConnectionPoolDataSource getPoolDataSource() {
		return poolDataSource;
	}
	/**
	 * @param poolDataSource The poolDataSource to set.
	 */
	public void setPoolDataSource(ConnectionPoolDataSource poolDataSource) {
		this.poolDataSource = poolDataSource;
	}
}
