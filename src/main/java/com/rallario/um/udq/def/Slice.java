package com.rallario.um.udq.def;

import com.rallario.um.udq.exception.FieldNotFoundException;
import com.rallario.um.udq.exception.HasDefinedFieldException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * @desc 描述定义在系统里的Slice. 需要注意的是:
 * 
 * Slice字段的id只在该Slice里是唯一的。
 */
public class Slice implements Serializable{

	/**
	 * Field is also Serializable, so a slice serializes with its fields as long as allFields holds
	 * a serializable list.
	 */
	private static final long serialVersionUID = 7133007657996123841L;

	/**
	 * 是Slice的一个非语义的ID
	 */
	private String id;

	/**
	 * 查询、统计、业务数据描述名称
	 */
	private String name;

	/**
	 * 查询sql的id
	 */
	private String querySqlid;

	/**
	 * 插入sql的id
	 */
	private String insertSqlid;

	/**
	 * 更新sql的id
	 */
	private String updateSqlid;

	/**
	 * 删除sql的id
	 */
	private String deleteSqlid;

	/**
	 * 连接提供者的id
	 */
	private String connProviderId;

	private String cpmClass;

	/**
	 * 对应的sql
	 */
	private String sqlName;

	/**
	 * 执行器
	 */
	private String executor;

	private String mpClass;

	/**
	 * 分组标准，可以有多个
	 */
	private String groups;

	/**
	 * 在分组的基础上，分组内部的排序
	 */
	private String sorts;

	/**
	 * 表示数据集从何继承
	 */
	private String parent;

	/**
	 * 记录该Slice的note描述
	 */
	private String comment;

	/**
	 * 构造Slice里数据域的相关信息都在Field中
	 */
	private List<Field> allFields = new ArrayList<>();

	/**
	 * 请求如果需要进行对敏感信息进行mask
	 */
	private boolean needHazy;

	private boolean hazyChecked;

	/**
	 * 该slice是否允许update
	 */
	private boolean beUpdate;

	/**
	 * 该Slice的扫描路径，比如hive_table/user_acc
	 */
	private String filepath;

	private String dbSqlSmclass;

	/**
	 * 存储过程class
	 */
	private String dbProcClass;

	/**
	 * 对于log的需求
	 */
	private boolean isLog;

	/**
	 * 构建query_sql的物化逻辑
	 */
	private String cplClass;

	/**
	 * 是否需要保留原始数据
	 */
	private boolean keepOriginalData;

	/**
	 * 是否允许异步执行
	 */
	private boolean enableAsync;

	/**
	 * 查询的时间间隔
	 */
	private String qInterval;

	/**
	 * 表单提交
	 */
	private String input;

	private String beanClass;

	/**
	 * @return
	 */
	public List<Field> getQueryFields() {
		// Builds a new list on each call, but the Field objects are shared. Collections.sort is
		// stable: qIndex 5, 1000, 2, 1000 gives 2, 5, 1000, 1000, with the two 1000s in their
		// original order.
		List<Field> fields = new ArrayList<>();
		for (Field field : this.allFields) {
			if (field.isBeQuery()) {
				fields.add(field);
			}
		}
		// 根据qindex进行排序
		Collections.sort( fields,new QindexComparator());
		
		return fields;
	}

	/**
	 * @return
	 */
	public boolean hasField(String id) {
		// id must not be null, since id.equals would throw NullPointerException. A field whose own
		// id is null never matches.
		for (Field field : this.getAllFields()) {
			if (id.equals(field.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param id
	 * @return
	 */
	public Field getField(String id) {
		// Returns the first field with this id, or null when none has it. The same null rule for
		// id applies as in hasField.
		for (Field field : this.allFields) {
			if (id.equals(field.getId())) {
				return field;
			}
		}
		return null;
	}

	/**
	 * @param field
	 * @throws HasDefinedFieldException
	 */
	public synchronized void addField(Field field) throws HasDefinedFieldException {
		// The lock covers this check and add only against other synchronized methods. Edits
		// through getAllFields or setAllFields skip both the lock and this duplicate check. A
		// field with a null id throws NullPointerException here.
		if (this.hasField(field.getId())) {
			throw new HasDefinedFieldException("Field 已经存在！");
		}

		this.allFields.add(field);
	}

	/**
	 * @param fieldId
	 * @throws FieldNotFoundException
	 */
	public synchronized void deleteField(String fieldId) throws FieldNotFoundException {
		// Removes every field with this id, not only the first, so duplicates added through
		// getAllFields all go. Throws FieldNotFoundException when none match.
		if (this.hasField(fieldId)) {
			Iterator<Field> iter = this.allFields.iterator();
			while (iter.hasNext()) {
				if (fieldId.equals(iter.next().getId())) {
					// Removing through the iterator avoids the ConcurrentModificationException
					// that list.remove inside the loop would cause.
					iter.remove();
				}
			}
		} else {
			throw new FieldNotFoundException("找不到指定的Field ");
		}
	}

	/**
	 * 获取index大于0的数据项
	 * 
	 * @return
	 */
	public List<Field> getSpecFields() {
		// Index 0 and negative indexes are excluded. The result is a new list in allFields order,
		// unsorted.
		List<Field> fields = new ArrayList<Field>();
		for (Field field : this.allFields) {
			if (field.getIndex() > 0) {
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * 获取展现的数据项
	 * 
	 * <ul>
	 * all_fields.beDisplay
	 * </ul>
	 * 
	 * @return
	 */
	public List<Field> getDisplayFields() {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : this.allFields) {
			if (field.isBeDisplay()) {
				fields.add(field);
			}
		}

		// Sorted ascending by index, since DindexComparator reads getIndex. The stable sort keeps
		// allFields order among equal indexes.
		Collections.sort(fields, new DindexComparator());

		return fields;
	}

	/**
	 * 获取原始数据域
	 * 
	 * <ul>
	 * all_fields.beDisplay 或 all_fields.beTransient
	 * </ul>
	 * 
	 * @return
	 */
	public List<Field> getOriginalDataFields() {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : this.allFields) {
			// A field qualifies if either flag is set, and it appears once even when both are.
			if (field.isBeDisplay() || field.isBeTransient()) {
				fields.add(field);
			}
		}

		// Same index ordering as getDisplayFields.
		Collections.sort(fields, new DindexComparator());

		return fields;
	}

	/**
	 * 获取可以插入更新的数据项
	 * 
	 * <ul>
	 * all_fields.beInsert
	 * </ul>
	 * 
	 * @return
	 */
	public List<Field> getInsertFields() {
		// New list in allFields order, not sorted.
		List<Field> fields = new ArrayList<Field>();
		for (Field field : this.allFields) {
			if (field.isBeInsert()) {
				fields.add(field);
			}
		}

		return fields;
	}

	/**
	 * allFields already starts as an empty ArrayList, so every field method works before
	 * setAllFields is called.
	 */
	public Slice() {
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取 {@link #querySqlid}
	 * 
	 * @return {@link #querySqlid}
	 */
	public String getQuerySqlid() {
		return this.querySqlid;
	}

	/**
	 * 设置 {@link #querySqlid}
	 * 
	 * @param querySqlid
	 *            要设置的 {@link #querySqlid}
	 */
	public void setQuerySqlid(String querySqlid) {
		this.querySqlid = querySqlid;
	}

	/**
	 * @return
	 */
	public String toString() {
		// A null id, name or comment prints as the text null.
		StringBuffer sbf = new StringBuffer();
		sbf.append("id: ").append(id).append(",name: ").append(name).append(",comment: ").append(comment);
		return sbf.toString();
	}

	/**
	 * 获取 {@link #connProviderId}
	 * 
	 * @return {@link #connProviderId}
	 */
	public String getConnProviderId() {
		return this.connProviderId;
	}

	/**
	 * 设置 {@link #connProviderId}
	 * 
	 * @param connProviderId
	 *            要设置的 {@link #connProviderId}
	 */
	public void setConnProviderId(String connProviderId) {
		this.connProviderId = connProviderId;
	}

	/**
	 * 获取 {@link #sqlName}
	 * 
	 * @return {@link #sqlName}
	 */
	public String getSqlName() {
		return this.sqlName;
	}

	/**
	 * 设置 {@link #sqlName}
	 * 
	 * @param sqlName
	 *            要设置的 {@link #sqlName}
	 */
	public void setSqlName(String sqlName) {
		this.sqlName = sqlName;
	}

	/**
	 * 获取 {@link #qInterval}
	 * 
	 * @return {@link #qInterval}
	 */
	public String getQInterval() {
		// The bean property name is QInterval, because introspection keeps two leading capitals.
		return this.qInterval;
	}

	/**
	 * 设置 {@link #qInterval}
	 * 
	 * @param queryInterval
	 *            要设置的 {@link #qInterval}
	 */
	public void setQInterval(String queryInterval) {
		this.qInterval = queryInterval;
	}

	/**
	 * 获取 {@link #comment}
	 * 
	 * @return {@link #comment}
	 */
	public String getComment() {
		return this.comment;
	}

	/**
	 * 设置 {@link #comment}
	 * 
	 * @param comment
	 *            要设置的 {@link #comment}
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * 获取 {@link #needHazy}
	 * 
	 * @return {@link #needHazy}
	 */
	public boolean isNeedHazy() {
		return this.needHazy;
	}

	/**
	 * 设置 {@link #needHazy}
	 * 
	 * @param needHazy
	 *            要设置的 {@link #needHazy}
	 */
	public void setNeedHazy(boolean needHazy) {
		this.needHazy = needHazy;
	}

	/**
	 * 获取 {@link #hazyChecked}
	 * 
	 * @return {@link #hazyChecked}
	 */
	public boolean isHazyChecked() {
		return this.hazyChecked;
	}

	/**
	 * 设置 {@link #hazyChecked}
	 * 
	 * @param hazyChecked
	 *            要设置的 {@link #hazyChecked}
	 */
	public void setHazyChecked(boolean hazyChecked) {
		this.hazyChecked = hazyChecked;
	}

	/**
	 * 获取 {@link #beUpdate}
	 * 
	 * @return {@link #beUpdate}
	 */
	public boolean isBeUpdate() {
		return this.beUpdate;
	}

	/**
	 * 设置 {@link #beUpdate}
	 * 
	 * @param beUpdate
	 *            要设置的 {@link #beUpdate}
	 */
	public void setBeUpdate(boolean beUpdate) {
		this.beUpdate = beUpdate;
	}

	/**
	 * 获取 {@link #mpClass}
	 * 
	 * @return {@link #mpClass}
	 */
	public String getMpClass() {
		return this.mpClass;
	}

	/**
	 * 设置 {@link #mpClass}
	 * 
	 * @param mpClass
	 *            要设置的 {@link #mpClass}
	 */
	public void setMpClass(String mpClass) {
		this.mpClass = mpClass;
	}

	/**
	 * 获取 {@link #filepath}
	 * 
	 * @return {@link #filepath}
	 */
	public String getFilepath() {
		return this.filepath;
	}

	/**
	 * 设置 {@link #filepath}
	 * 
	 * @param filepath
	 *            要设置的 {@link #filepath}
	 */
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	/**
	 * 获取 {@link #groups}
	 * 
	 * @return {@link #groups}
	 */
	public String getGroups() {
		return this.groups;
	}

	/**
	 * 设置 {@link #groups}
	 * 
	 * @param groups
	 *            要设置的 {@link #groups}
	 */
	public void setGroups(String groups) {
		this.groups = groups;
	}

	/**
	 * 获取 {@link #sorts}
	 * 
	 * @return {@link #sorts}
	 */
	public String getSorts() {
		return this.sorts;
	}

	/**
	 * 设置 {@link #sorts}
	 * 
	 * @param sorts
	 *            要设置的 {@link #sorts}
	 */
	public void setSorts(String sorts) {
		this.sorts = sorts;
	}

	/**
	 * 获取 {@link #parent}
	 * 
	 * @return {@link #parent}
	 */
	public String getParent() {
		return this.parent;
	}

	/**
	 * 设置 {@link #parent}
	 * 
	 * @param parent
	 *            要设置的 {@link #parent}
	 */
	public void setParent(String parent) {
		this.parent = parent;
	}

	/**
	 * 获取 {@link #enableAsync}
	 * 
	 * @return {@link #enableAsync}
	 */
	public boolean isEnableAsync() {
		return this.enableAsync;
	}

	/**
	 * 设置 {@link #enableAsync}
	 * 
	 * @param enableAsync
	 *            要设置的 {@link #enableAsync}
	 */
	public void setEnableAsync(boolean enableAsync) {
		this.enableAsync = enableAsync;
	}

	/**
	 * 获取 {@link #keepOriginalData}
	 * 
	 * @return {@link #keepOriginalData}
	 */
	public boolean isKeepOriginalData() {
		return this.keepOriginalData;
	}

	/**
	 * 设置 {@link #keepOriginalData}
	 * 
	 * @param keepOriginalData
	 *            要设置的 {@link #keepOriginalData}
	 */
	public void setKeepOriginalData(boolean keepOriginalData) {
		this.keepOriginalData = keepOriginalData;
	}

	/**
	 * 获取 {@link #cplClass}
	 * 
	 * @return {@link #cplClass}
	 */
	public String getCplClass() {
		return this.cplClass;
	}

	/**
	 * 设置 {@link #cplClass} .构建query_sql的物化逻辑
	 * 
	 * @param cplClass
	 *            要设置的 {@link #cplClass}
	 */
	public void setCplClass(String cplClass) {
		this.cplClass = cplClass;
	}

	/**
	 * 获取 {@link #input}
	 * 
	 * @return {@link #input}
	 */
	public String getInput() {
		return this.input;
	}

	/**
	 * 设置 {@link #input} .表单提交
	 * 
	 * @param input
	 *            要设置的 {@link #input}
	 */
	public void setInput(String input) {
		this.input = input;
	}

	/**
	 * 获取{@link #dbSqlSmclass}
	 * 
	 * @return {@link #dbSqlSmclass}
	 */
	public String getDbSqlSmclass() {
		return this.dbSqlSmclass;
	}

	/**
	 * 设置{@link #dbSqlSmclass}
	 * 
	 * @param dbSqlSmclass
	 *            要设置的 {@link #dbSqlSmclass}
	 */
	public void setDbSqlSmclass(String dbSqlSmclass) {
		this.dbSqlSmclass = dbSqlSmclass;
	}

	/**
	 * 获取{@link #dbProcClass}
	 * 
	 * @return {@link #dbProcClass}
	 */
	public String getDbProcClass() {
		return this.dbProcClass;
	}

	/**
	 * 设置{@link #dbProcClass}
	 * 
	 * @param dbProcClass
	 *            要设置的 {@link #dbProcClass}
	 */
	public void setDbProcClass(String dbProcClass) {
		this.dbProcClass = dbProcClass;
	}

	/**
	 * 获取{@link #isLog}
	 * 
	 * @return {@link #isLog}
	 */
	public boolean isLog() {
		return this.isLog;
	}

	/**
	 * 设置{@link #isLog} .对于log的需求
	 * 
	 * @param isLog
	 *            要设置的 {@link #isLog}
	 */
	public void setLog(boolean isLog) {
		// The bean property name is log, from isLog and setLog.
		this.isLog = isLog;
	}

	/**
	 * 获取{@link #executor}
	 * 
	 * @return {@link #executor}
	 */
	public String getExecutor() {
		return this.executor;
	}

	/**
	 * 设置{@link #executor}
	 * 
	 * @param executor
	 *            要设置的 {@link #executor}
	 */
	public void setExecutor(String executor) {
		this.executor = executor;
	}

	/**
	 * 获取{@link #allFields}
	 * 
	 * @return {@link #allFields}
	 */
	public List<Field> getAllFields() {
		// Returns the live list, not a copy. Changes through it are seen by every query method
		// here.
		return this.allFields;
	}

	/**
	 * 设置{@link #allFields} .构造slice里数据域的相关信息都在field中
	 * 
	 * @param allFields
	 *            要设置的 {@link #allFields}
	 */
	public void setAllFields(List<Field> allFields) {
		// The list is stored as given, with no duplicate-id check. A null list makes hasField,
		// addField and the field queries throw NullPointerException.
		this.allFields = allFields;
	}

	/**
	 * 获取{@link #cpmClass}
	 * 
	 * @return {@link #cpmClass}
	 */
	public String getCpmClass() {
		return this.cpmClass;
	}

	/**
	 * 设置{@link #cpmClass}
	 * 
	 * @param cpmClass
	 *            要设置的 {@link #cpmClass}
	 */
	public void setCpmClass(String cpmClass) {
		this.cpmClass = cpmClass;
	}

	/**
	 * 获取{@link #insertSqlid}
	 * 
	 * @return {@link #insertSqlid}
	 */
	public String getInsertSqlid() {
		return this.insertSqlid;
	}

	/**
	 * 设置{@link #insertSqlid}
	 * 
	 * @param insertSqlid
	 *            要设置的 {@link #insertSqlid}
	 */
	public void setInsertSqlid(String insertSqlid) {
		this.insertSqlid = insertSqlid;
	}

	/**
	 * 获取{@link #updateSqlid}
	 * 
	 * @return {@link #updateSqlid}
	 */
	public String getUpdateSqlid() {
		return this.updateSqlid;
	}

	/**
	 * 设置{@link #updateSqlid}
	 * 
	 * @param updateSqlid
	 *            要设置的 {@link #updateSqlid}
	 */
	public void setUpdateSqlid(String updateSqlid) {
		this.updateSqlid = updateSqlid;
	}

	/**
	 * 获取{@link #deleteSqlid}
	 * 
	 * @return {@link #deleteSqlid}
	 */
	public String getDeleteSqlid() {
		return this.deleteSqlid;
	}

	/**
	 * 设置{@link #deleteSqlid}
	 * 
	 * @param deleteSqlid
	 *            要设置的 {@link #deleteSqlid}
	 */
	public void setDeleteSqlid(String deleteSqlid) {
		this.deleteSqlid = deleteSqlid;
	}

	/**
	 * the beanClass to get
	 * 
	 * @return beanClass
	 */
	public String getBeanClass() {
		return beanClass;
	}

	/**
	 * set the beanClass to set
	 * 
	 * @param beanClass
	 */
	public void setBeanClass(String beanClass) {
		this.beanClass = beanClass;
	}

}
