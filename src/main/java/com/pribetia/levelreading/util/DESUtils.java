/*
 * Both KEY and data are taken as UTF-8 bytes, and each call makes its own Cipher, so callers never
 * share cipher state. NO_WRAP keeps the Base64 text free of line breaks.
 */
package com.pribetia.levelreading.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码传输编码：DES/ECB/PKCS5Padding，结果为Base64文本
 */
public class DESUtils {

	private static final String KEY = "levelrdg";

	public static String encode(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "DES"));
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
