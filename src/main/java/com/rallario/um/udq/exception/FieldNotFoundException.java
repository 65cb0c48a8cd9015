/*
 * A checked exception holding only a message; it wraps no cause.
 */
package com.rallario.um.udq.exception;

/**
 * 当Slice下的某Field找不到时抛出的异常
 */
public class FieldNotFoundException extends Exception {

	public FieldNotFoundException(String msg) {
		super(msg);
	}
}
