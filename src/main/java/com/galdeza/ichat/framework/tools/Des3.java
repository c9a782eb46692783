/*
 * Encrypts and decrypts strings with Triple DES in ECB mode with PKCS5 padding, carrying
 * ciphertext as single-line Base64; both directions build a fresh Cipher from the key string on
 * every call.
 */
package com.galdeza.ichat.framework.tools;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES 加解密（聊天协议与邀请链接用）：DESede/ECB/PKCS5Padding，密钥为 24 字符的 UTF-8 字节，
 * 密文以 Base64 文本（不换行）表示。
 */
public class Des3 {
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	public static String encode(String plainText, String secretKey) throws Exception {
		byte[] out = cipher(Cipher.ENCRYPT_MODE, secretKey).doFinal(plainText.getBytes("UTF-8"));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decode(String encryptText, String secretKey) throws Exception {
		byte[] out = cipher(Cipher.DECRYPT_MODE, secretKey).doFinal(Base64.decode(encryptText, Base64.NO_WRAP));
		return new String(out, "UTF-8");
	}

	private static Cipher cipher(int mode, String secretKey) throws Exception {
		SecretKey key = SecretKeyFactory.getInstance("DESede").generateSecret(
				new DESedeKeySpec(secretKey.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key);
		return cipher;
	}
}
