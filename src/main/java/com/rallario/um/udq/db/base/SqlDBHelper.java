/*
 * Implements the SqlEntity store over an injected IUdqSqlDefDao. It maps an entity's id, statement
 * and remark to a UdqSqlDef's id, text and remark, and maps them back the same way. The write
 * methods check the required fields, convert the entity, call the DAO and wrap any exception in a
 * DataOperationException with a message from the udq bundle. The read methods log failures and
 * return an empty list or null instead of throwing. Nothing is cached, so every call goes to the
 * DAO.
 */
package com.rallario.um.udq.db.base;

import com.rallario.um.exception.DataOperationException;
import com.rallario.um.udq.db.base.dao.IUdqSqlDefDao;
import com.rallario.um.udq.db.base.dao.UdqSqlDef;
import com.rallario.util.MessageResourceUtil;
import com.rallario.util.ToolKit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SqlDBHelper implements ISqlHelper {
	protected static MessageResourceUtil mrUtil = MessageResourceUtil
			.getRegisteredMessageResourceUtil("com.rallario.um.udq.messageResources_udq");
	
	private Log logger = LogFactory.getLog(SqlDBHelper.class);

	/**
	 * Set through setUdqSqlDao before use. While it is null, each DAO call fails inside its try
	 * block and gets the same handling as a DAO error.
	 */
	private IUdqSqlDefDao udqSqlDao = null;

	/**
	 * Does nothing, because entities are read from the DAO on every call.
	 */
	public void load() throws Exception {
	}

	public void addEntity(SqlEntity entity)
			throws DataOperationException {
		// Adding needs both an id and a statement. A null entity throws NullPointerException here,
		// before any wrapping.
		if ((ToolKit.isNullOrBlank(entity.getId()))
				|| (ToolKit.isNullOrBlank(entity.getStatement())))
			throw new DataOperationException(mrUtil.getMessageResource("sqlentity.params.imcmp"));
		UdqSqlDef tdef = transfer(entity);
		try
        {
            udqSqlDao.save(tdef);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            this.logger.error("Error when save: " + e.getMessage());
            throw new DataOperationException(mrUtil.getMessageResource("sqlentity.db.save.error"));
        }

	}

	public void deleteEntity(SqlEntity entity)
			throws DataOperationException {
		// Deleting checks only the id. The statement and remark are still copied across and handed
		// to the DAO.
		if (ToolKit.isNullOrBlank(entity.getId()))
			throw new DataOperationException(mrUtil.getMessageResource("sqlentity.params.del.imcmp"));
		UdqSqlDef def = this.transfer(entity);
		try
        {
            udqSqlDao.delete(def);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            this.logger.error("Error when delete: " + e.getMessage());
            throw new DataOperationException(mrUtil.getMessageResource("sqlentity.db.del.error"));
        }

	}

	public List<SqlEntity> getAllEntities() {
		try
        {
            // Any DAO failure is logged, and the method falls through to return an empty list.
            List<UdqSqlDef> list = udqSqlDao.findAll();
            List<SqlEntity> result = new ArrayList<SqlEntity>();
            for(UdqSqlDef def : list)
            {
                result.add(this.counterTransfer(def));
            }
            return result;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            this.logger.error("Error when delete: " + e.getMessage());
        }
        return new ArrayList<SqlEntity>();
	}

	public SqlEntity getSqlEntity(String id) {
		try
        {
            // If findById gives null, counterTransfer throws inside the try, so a missing id and a
            // DAO error both produce null.
            return this.counterTransfer(udqSqlDao.findById(id));
        }
        catch(Exception e)
        {
            e.printStackTrace();
            this.logger.error("Error when delete: " + e.getMessage());
        }
        return null;
	}

	public void updateEntity(SqlEntity entity)
			throws DataOperationException {
	    // Like delete, update checks only the id and reuses the delete message key for that check.
	    if (ToolKit.isNullOrBlank(entity.getId()))
            throw new DataOperationException(mrUtil.getMessageResource("sqlentity.params.del.imcmp"));
        UdqSqlDef def = this.transfer(entity);
        try
        {
            udqSqlDao.update(def);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            this.logger.error("Error when update: " + e.getMessage());
            throw new DataOperationException(mrUtil.getMessageResource("sqlentity.db.upd.error"));
        }

	}

	/**
	 * This mirrors counterTransfer field for field, so an entity survives a save and a reload
	 * unchanged.
	 */
	private UdqSqlDef transfer(SqlEntity entity) {
		UdqSqlDef def = new UdqSqlDef();
		def.setId(entity.getId());
		def.setText(entity.getStatement());
		def.setRemark(entity.getRemark());
		return def;
	}

	private SqlEntity counterTransfer(UdqSqlDef def) {
		SqlEntity entity = new SqlEntity();
		entity.setId(def.getId());
		entity.setStatement(def.getText());
		entity.setRemark(def.getRemark());
		return entity;
	}

    public IUdqSqlDefDao getUdqSqlDao()
    {
        return udqSqlDao;
    }

    public void setUdqSqlDao(IUdqSqlDefDao udqSqlDao)
    {
        this.udqSqlDao = udqSqlDao;
    }
}
