/*
 * Runs a BeanShell script file in a fresh interpreter and returns what Interpreter.source returns
 * for it. Variables from a BshVariables are copied into the interpreter before the script runs.
 * The script path is the shared directory, then a slash, then the given file name.
 */
package com.rallario.um.bsh;

import bsh.EvalError;
import bsh.Interpreter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class BeanshellExecutor {

	/**
	 * Static, so calling setBshFileDir on any instance changes the directory for every later call
	 * to source; it has to be set before source runs.
	 */
	private static String bshFileDir = null;
	
	public static Object source(String fileName, BshVariables variables) throws FileNotFoundException, IOException, EvalError {
		Interpreter interpreter = new Interpreter();
		if(variables != null){
			setVariables(interpreter, variables);
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(bshFileDir);
		sb.append("/");
		sb.append(fileName);
		
		return interpreter.source(sb.toString());
	}
	
	private static void setVariables(Interpreter interpreter, BshVariables variables) throws EvalError{
		Map<String, Object> varMap = variables.getVarMap();
		for(String key : varMap.keySet()){
			interpreter.set(key, varMap.get(key));
		}
	}
	
	public void setBshFileDir(String dir){
		bshFileDir = dir;
	}
	
}
