/*
 * Applies a field's dFormatter and then its dRegex template to each non-blank data cell, so the
 * template receives the formatted text. Columns with neither are skipped, and row 0 is kept as the
 * header.
 */
package com.rallario.um.udq.iif.conversion;

import com.rallario.um.udq.def.Field;
import com.rallario.um.udq.def.Slice;
import com.rallario.util.ToolKit;

import java.util.List;
import java.util.regex.Matcher;

/**
 * 相当于先DataFormatter，再DregexConversion
 *
 */
@SuppressWarnings("unchecked")
public class DregexConversionAndDataFormatter implements IMapBeforeOut {

	private DataFormatter dformatter = new DataFormatter();
	public String[][] convert(Slice slice, String[][] resultSet) {
		if (resultSet == null || resultSet.length <= 1) {
			return resultSet;
		}
		List<Field> fields = slice.getDisplayFields();
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			if (ToolKit.isNullOrBlank(field.getDRegex()) && ToolKit.isNullOrBlank(field.getDFormatter())) {
				continue;
			}
			for (int j = 1; j < resultSet.length; j++) {
				String value = resultSet[j][i];
				if (ToolKit.isNullOrBlank(value)) {
					continue;
				}
				if (!ToolKit.isNullOrBlank(field.getDFormatter())) {
					// With DTL-2-DTS and template "(#thisvalue#)", a 14-digit value becomes its
					// dashed yyyy-MM-dd HH:mm:ss form wrapped in parentheses.
					value = dformatter.formatValue(field.getDFormatter(),value);
				}
				if (!ToolKit.isNullOrBlank(field.getDRegex())) {
					value = field.getDRegex().replaceAll("#thisvalue#", Matcher.quoteReplacement(value));
				}
				resultSet[j][i] = value;
			}
		}
		return resultSet;
	}
}
