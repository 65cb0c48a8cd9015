/*
 * Checked exception with only a message; addXmlFilesInParents throws it when saving fails.
 */
package com.rallario.um.udq.exception;

public class SliceUpdateException extends Exception {
	private static final long serialVersionUID = 2509762255244367869L;

	public SliceUpdateException(String msg) {
		super(msg);
	}
}
