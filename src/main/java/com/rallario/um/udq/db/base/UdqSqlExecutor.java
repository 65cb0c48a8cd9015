/*
 * Builds parameterized SQL from a base statement plus a list of WhereEntity entries, then runs it
 * through the inherited query and update helpers. Queries and deletes share composeQuerySql, which
 * adds each active entity as "left operator ?" joined by AND. That helper expands '&' or '|'
 * separated right values into grouped alternatives and collects bound values in placeholder order.
 * Inserts and updates splice column names and placeholders into the given statement.
 * buildParamValue turns each text value into the type named by sqlType, and getResultAsArray
 * converts rows into a string table headed by field names.
 */
package com.rallario.um.udq.db.base;

import com.rallario.um.udq.UdqContants;
import com.rallario.um.udq.def.Field;
import com.rallario.util.ToolKit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UdqSqlExecutor extends BaseSqlExecutor {
	
	/**
	 * Query from DB, and the result's field info was defined by QueryJob
	 * 
	 * @param dbConnProvider
	 * @param selectSql
	 * @param wheres
	 * @param fields
	 * @return
	 */
	public ResultInfo executeQuery(
			DBConnectionProvider dbConnProvider, String selectSql,
			List<WhereEntity> wheres, List<Field> fields) {
		// composeQuerySql fills params in the same order it writes "?" marks, so the array lines
		// up one to one with the placeholders.
		List<Object> params = new ArrayList<Object>();
		selectSql = composeQuerySql(selectSql, wheres, params);
		Object[] paramObjects = new Object[params.size()];
		params.toArray(paramObjects);
		
		return executeQuery(dbConnProvider, selectSql, paramObjects, fields);
	}
	
	/**
	 * 
	 * @param selectSql
	 *            , raw sql
	 * @param wheres
	 *            , where conditions
	 * @param params
	 *            , receives the parameter values for the placeholders
	 * @return
	 */
	private String composeQuerySql(
			String selectSql, List<WhereEntity> wheres, List<Object> params) {
		// A null list counts as no conditions, so only the suffix is appended.
		if (wheres == null) {
			wheres = new ArrayList<WhereEntity>();
		}
		
		// Text after the suffix marker is cut off, with the marker itself dropped, and re-appended
		// after the generated conditions so it stays at the end.
		int sufPos = selectSql.indexOf(UdqContants.QUERY_SQL_SUFFIX_STARTREGEX);
		String suffix = "";
		if (sufPos >= 0) {
			suffix = selectSql.substring(sufPos + UdqContants.QUERY_SQL_SUFFIX_STARTREGEX.length());
			selectSql = selectSql.substring(0, sufPos);
		}
		
		StringBuffer buff = new StringBuffer();
		int index = 0;
		// index counts only entities actually written, so " AND " goes only between emitted
		// conditions even when ignored ones are skipped.
		for (WhereEntity we : wheres) {
			if (we.isIgnoredWhenAct()) {
				continue;
			}
			
			if (index != 0) {
				buff.append(" AND ");
			}
			constructParamObject(buff, we, params);
			index++;
		}
		if (buff.length() > 0) {
			// The search ignores case and matches the letters anywhere before the suffix. Example:
			// "select a from t where b=1" plus entity x = gives "... where b=1 AND x = ?" followed
			// by the suffix.
			if (selectSql.toUpperCase().indexOf("WHERE") > -1) {
				selectSql += " AND " + buff.toString() + " " + suffix;
			} else {
				selectSql += " WHERE " + buff.toString() + " " + suffix;
			}
		} else {
			selectSql += " " + suffix;
		}
		
		return selectSql;
	}

	/**
	 * Writes one entity's condition and adds one parameter per alternative. '&' is checked first,
	 * so a value holding both separators splits on '&' into AND alternatives. Example: left "age",
	 * operator "=", right "1|2" writes "(age = ? OR age = ?)" and binds two values.
	 */
	private void constructParamObject(StringBuffer buff, WhereEntity we,
			List<Object> params) {
		String rightValue = we.getRightValue();
		
		String[] rvs = null;
		boolean isAnd = false;
		if (rightValue.indexOf("&") >= 0) {
			// AND
			if (rightValue.endsWith("&")) {
				rightValue += " ";
			}
			rvs = rightValue.split("\\&");
			if (rightValue.endsWith("&")) {
				rvs[rvs.length - 1] = "";
			}
			
			isAnd = true;
		} else if (rightValue.indexOf("|") >= 0) {
			if (rightValue.endsWith("|")) {
				rightValue += " ";
			}
			rvs = rightValue.split("\\|");
			if (rightValue.endsWith("|")) {
				rvs[rvs.length - 1] = "";
			}
		} else {
			// A value without separators is a single alternative and gets no parentheses.
			rvs = new String[1];
			rvs[0] = rightValue;
		}
		
		// Parentheses keep the alternatives' OR from mixing with the AND that joins separate
		// entities.
		if (rvs.length > 1) {
			buff.append("(");
		}
		for (int j = 0; j < rvs.length; j++) {
			if ( j != 0 ) {
				buff.append(isAnd ? " AND " : " OR ");
			}
			
			// The same left-hand expression is repeated for each alternative; only the bound value
			// differs.
			String whereStatement = buildWhereClause(we);
			buff.append(whereStatement);
			
			Object paramObj = buildParamValue(we, rvs[j], true);
			params.add(paramObj);
		}
		if (rvs.length > 1) {
			buff.append(")");
		}
	}
	
	/**
	 * A non-blank query function wraps the column: each "#thisfield#" is replaced by the left
	 * value. Example: function "upper(#thisfield#)", left "name", operator "=" gives "upper(name)
	 * = ?".
	 */
	private String buildWhereClause(WhereEntity we) {
		String whereLeftValue = we.getLeftValue();
		
		if (!ToolKit.isNullOrBlank(we.getQueryFunction())) {
			whereLeftValue = we.getQueryFunction().replaceAll("#thisfield#", whereLeftValue);
		}
		
		String whereStatement = whereLeftValue + " " + we.getOperator() + " ?";
		return whereStatement;
	}
	
	// converts the textual value into a parameter object matching the entity's sql type; only a
	// condition is wrapped as a LIKE pattern, a value to store is bound as sent
	private Object buildParamValue(WhereEntity we, String rightValue, boolean condition) {
		// quoteReplacement makes '$' and '\' in the value literal instead of group references; the
		// same function text shapes both the column side and the value side.
		if (!ToolKit.isNullOrBlank(we.getQueryFunction())) {
			rightValue = we.getQueryFunction().replaceAll("#thisvalue#", Matcher.quoteReplacement(rightValue));
		}
		
		String sqlType = we.getSqlType();
		Object paramValue = null;
		
		// Numeric types are parsed from text; a non-numeric value throws NumberFormatException,
		// which is not caught here. "numeric" binds as Double.
		if ("int".equals(sqlType) || "integer".equals(sqlType)) {
			paramValue = new Integer(rightValue);
		} else if ("long".equals(sqlType)) {
			paramValue = new Long(rightValue);
		} else if ("float".equals(sqlType)) {
			paramValue = new Float(rightValue);
		} else if ("double".equals(sqlType)) {
			paramValue = new Double(rightValue);
		} else if ("numeric".equals(sqlType)) {
			paramValue = new Double(rightValue);
		} else if ("string".equals(sqlType)) {
			String operator = we.getOperator() == null ? "" : we.getOperator();
			// Only a condition whose trimmed operator is LIKE, in any case, is wrapped, so "ab"
			// becomes "%ab%". Insert and update values pass false and stay as sent.
			if (condition && operator.trim().equalsIgnoreCase("LIKE")) {
				rightValue = "%" + rightValue + "%";
			}

			paramValue = rightValue;
		} else if (sqlType.startsWith("datetimeLong")) {
			paramValue = new Long(rightValue);
		} else if (sqlType.startsWith("datetime")) {
			paramValue = rightValue;
		}
		// A sqlType matching no branch leaves the parameter null.
		return paramValue;
	}
	
	// override the method
	@Override
	protected String[][] getResultAsArray(
			ResultSet r, Object queryFields) throws SQLException {
		// A null result set yields a 1x1 table with a single null cell and no header row.
		if (r == null) {
			return new String[1][1];
		}
		
		// Column i of every row corresponds to fields.get(i); row 0 holds the field names in list
		// order.
		List<Field> fields = (List<Field>) queryFields;
		int fieldCount = fields.size();
		List<String[]> list = new ArrayList<String[]>();
		String[] header = new String[fieldCount];
		
		for (int i=0; i<fieldCount; i++) {
			header[i] = fields.get(i).getName();
		}
		list.add(header);
		
		while(r.next()) {
			String[] rec = new String[fieldCount];
			String value = null;
			
			for (int i=1; i<fieldCount + 1; i++) {
				Field field = fields.get(i-1);
				String fieldSqlType = field.getSqlType();
				try{
					// "increment" fields are never read and always yield "".
					if ("increment".equals(fieldSqlType)) {
						value = "";
					} else {
						value = r.getString(field.getSqlName());
					}
				} catch(SQLException e) {
					if (field.getDefaultValue() != null) {
						value = field.getDefaultValue();
					} else {
						logger.error("Get field value error: " + e.getMessage());
						throw e;
					}
				}
				
				// SQL NULL also takes the default; the result is trimmed, and a still-null value
				// becomes "", so cells are never null.
				if (value == null) {
					value = field.getDefaultValue();
				}
				
				rec[i-1] = value == null ? "" : value.trim();
			}
			list.add(rec);
		}
		
		String[][] result = new String[list.size()][fieldCount];
		for (int i=0; i<list.size(); i++) {
			result[i] = list.get(i);
		}
		
		return result;
	}
	
	/**
	 * Requires at least one entity, then dispatches on the leading keyword, trimmed and in any
	 * case; any other statement is logged and returns -1 without running.
	 */
	public int executeDml(
			DBConnectionProvider dbConnProvider, String selectSql,
			List<WhereEntity> wheres) throws Exception {
		if (wheres == null || wheres.isEmpty()) {
			throw new Exception("Hasn't any WhereEntity(s) for the DML statement.");
		}
		
		String upperSql = selectSql.trim().toUpperCase();
		
		if (upperSql.startsWith("INSERT")) {
			return executeDmlInsert(dbConnProvider, selectSql, wheres);
		} else if (upperSql.startsWith("UPDATE")) {
			return executeDmlUpdate(dbConnProvider, selectSql, wheres);
		} else if (upperSql.startsWith("DELETE")) {
			return executeDmlDelete(dbConnProvider, selectSql, wheres);
		} else {
			logger.error("Unsupported DML statement: " + selectSql);
			return -1;
		}
	}
	
	/**
	 * Every entity, ignored or not, adds its left value as a column and one "?", with its right
	 * value bound unwrapped in list order.
	 */
	public int executeDmlInsert(
			DBConnectionProvider dbConnProvider, String selectSql,
			List<WhereEntity> wheres) {
		int index = selectSql.toUpperCase().indexOf("VALUES");

		StringBuffer nameBuff = new StringBuffer(); 
		StringBuffer valueBuff = new StringBuffer();
		Object[] paramObjects = new Object[wheres.size()];
		for (int i=0; i<wheres.size(); i++) {
			WhereEntity whereEntity = wheres.get(i);
			if (i != 0) {
				nameBuff.append(",");
				valueBuff.append(",");
			}
			
			nameBuff.append(whereEntity.getLeftValue());
			valueBuff.append("?");
			
			paramObjects[i] = buildParamValue(whereEntity, whereEntity.getRightValue(), false);
		}
		
		// Example: "insert into t (a) values (1)" with entity b gives "insert into t (a,b) values
		// (1,?)".
		if (index > 0) {
			String tmpSuffix = selectSql.substring(index);
			String tmpSuf = "";
			
			if (tmpSuffix.indexOf("(") < 0) {
				// value not set e.g.:  VALUES
				tmpSuf = tmpSuffix + "(" + valueBuff.toString() + ")";
			} else {
				String newField = valueBuff.toString();
				int endIdx = tmpSuffix.lastIndexOf(")");
				tmpSuffix = tmpSuffix.substring(0, endIdx).trim(); //remove the last added ")"
				tmpSuf = tmpSuffix + "," + newField + ")";
				// Collapses the double comma produced when the existing list ends in a comma:
				// "(1,)" becomes "(1,?)".
				tmpSuf = tmpSuf.replaceAll(",,", ",");
			}
			
			String tmpSql = selectSql.substring(0, index).trim();
			// Names join an existing column list before its closing parenthesis; otherwise a new
			// list is opened.
			if (tmpSql.endsWith(")")) {
				tmpSql = tmpSql.substring(0, tmpSql.length() - 1);
				tmpSql += "," + nameBuff.toString() + ")";
			} else {
				tmpSql += "(" + nameBuff.toString() + ")";
			}
			tmpSql = tmpSql.replaceAll(",,", ",");
			
			selectSql = tmpSql + " " + tmpSuf;
		} else {
			// Reached when VALUES is absent or at position 0. Example: "insert into t" with a and
			// b gives "insert into t(a,b) values(?,?)".
			selectSql += "(" + nameBuff.toString() + ") values("
					+ valueBuff.toString() + ")";
		}
		
		return executeUpdate(dbConnProvider, selectSql, paramObjects);
	}
	
	public int executeDmlDelete(
			DBConnectionProvider dbConnProvider, String selectSql,
			List<WhereEntity> wheres) {
		List<Object> params = new ArrayList<Object>();
		// Deletes reuse query composition, so ignored entities, '&'/'|' alternatives and LIKE
		// wrapping behave as in queries.
		selectSql = composeQuerySql(selectSql, wheres, params);

		Object[] paramObjects = new Object[params.size()];
		params.toArray(paramObjects);
		
		return executeUpdate(dbConnProvider, selectSql, paramObjects);
	}
	
	/**
	 * A left value starting with DML_UPDATE_WE_PREFIX is a WHERE condition with the prefix
	 * removed; any other left value becomes a "name=?" assignment.
	 */
	public int executeDmlUpdate(
			DBConnectionProvider dbConnProvider, String selectSql,
			List<WhereEntity> wheres) {
		String whereStr = "WHERE";
		// Everything after the first "WHERE", in any case, is kept as existing condition text and
		// re-appended after the assignments.
		int indexWhere = selectSql.toUpperCase().indexOf(whereStr);
		String whereSuffix = "";
		if (indexWhere >= 0) {
			whereSuffix = selectSql.substring(indexWhere + whereStr.length());
			selectSql = selectSql.substring(0, indexWhere);
		}
		
		// SET as a word, not the letters inside a name such as ASSET
		Matcher setWord = Pattern.compile("\\bSET\\b").matcher(selectSql.toUpperCase());
		int indexUpdate = setWord.find() ? setWord.start() : -1;
		
		StringBuffer nameBuff = new StringBuffer();
		StringBuffer whereBuff = new StringBuffer();
		List<Object> setParams = new ArrayList<Object>();
		List<Object> whereParams = new ArrayList<Object>();
		
		for (int i=0; i<wheres.size(); i++) {
			WhereEntity we = wheres.get(i);
			String leftV = we.getLeftValue().trim();
			if (leftV.startsWith(UdqContants.DML_UPDATE_WE_PREFIX)) { //the key-value is a where condition.
				if (whereBuff.length() > 0) {
					whereBuff.append(" AND ");
				}
				whereBuff.append(leftV.substring(UdqContants.DML_UPDATE_WE_PREFIX.length())).append(" ").append(we.getOperator()).append(" ?");
				// Conditions get LIKE wrapping; unlike queries, '&' and '|' in the value are not
				// split.
				whereParams.add(buildParamValue(we, we.getRightValue(), true));
			} else {
				if (nameBuff.length() > 0) {
					nameBuff.append(",");
				}
				
				nameBuff.append(we.getLeftValue()).append("=").append("?");
				setParams.add(buildParamValue(we, we.getRightValue(), false));
			}
		}
		
		// Example: "update t set a=1 where id=2" with entity b gives "update t set a=1 , b=? WHERE
		// id=2" (spacing aside).
		if (indexUpdate > 0) {
			selectSql += " , " + nameBuff.toString();
		} else {
			selectSql += " SET " + nameBuff.toString();
		}
		
		// Existing conditions come first and new ones are ANDed after them; with none, the new
		// ones form the whole WHERE clause.
		if (indexWhere > 0) {
			if (whereBuff.length() > 0) {
				selectSql += " " + whereStr + " " + whereSuffix + " AND " + whereBuff.toString();
			} else {
				selectSql += " " + whereStr + " " + whereSuffix;
			}
		} else if (whereBuff.length() > 0) {
			selectSql += " " + whereStr + " " + whereBuff.toString();
		}
		
		// SET values bind before condition values, matching their placeholder order; the second
		// loop continues at the index where the first one stopped.
		Object[] params = new Object[setParams.size() + whereParams.size()];
		int i = 0;
		for (; i<setParams.size(); i++) {
			params[i] = setParams.get(i);
		}
		for (int j=0; j<whereParams.size(); j++) {
			params[i+j] = whereParams.get(j);
		}
		
		return executeUpdate(dbConnProvider, selectSql, params);
	}
	
}
