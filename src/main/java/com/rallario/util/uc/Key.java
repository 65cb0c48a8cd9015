/*
 * Generates a random DES key seeded from SecureRandom and writes its encoded bytes to the file
 * path held in keyName. main does this for one fixed path and prints any exception.
 */
package com.rallario.util.uc;

import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class Key {

	private String keyName;

	public Key(String keyName) {
		this.keyName = keyName;
	}

	/**
	 * 创建密匙
	 * @throws Exception
	 */
	public void createKey() throws Exception {
		// 生成密匙
		SecureRandom sr = new SecureRandom();
		KeyGenerator kg = KeyGenerator.getInstance("DES");
		kg.init(sr);
		SecretKey key = kg.generateKey();
		try {
			byte[] b = key.getEncoded();
			// The file is created or overwritten, and any failure is rethrown to the caller
			// unchanged.
			FileOutputStream out = new FileOutputStream(new File(keyName));
			out.write(b);
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static void main(String[] args) {
		try {
			// 创建密匙
			Key k = new Key("d:/temp/tmp/key.txt");
			k.createKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
