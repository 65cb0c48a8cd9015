package com.rallario.um.udq.db.base;

/**
 * One SQL definition: its id, statement and remark. Two entities with the same id are equal.
 */
public class SqlEntity {
	private String id;
	private String statement;
	private String remark;

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SqlEntity && id != null && id.equals(((SqlEntity) obj).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getStatement() {
		return statement;
	}
	public void setStatement(String statement) {
		this.statement = statement;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
