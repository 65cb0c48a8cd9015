/*
 * Evaluates a boolean expression over named parameters and returns the outcome in an ExpRslt.
 * dataExp first has judgeExpString check that '(' and ')' occur equally often, substitute each
 * ${name} from the map and cap the number of distinct names. judgeExpString also stores the
 * bracket count in BRACKETS_NUM, which dataExp uses right after as its loop count, so the two
 * calls share instance state. dataExp then collapses bracket pairs innermost first through
 * parseExpString, which splits on and/or, and logicalExp, which judges one comparison; results
 * pass between them as the strings "true" and "false".
 */
package com.rallario.util.exp;

import com.rallario.util.MessageResourceUtil;
import com.rallario.util.ToolKit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 对一个已经写好了规则的数据逻辑表达式进行解析 1、获取传入的数据逻辑表达式的整体格式与括号对是否匹配
 * 2、获取逻辑表达式中参数对应的个数，并传入参数对应的值 3、通过对表达式结构的分析将表达式正确地拆分开
 * 4、通过从上到下按峰值块将表达式分割。表达式拆分规则：“()” 5、对不同的逻辑表达式进行不同的处理 6、对正确的表达式返回true，反之false
 * 
 */
public class ExpUltra {

	private static Log logger = LogFactory.getLog(ExpUltra.class);
	/**
	 * Supplies the error texts and the exp.param.maxParamNum limit from the messageResources_exp
	 * bundle.
	 */
	private static MessageResourceUtil mrUtil = MessageResourceUtil.getRegisteredMessageResourceUtil("com.rallario.util.exp.messageResources_exp");
	
	/**
	 * Default only; judgeExpString overwrites it from the bundle on every call that gets past
	 * substitution.
	 */
	private int MAX_PARAM_NUM = 5;
	/**
	 * Count of '(' in the last expression judgeExpString accepted; dataExp runs one collapse pass
	 * per pair.
	 */
	private int BRACKETS_NUM;
	/**
	 * Two-character operators come before '=', '>' and '<' because logicalExp uses the first one
	 * found: with '=' first, "a >= 3" would split into "a >" and "3".
	 */
	private static String[] logical = { ExpConstants.LOGICAL_THANOREQUAL, ExpConstants.LOGICAL_LESSOREQUAL,
		ExpConstants.LOGICAL_EQUAL, ExpConstants.LOGICAL_THAN, ExpConstants.LOGICAL_LESSTHAN,
		ExpConstants.LOGICAL_LIKE,ExpConstants.LOGICAL_IN };

	/**
     * 表达式外部访问接口
     * 
     * @param  expression 传入的表达式
     * @param  params 参数名与参数值的映射
     * @return 判断结果：成功时match为表达式的真值，失败时带有错误信息
     */
	public ExpRslt dataExp(String expression, Map<String, String> params) {
		ExpRslt rst=new ExpRslt();
		ExpRslt rstJudge= judgeExpString(expression,params);
		if(rstJudge.getRsltFlag()==ExpRslt.EXP_SUC){
			// Lower-casing after substitution makes and/or/like/in case-insensitive and also
			// lower-cases the substituted values, so like ignores case.
			String expUltra = rstJudge.getExtraMsg().toLowerCase().trim();
			logger.debug("代入参数值后的表达式:"+expUltra);
			// Each pass swaps the leftmost ')' and its nearest preceding '(' for the value of what
			// lies between: "((1 > 0 or 2 < 1) and 3 = 3)" becomes "(true and 3 = 3)" and then
			// "true".
			for (int j = 0; j < this.getBRACKETS_NUM(); j++) {
				int rightIdx = expUltra.indexOf(ExpConstants.RIGHT_BRACKETS);// 获取最左边的')'的位置
				int leftIdx = expUltra.lastIndexOf(ExpConstants.LEFT_BRACKETS, rightIdx);// 获取该')'之前最近的'('的位置
				String cell = null;
				if (rightIdx >= 0 && leftIdx >= 0) {
					cell = expUltra.substring(leftIdx, rightIdx + 1);
					cell = cell.substring(1, cell.length() - 1);

				} 
				expUltra = expUltra.replace(ExpConstants.LEFT_BRACKETS + cell+ ExpConstants.RIGHT_BRACKETS,
						parseExpString(cell)).trim();

			}

			// With every pair collapsed, a bare "true" or "false" is taken as is; any other
			// remainder, such as "true or 2 > 5", is evaluated once more.
			if (expUltra.equalsIgnoreCase(ExpConstants.EXP_PARAM_TRUE) || expUltra.equalsIgnoreCase(ExpConstants.EXP_PARAM_FALSE)) {
				rst.setMatch(Boolean.valueOf(expUltra));
			} else {
				// Boolean.valueOf gives false for null, so an expression parseExpString cannot
				// judge reports match false together with EXP_SUC.
				rst.setMatch(Boolean.valueOf(parseExpString(expUltra)));
			}
			
			rst.setRsltFlag(ExpRslt.EXP_SUC);			
			return rst;
		}else{
			// On rejection match stays false and only the flag and judgeExpString's message are
			// passed on.
			rst.setRsltFlag(ExpRslt.EXP_ERR);
			rst.setErrInfo(rstJudge.getErrInfo());
			return rst;
		}	
		
	}

    /**
    * 为表达式中变量传值并为符合逻辑表达式的判断而做的预处理。
    * 1、确定表达式是否符合要求，包括括号对的个数和参数的个数
    * 2、将各参数对应的值传入其在表达式中所对应的位置
    * 
    * @param exp 传入的表达式
    * @param params 参数名与参数值的映射
    * @return 成功时extraMsg为代入参数值后的表达式
    */
	private ExpRslt judgeExpString(String exp, Map<String, String> params) {
		ExpRslt rst=new ExpRslt();
		int countLeft = 0;
		int countRight = 0;
		String dataExp = exp.trim();
		// Only the totals are compared, so any mix with as many '(' as ')' passes this check.
		for (int i = 0; i < dataExp.length(); i++) {
			String cellext = String.valueOf(dataExp.charAt(i));
			if (cellext.equalsIgnoreCase(ExpConstants.LEFT_BRACKETS)) {
				countLeft += 1;
			} else if (cellext.equalsIgnoreCase(ExpConstants.RIGHT_BRACKETS)) {
				countRight += 1;
			}
		}
		if (countLeft != countRight) {
			rst.setRsltFlag(ExpRslt.EXP_ERR);
			rst.setErrInfo(mrUtil.getMessageResource("exp.param.brackets.error"));
			logger.error(mrUtil.getMessageResource("exp.param.brackets.error"));
			return rst;
		}

		List<String> datKeys= new ArrayList<String>();
		// Each pass takes the first remaining ${...} and replaceAll removes every copy of it, so
		// the condition, re-read on the shrinking string, only has to outlast the distinct names.
		// For "${a} > 1 and ${a} < 5" with a=3, one pass gives "3 > 1 and 3 < 5" and datKeys holds
		// just "a".
		for (int i = 0; i < dataExp.length(); i++) {
			int leftDex = dataExp.indexOf(ExpConstants.LEFT_BRACES);
			int rightDex = dataExp.indexOf(ExpConstants.RIGHT_BRACES);
			if (leftDex >= 0 && rightDex >= 0) {
				String objectCell = dataExp.substring(leftDex + 2, rightDex);
				datKeys.add(objectCell);
				// regex 为进行数据表达式判断前预处理时要将传入的参数相表达式中相应的值进行替值
				String regex = ExpConstants.EXP_PARAM_KEY_REGEX.replaceAll(ExpConstants.EXP_PARAM_KEY, objectCell);
				// A value that ToolKit.isNullOrBlank reports rejects the whole expression with
				// exp.param.keyValue.null; params must not be null once a placeholder is present.
				if(ToolKit.isNullOrBlank(params.get(objectCell))){
					rst.setRsltFlag(ExpRslt.EXP_ERR);
					rst.setErrInfo(mrUtil.getMessageResource("exp.param.keyValue.null",objectCell));
					logger.error(mrUtil.getMessageResource("exp.param.keyValue.null",objectCell));
					return rst;
				}else{
					// quoteReplacement keeps '$' and '\' in a value literal instead of reading
					// them as group references.
					dataExp = dataExp.replaceAll(regex, Matcher.quoteReplacement(params.get(objectCell)));
				}
			}
		}
		// Integer.parseInt throws if the bundle entry is not a number; the count checked is of
		// distinct names and is taken after substitution.
		MAX_PARAM_NUM=Integer.parseInt(mrUtil.getMessageResource("exp.param.maxParamNum"));
		if (datKeys.size() > MAX_PARAM_NUM){
			rst.setRsltFlag(ExpRslt.EXP_ERR);
			rst.setErrInfo(mrUtil.getMessageResource("exp.param.beyond.maxParamNum", String.valueOf(datKeys.size()), String.valueOf(MAX_PARAM_NUM)));
			logger.error(mrUtil.getMessageResource("exp.param.beyond.maxParamNum", String.valueOf(datKeys.size()), String.valueOf(MAX_PARAM_NUM)));
			return rst;			
		}
		// Set only on success, just before dataExp reads it.
		this.setBRACKETS_NUM(countLeft);
		rst.setRsltFlag(ExpRslt.EXP_SUC);
		rst.setExtraMsg(dataExp);
		return rst;
	}

    /**
     * 对单个数据逻辑表达式进行判断，返回逻辑运算结果
     * 1、判断表达式中是否含有逻辑运算符 
     * 2、如果有则按照逻辑运算符分割表达式左边和右边然后做逻辑运算判断
     * 
     * @param  dataExp 需要判断的表达式(表达式类型为<,>,<=,>=,=,like,in)
     * @return 判断结果"true"或"false"，无法判断时为null
     */
	private String logicalExp(String dataExp) {
		dataExp = dataExp.trim();
		String logicValueExp = null;
		// Parts already collapsed by dataExp arrive as "true" or "false" and pass straight
		// through.
		if (dataExp.equalsIgnoreCase(ExpConstants.EXP_PARAM_FALSE)) {
			return ExpConstants.EXP_PARAM_FALSE;
		} else if (dataExp.equalsIgnoreCase(ExpConstants.EXP_PARAM_TRUE)) {
			return ExpConstants.EXP_PARAM_TRUE;
		}
		for (int i = 0; i < logical.length; i++) {
			if (operator(logical[i]).matcher(dataExp).find()) {
				String[] logicalValueExp = operator(logical[i]).split(dataExp);
				// A split that does not give exactly two sides, such as "1 < 2 < 3", returns null.
				if(logicalValueExp.length==0 || logicalValueExp.length!=2){
					return null;
				}
				if (logical[i].equalsIgnoreCase(ExpConstants.LOGICAL_THANOREQUAL)) {
					// Ordering operators compare both sides as float; a non-numeric side makes
					// Float.parseFloat throw NumberFormatException, which this class does not
					// catch.
					return Float.parseFloat(logicalValueExp[0].trim()) >= Float.parseFloat(logicalValueExp[1].trim()) ? ExpConstants.EXP_PARAM_TRUE
							: ExpConstants.EXP_PARAM_FALSE;
				} else if (logical[i].equalsIgnoreCase(ExpConstants.LOGICAL_LESSOREQUAL)) {
					return Float.parseFloat(logicalValueExp[0].trim()) <= Float.parseFloat(logicalValueExp[1].trim()) ? ExpConstants.EXP_PARAM_TRUE
							: ExpConstants.EXP_PARAM_FALSE;
				} else if (logical[i].equalsIgnoreCase(ExpConstants.LOGICAL_EQUAL)) {
					// A quote anywhere makes '=' a case-insensitive text match with one character
					// stripped from each end of the right side, so "abc = 'ABC'" is true; without
					// quotes both sides are compared as doubles, so "2 = 2.0" is true.
					if(dataExp.indexOf(ExpConstants.SINGLE_QUOTATION_MARKS)>=0){
						return logicalValueExp[0].trim().equalsIgnoreCase(logicalValueExp[1].trim().substring(1, logicalValueExp[1].trim().length()-1).trim()) ? ExpConstants.EXP_PARAM_TRUE
								: ExpConstants.EXP_PARAM_FALSE;
					}else{
						return Double.parseDouble(logicalValueExp[0].trim()) == Double.parseDouble(logicalValueExp[1].trim()) ? ExpConstants.EXP_PARAM_TRUE
							: ExpConstants.EXP_PARAM_FALSE;
					}
				} else if (logical[i].equalsIgnoreCase(ExpConstants.LOGICAL_LESSTHAN)) {
					return Float.parseFloat(logicalValueExp[0].trim()) < Float.parseFloat(logicalValueExp[1].trim()) ? ExpConstants.EXP_PARAM_TRUE
							: ExpConstants.EXP_PARAM_FALSE;
				} else if (logical[i].equalsIgnoreCase(ExpConstants.LOGICAL_THAN)) {
					return Float.parseFloat(logicalValueExp[0].trim()) > Float.parseFloat(logicalValueExp[1].trim()) ? ExpConstants.EXP_PARAM_TRUE
							: ExpConstants.EXP_PARAM_FALSE;
				} else if (logical[i].equalsIgnoreCase(ExpConstants.LOGICAL_LIKE)) {
					// like is a plain substring test: '%' and quotes are removed wherever they
					// sit, so "alice like '%lic%'" and "alice like 'lic'" are both true.
					if (logicalValueExp[1].trim().indexOf(ExpConstants.LOGICAL_PERCENT) >= 0) {
						logicalValueExp[1] = logicalValueExp[1].trim().replace(ExpConstants.LOGICAL_PERCENT, "");
					}
					if (dataExp.indexOf(ExpConstants.SINGLE_QUOTATION_MARKS) >= 0) {
						logicalValueExp[1] = logicalValueExp[1].trim().replace(ExpConstants.SINGLE_QUOTATION_MARKS, "");
					}
					return logicalValueExp[0].trim().contains(logicalValueExp[1].trim()) ? ExpConstants.EXP_PARAM_TRUE
							: ExpConstants.EXP_PARAM_FALSE;
				} else if(logical[i].equalsIgnoreCase(ExpConstants.LOGICAL_IN)) {
					// in 操作：右边为逗号分隔的值列表时逐个比较，否则直接比较
					if(logicalValueExp[1].indexOf(",")>0){
						// indexOf > 0 means a comma after the first character; "b in a,b,c"
						// compares b with a, b and c in turn and returns true on the first
						// case-insensitive match.
						String[] logicValArr=logicalValueExp[1].trim().split(",");
						if(logicValArr.length>0){
							for(String logicVal: logicValArr){
								if(logicalValueExp[0].trim().equalsIgnoreCase(logicVal.trim())){
									return ExpConstants.EXP_PARAM_TRUE;
								}else{
									logicValueExp=ExpConstants.EXP_PARAM_FALSE;
								}
							}
							return logicValueExp;
						}
						return logicValueExp;
					}
					// Without a comma, in is a single case-insensitive equality.
					return logicalValueExp[0].trim().equalsIgnoreCase(logicalValueExp[1].trim()) ? ExpConstants.EXP_PARAM_TRUE
							: ExpConstants.EXP_PARAM_FALSE;
				}
			}
		}

		// Still null when no operator is found, as for a bare word like "abc".
		return logicValueExp;
	}

	/**
	 * 逻辑表达式Exp真实逻辑性判断
	 * 对逻辑表达式Exp进行解析，符合下面规定的逻辑性。
	 * （例：Exp3 or Exp4 and Exp5 or Exp6） 
	 * 1、expOne/subExpOne or subExpTwo and subExpThree or subExpFour 相对于 (expOne or expTwo) and (expThree or expFour);
	 * 2、两个表达式作为or并列表达式，其中有一个是true，则为true,否则false; 两个表达式作为and并列表达式，有一个是false,则为false，否则true;
	 * 3、将每个并列表达式用true代替后，再对所有并列表达式整体做或运算或非运算
	 * 4、再对所有并列表达式进行或运算或与运算
	 * 
	 * @param exp 需要判断的逻辑表达式
	 * @return 判断结果"true"或"false"，无法判断时为null
	 */
	private String parseExpString(String exp) {

		if (ToolKit.isNullOrBlank(exp)) {
			return null; 
		}
		exp = exp.trim();
		// Only one outer pair is stripped, and only when the text both starts with '(' and ends
		// with ')'.
		if (exp.startsWith(ExpConstants.LEFT_BRACKETS) && exp.endsWith(ExpConstants.RIGHT_BRACKETS)) {
			exp = exp.substring(1, exp.length() - 1);
		}
		boolean hasAnd = operator(ExpConstants.LOGICAL_AND).matcher(exp).find();
		// hasOr looks at the whole text, so when any or exists every and-part below is split on
		// or.
		boolean hasOr = operator(ExpConstants.LOGICAL_OR).matcher(exp).find();
		String[] subExp=null;
		// and binds looser than or: "1 > 2 or 3 > 2 and 0 > 1" is read as (1 > 2 or 3 > 2) and (0
		// > 1) and gives false.
		if (hasAnd) {
			subExp = operator(ExpConstants.LOGICAL_AND).split(exp);
			if(subExp.length==0){
				return null;
			}
			for (int i = 0; i < subExp.length; i++) {
				String dataExp = subExp[i].trim();
				// 对and表达式中每一个数据表达式做or逻辑性判断
				if (hasOr) {					
					String[] subExpTwo = operator(ExpConstants.LOGICAL_OR).split(dataExp);
					if(subExpTwo.length==0){
						return null;
					}
					String mdExp =dataExp;
					for (int j = 0; j < subExpTwo.length; j++) {
						String cellDat = subExpTwo[j].trim();
						// replaceFirst with Pattern.quote swaps each operand for its result in
						// order, turning "1 > 2 or 3 > 2" into "false or true"; a null result is
						// written as "null".
						mdExp = mdExp.replaceFirst(Pattern.quote(cellDat), String.valueOf(logicalExp(cellDat)));
					}
					// One true operand makes the and-part true; a part with none ends the whole
					// evaluation with false at once.
					if (mdExp.contains(ExpConstants.EXP_PARAM_TRUE)) {
						exp = exp.replace(dataExp, ExpConstants.EXP_PARAM_TRUE);						
					} else {						
						return ExpConstants.EXP_PARAM_FALSE; 
					}
				} else {
					// Without or, each and-part must evaluate to "true"; null or "false" ends with
					// false.
					if (!ExpConstants.EXP_PARAM_TRUE.equalsIgnoreCase(logicalExp(dataExp))) {
						return ExpConstants.EXP_PARAM_FALSE; 
					}
					exp = exp.replace(dataExp, logicalExp(dataExp));
				}
			}
			// Reached only when every and-part was true.
			return ExpConstants.EXP_PARAM_TRUE;
						
		} else if (hasOr) {
			if (exp.contains(ExpConstants.EXP_PARAM_TRUE)) {
				// 表达式中已含有true值，则整个or表达式为true
				return ExpConstants.EXP_PARAM_TRUE;
			}
			subExp = operator(ExpConstants.LOGICAL_OR).split(exp);
			if(subExp.length==0){
				return null;
			}
			for (int i = 0; i < subExp.length; i++) {
				String dataExp = subExp[i].trim();
				// Operands are replaced left to right and the result is true when any of them
				// became "true".
				exp = exp.replaceFirst(Pattern.quote(dataExp), String.valueOf(logicalExp(dataExp)));
			}
			if (exp.contains(ExpConstants.EXP_PARAM_TRUE)) {
				return ExpConstants.EXP_PARAM_TRUE;
			}
			return ExpConstants.EXP_PARAM_FALSE;
			
		}
		// With neither and nor or, the text is a single comparison.
		return logicalExp(exp);
	}

	/**
	 * An operator that is a word (and, or, like, in) is found only as a whole word, never inside a
	 * value such as "york" or "kevin".
	 */
	private static Pattern operator(String operator) {
		return Pattern.compile(Character.isLetter(operator.charAt(0)) ? "\\b" + operator + "\\b" : operator);
	}

	public int getBRACKETS_NUM() {
		return BRACKETS_NUM;
	}

	public void setBRACKETS_NUM(int bracketsNum) {
		BRACKETS_NUM = bracketsNum;
	}
	

}
