/*
 * Takes a value of type T and returns a T in its place.
 */
package com.rallario.tools.d2db;

public interface IMachineAndProcess<T> {
	public T machineAndProcess(T t);
}
