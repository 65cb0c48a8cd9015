/*
 * Builds random strings of a given length from fixed character sets, drawing from one shared
 * java.util.Random.
 */
package com.rallario.util;

import java.util.Random;

public class UUIDUtils {
	
	/**
	 * Each digit appears twice among these 72 characters, so a digit is drawn with chance 2/72 and
	 * a letter with 1/72. The numeric set repeats 0 to 9 seven times over 70 characters, which
	 * keeps the digits uniform.
	 */
	private final static char[] candidateChars = "1234567890abcdefghijklmnopqrstuvwxyz1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private final static char[] candidateNumberChars = "1234567890123456789012345678901234567890123456789012345678901234567890".toCharArray();
	private final static Random rand = new Random();
	
	public static String generateUUID(int length) {
		
		char[] result = new char[length];
		
		for(int i = 0; i < result.length; i++) {
			result[i] = candidateChars[rand.nextInt(candidateChars.length)];
		}
		
		return new String(result);
	}
	
	public static String generateNumberUUID(int length) {
		
		char[] result = new char[length];
		
		for(int i = 0; i < result.length; i++) {
			result[i] = candidateNumberChars[rand.nextInt(candidateNumberChars.length)];
		}
		
		return new String(result);
	}
	
	public static String generate16UUID() {
		return UUIDUtils.generateUUID(16);
	}
	
	public static String generate32UUID() {
		return UUIDUtils.generateUUID(32);
	}
}
