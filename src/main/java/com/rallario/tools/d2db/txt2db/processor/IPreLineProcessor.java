package com.rallario.tools.d2db.txt2db.processor;

public interface IPreLineProcessor
{
	/**
	 * the line may be changed before it is split into fields
	 * @param line the raw line
	 * @return the line to split
	 */
	public String process(String line);
}
