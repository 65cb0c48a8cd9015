package com.rallario.um.udq.def;

import java.io.Serializable;

/**
 * @desc 描述Slice中的每一个字段的信息。 需要注意的是对于每一个Slice的Field的id不能在Slice中相重复
 */
public class Field implements Serializable {

	/*
	 * ***********************************
	 * -----------基本信息----------------
	 * ***********************************
	 */
	private static final long serialVersionUID = 2809503588743257673L;
	/**
	 * 对应于字段的id,该id在Slice内不能重复
	 */
	private String id;

	/**
	 * 对应字段的中文名
	 */
	private String name;

	/**
	 * 对应该字段的描述部分
	 */
	private String desc;

	/**
	 * 字段正则表达式类型,对应于在环境里自定义的正则表达式
	 */
	private String regexType;

	/**
	 * 字段的显示格式化限制
	 */
	private String dFormatter;

	/**
	 * 对于查询字段的正则表达式，对应于在环境里自定义的正则表达式
	 */
	private String dRegex = null;

	/**
	 * 字段序号，大于0时属于Slice的指定数据项
	 */
	private int index;

	/**
	 * dindex序号
	 */
	private int dIndex;

	/**
	 * 是否可以进行插入的操作
	 */
	private boolean beInsert;

	/**
	 * 对应的bean的id
	 */
	private String beanId;

	/**
	 * 对应的数据库字段
	 */
	private String sqlName;

	/**
	 * 对应数据库的参数类型
	 */
	private String sqlType;

	/**
	 * 对应的SQL表达式\比较运算符
	 */
	private String operator;

	/**
	 * 查询时使用的默认值
	 */
	private String defaultValueForQuery;

	/**
	 * 描述实际数据的默认值
	 */
	private String defaultValue;

	/**
	 * 对查询的字段进行特殊处理
	 * 
	 * <li>比如：对于date10 -> string 'yyyy-mm-dd'
	 */
	private String qFunc;

	/**
	 * 是否可以作为查询项被查询出来
	 */
	private boolean beQuery;

	/**
	 * 是否可以作为展示项被显示出来
	 */
	private boolean beDisplay;

	/**
	 * 是否受限制
	 */
	private boolean isRestrict;

	/**
	 * 标识字段所属的分组ID
	 */
	private String group;

	/**
	 * 对应的下拉列表项的名字
	 */
	private String droplist;

	/**
	 * 对于该字段在构建查询条件时候的序号，查询字段按该值从小到大排序
	 */
	private int qIndex = 1000;

	/**
	 * 对于展示在前端页面，其宽度的指定
	 */
	private int dwidth = -1;

	/**
	 * 是否受限
	 */
	private boolean isLimited;

	/**
	 * 在数据库中是否对应天和时间戳两个字段，需要在内部做一次转化
	 */
	private boolean isDbRefTimeid = false;

	/**
	 * 默认的构造函数
	 */
	public Field() {
	}

	/**
	 * Only id is set. qIndex starts at 1000, dwidth at -1 and every boolean at false.
	 */
	public Field(String id) {
		this.id = id;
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
		// The id must be unique within a Slice. Slice.addField checks this, but an id changed
		// after adding is not rechecked.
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
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @param desc
	 *            the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * @return the regexType
	 */
	public String getRegexType() {
		return regexType;
	}

	/**
	 * @param regexType
	 *            the regexType to set
	 */
	public void setRegexType(String regexType) {
		this.regexType = regexType;
	}

	/**
	 * @return the dFormatter
	 */
	public String getDFormatter() {
		// Bean introspection keeps two leading capitals, so this property is named DFormatter, not
		// dFormatter. The same holds for DIndex, QIndex, QFunc and DRegex.
		return dFormatter;
	}

	/**
	 * @param formatter
	 *            the dFormatter to set
	 */
	public void setDFormatter(String formatter) {
		dFormatter = formatter;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index
	 *            the index to set
	 */
	public void setIndex(int index) {
		// index > 0 puts the field in Slice.getSpecFields. index is also the sort key of
		// Slice.getDisplayFields and getOriginalDataFields.
		this.index = index;
	}

	/**
	 * @return the dIndex
	 */
	public int getDIndex() {
		return dIndex;
	}

	/**
	 * @param index
	 *            the dIndex to set
	 */
	public void setDIndex(int index) {
		// dIndex is not read by DindexComparator, which orders by index.
		dIndex = index;
	}

	/**
	 * @return the sqlName
	 */
	public String getSqlName() {
		return sqlName;
	}

	/**
	 * @param sqlName
	 *            the sqlName to set
	 */
	public void setSqlName(String sqlName) {
		this.sqlName = sqlName;
	}

	/**
	 * @return the sqlType
	 */
	public String getSqlType() {
		return sqlType;
	}

	/**
	 * @param sqlType
	 *            the sqlType to set
	 */
	public void setSqlType(String sqlType) {
		this.sqlType = sqlType;
	}

	/**
	 * @return the operator
	 */
	public String getOperator() {
		return operator;
	}

	/**
	 * @param operator
	 *            the operator to set
	 */
	public void setOperator(String operator) {
		this.operator = operator;
	}

	/***
	 * getDefaultValueForQuery
	 * 
	 * @return
	 */
	public String getDefaultValueForQuery() {
		return defaultValueForQuery;
	}

	/***
	 * setDefaultValueForQuery
	 * 
	 * @param defaultValue
	 */
	public void setDefaultValueForQuery(String defaultValue) {
		this.defaultValueForQuery = defaultValue;
	}

	public boolean isBeQuery() {
		return beQuery;
	}

	/**
	 * @param beQuery
	 *            the beQuery to set
	 */
	public void setBeQuery(boolean beQuery) {
		// Only fields with beQuery true are returned by Slice.getQueryFields.
		this.beQuery = beQuery;
	}

	/**
	 * @return the beDisplay
	 */
	public boolean isBeDisplay() {
		return beDisplay;
	}

	/**
	 * @param beDisplay
	 *            the beDisplay to set
	 */
	public void setBeDisplay(boolean beDisplay) {
		// beDisplay alone selects Slice.getDisplayFields; for getOriginalDataFields either
		// beDisplay or beTransient is enough.
		this.beDisplay = beDisplay;
	}

	/**
	 * @return the isRestrict
	 */
	public boolean isRestrict() {
		return isRestrict;
	}

	/**
	 * @param isRestricted
	 *            the isRestrict to set
	 */
	public void setRestrict(boolean isRestricted) {
		// The bean property is restrict, from isRestrict and setRestrict. It is independent of
		// isLimited.
		this.isRestrict = isRestricted;
	}

	/**
	 * @return group
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * @param group
	 *            要设置的 group
	 */
	public void setGroup(String group) {
		this.group = group;
	}

	public String getDroplist() {
		return droplist;
	}

	/***
	 * setDroplist
	 * 
	 * @param droplist
	 */
	public void setDroplist(String droplist) {
		this.droplist = droplist;
	}

	/***
	 * getQIndex
	 * 
	 * @return
	 */
	public int getQIndex() {
		return qIndex;
	}

	/***
	 * setQIndex
	 * 
	 * @param index
	 */
	public void setQIndex(int index) {
		// In Slice.getQueryFields, a field left at the initial 1000 sorts after any field with a
		// smaller qIndex; ties keep list order.
		qIndex = index;
	}

	/***
	 * getDwidth
	 * 
	 * @return
	 */
	public int getDwidth() {
		return dwidth;
	}

	/***
	 * setDwidth
	 * 
	 * @param dwidth
	 */
	public void setDwidth(int dwidth) {
		// Starts at -1 until set; no range check is made here.
		this.dwidth = dwidth;
	}

	/***
	 * isLimited
	 * 
	 * @return
	 */
	public boolean isLimited() {
		return isLimited;
	}

	/***
	 * setLimited
	 * 
	 * @param isLimited
	 */
	public void setLimited(boolean isLimited) {
		// isRestrict is not touched.
		this.isLimited = isLimited;
	}

	/***
	 * isDbRefTimeid
	 * 
	 * @return
	 */
	public boolean isDbRefTimeid() {
		return isDbRefTimeid;
	}

	/***
	 * setDbRefTimeid
	 * 
	 * @param isDbRefTimeid
	 */
	public void setDbRefTimeid(boolean isDbRefTimeid) {
		this.isDbRefTimeid = isDbRefTimeid;
	}

	/***
	 * getQFunc
	 * 
	 * @return
	 */
	public String getQFunc() {
		return qFunc;
	}

	/***
	 * setQFunc
	 * 
	 * @param func
	 */
	public void setQFunc(String func) {
		qFunc = func;
	}

	/***
	 * getDRegex
	 * 
	 * @return
	 */
	public String getDRegex() {
		return dRegex;
	}

	/***
	 * setDRegex
	 * 
	 * @param regex
	 */
	public void setDRegex(String regex) {
		dRegex = regex;
	}

	/**
	 * @return the beTransient
	 */
	public boolean isBeTransient() {
		return beTransient;
	}

	/**
	 * @param beTransient
	 *            the beTransient to set
	 */
	public void setBeTransient(boolean beTransient) {
		// A transient field reaches Slice.getOriginalDataFields even when beDisplay is false.
		this.beTransient = beTransient;
	}

	/**
	 * 表单的内容并非来自数据库
	 */
	private boolean beTransient;

	/***
	 * getDefaultValue
	 * 
	 * @return
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/***
	 * setDefaultValue
	 * 
	 * @param defaultValue
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/***
	 * getValueConv
	 * 
	 * @return
	 */
	public String getValueConv() {
		return valueConv;
	}

	/***
	 * setValueConv
	 * 
	 * @param valueConv
	 */
	public void setValueConv(String valueConv) {
		this.valueConv = valueConv;
	}

	/**
	 * 数值和量纲的对应
	 */
	private String valueConv;

	/**
	 * @return the beInsert
	 */
	public boolean isBeInsert() {
		return beInsert;
	}

	/**
	 * @param beInsert
	 *            the beInsert to set
	 */
	public void setBeInsert(boolean beInsert) {
		// Only fields with beInsert true are returned by Slice.getInsertFields, in list order and
		// unsorted.
		this.beInsert = beInsert;
	}

	public String getBeanId() {
		return beanId;
	}

	public void setBeanId(String beanId) {
		this.beanId = beanId;
	}

}
