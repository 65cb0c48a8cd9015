/*
 * Reformats cells of display columns whose field names a dFormatter, skipping the header row and
 * blank cells and writing the new text back into the same array. formatValue knows three names.
 * DTL-2-DTS turns compact digit timestamps into dashed ones, DTS-2-DTL does the reverse, and
 * TML-2-TMS turns a millisecond count into text through ToolKit. The date work uses the shared
 * static formats declared here.
 */
package com.rallario.um.udq.iif.conversion;

import com.rallario.um.udq.def.Field;
import com.rallario.um.udq.def.Slice;
import com.rallario.util.ToolKit;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 对输出的数据重新进行格式化
 * 
 */
@SuppressWarnings("unchecked")
public class DataFormatter implements IMapBeforeOut {
	private static Log logger = LogFactory.getLog(DataFormatter.class);
	/**
	 * Limit on full parse warnings before the shorter notice is logged instead.
	 */
	private static final int MAX_ERROR = 5;// 解析发生错误时,最多记录的日志的数量

	/**
	 * L patterns match compact digit strings and S patterns the dashed forms; formatValue picks
	 * one of each by input length.
	 */
	public static final DateFormat DATEFORMAT_L_yyyyMMddHHmmssSSS = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	public static final DateFormat DATEFORMAT_L_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
	public static final DateFormat DATEFORMAT_L_yyyyMMddHHmm = new SimpleDateFormat("yyyyMMddHHmm");
	public static final DateFormat DATEFORMAT_L_yyyyMMddHH = new SimpleDateFormat("yyyyMMddHH");
	public static final DateFormat DATEFORMAT_L_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");

	public static final DateFormat DATEFORMAT_S_yyyyMMddHHmmssSSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	public static final DateFormat DATEFORMAT_S_yyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final DateFormat DATEFORMAT_S_yyyyMMddHHmm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final DateFormat DATEFORMAT_S_yyyyMMddHH = new SimpleDateFormat("yyyy-MM-dd HH");
	public static final DateFormat DATEFORMAT_S_yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");

	public String[][] convert(Slice slice, String[][] resultSet) {
		if (resultSet == null || resultSet.length <= 1) {
			return resultSet;
		}
		List<Field> fields = slice.getDisplayFields();
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			if (ToolKit.isNullOrBlank(field.getDFormatter())) {
				continue;
			}
			for (int j = 1; j < resultSet.length; j++) {
				String value = resultSet[j][i];
				if (ToolKit.isNullOrBlank(value)) {
					continue;
				}
				resultSet[j][i] = formatValue(field.getDFormatter(), value);
			}
		}
		return resultSet;
	}

	/**
	 * Package-private so that DregexConversionAndDataFormatter can reuse it. Synchronized on the
	 * class because the shared formats are not thread-safe. An unknown formatter
	 * name returns the value untouched. A value that fails to parse is logged and comes back
	 * trimmed but otherwise unchanged.
	 */
	static synchronized String formatValue(String formatter, String value) {
		if (ToolKit.isNullOrBlank(value)) {
			return value;
		}
		int errorCount = 0;
		if (formatter.equalsIgnoreCase("DTL-2-DTS")) {// DTL:Date-TimeLong
			try {
				value = value.trim();
				// The trimmed length picks the input pattern. 8 or 10 digits (date, or date and
				// hour) are widened to the full millisecond form with zeros, 12 and 14 keep minute
				// or second precision, and 17 and 18 both go through the millisecond pattern. An
				// 8-digit yyyyMMdd value comes out as yyyy-MM-dd 00:00:00.000. Any other length
				// passes through unchanged.
				switch (value.length()) {
				case 8:
					value = DATEFORMAT_S_yyyyMMddHHmmssSSS.format(DATEFORMAT_L_yyyyMMdd.parse(value));
					break;
				case 10:
					value = DATEFORMAT_S_yyyyMMddHHmmssSSS.format(DATEFORMAT_L_yyyyMMddHH.parse(value));
					break;
				case 12:
					value = DATEFORMAT_S_yyyyMMddHHmm.format(DATEFORMAT_L_yyyyMMddHHmm.parse(value));
					break;
				case 14:
					value = DATEFORMAT_S_yyyyMMddHHmmss.format(DATEFORMAT_L_yyyyMMddHHmmss.parse(value));
					break;
				case 17:
					value = DATEFORMAT_S_yyyyMMddHHmmssSSS.format(DATEFORMAT_L_yyyyMMddHHmmssSSS.parse(value));
					break;
				case 18:
					value = DATEFORMAT_S_yyyyMMddHHmmssSSS.format(DATEFORMAT_L_yyyyMMddHHmmssSSS.parse(value));
					break;
				}
			} catch (ParseException e) {
				if ((++errorCount) > MAX_ERROR) {
					logger.warn("Too many warns occurred.Echo off warns later.");
				} else {
					logger.warn("DFormat DTL-2-DTS data error: " + e);
				}
			}
		}
		if (formatter.equalsIgnoreCase("DTS-2-DTL")) {
			try {
				value = value.trim();
				// Reverse mapping by dashed length: 10 is a date and 13 a date with hour, both
				// widened to 17 digits with zero time parts. 16 gives 12 digits, 19 gives 14, and
				// 22 and 23 give 17.
				switch (value.length()) {
				case 10:
					value = DATEFORMAT_L_yyyyMMddHHmmssSSS.format(DATEFORMAT_S_yyyyMMdd.parse(value));
					break;
				case 13:
					value = DATEFORMAT_L_yyyyMMddHHmmssSSS.format(DATEFORMAT_S_yyyyMMddHH.parse(value));
					break;
				case 16:
					value = DATEFORMAT_L_yyyyMMddHHmm.format(DATEFORMAT_S_yyyyMMddHHmm.parse(value));
					break;
				case 19:
					value = DATEFORMAT_L_yyyyMMddHHmmss.format(DATEFORMAT_S_yyyyMMddHHmmss.parse(value));
					break;
				case 22:
					// two fraction digits are hundredths: .12 is 120 ms
					value = DATEFORMAT_L_yyyyMMddHHmmssSSS.format(DATEFORMAT_S_yyyyMMddHHmmssSSS.parse(value + "0"));
					break;
				case 23:
					value = DATEFORMAT_L_yyyyMMddHHmmssSSS.format(DATEFORMAT_S_yyyyMMddHHmmssSSS.parse(value));
					break;
				}
			} catch (ParseException e) {
				if ((++errorCount) > MAX_ERROR) {
					logger.warn("Too many warns occurred.Echo off warns later.");
				} else {
					logger.warn("DFormat DTL-2-DTS data error: " + e);
				}
			}
		} else if (formatter.equalsIgnoreCase("TML-2-TMS")) {//天  时  分  秒  毫秒
			try {
				// The value is parsed as a long without trimming. Surrounding spaces or any
				// non-digit text raise an exception that is logged, and the cell keeps its
				// original text.
				value = ToolKit.formatTimeMillisNoUnit(Long.parseLong(value));
			} catch (Exception e) {
				if ((++errorCount) > MAX_ERROR) {
					logger.warn("Too many warns occurred.Echo off warns later.");
				} else {
					logger.warn("DFormat TML-2-TMS data error: " + e);
				}
			}
		}
		return value;
	}
}
