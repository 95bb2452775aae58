/*
 * Encrypts UTF-8 text with an RSA public key given as a Base64 X.509 string, using PKCS#1 padding.
 * Longer input is split into chunks, each encrypted separately, and the blocks are concatenated
 * and Base64-encoded.
 */
package com.fenvero.gnsmrz.util;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * rsa加密工具
 * 
 */
public final class RsaEncryptor {

	/**
	 * Base64 X.509 public keys in the format rsaEncrypt accepts as its publicKey argument.
	 */
	public static String rsaPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhKJVs8IaYDTeXOvudqOFMr01YT83B+L8a8TvRitqIZtUo7FJog4NxqyS9eNspo5awufwMLmnXBx8XlSQ+QCG/FE2knOxMYeseD8YqmOeKuepVSbk1//czlYiDWjjlMYK6XAvs2maRcS+NOcBYJiL0WCr2gkV/fBLIA9BDNI2XFaRKDbClWmuaIPUiDljHalqLXYcNOJ1AeDXb4qcKfOByMK+gFHM05pyEbTfs46EbpHincNdkDVTXT+MRa0xs0PwvTKGa490bV4V/7XwEOPKc2yK06aIsu7FGtGfCjQaIRJKbG04czxUBayY2qrfEn+K090BeawIj88VB9+1R/iVcQIDAQAB";
	public static String rsaPublicKeyBackup = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuCY/ODftWn6Y+CKRB4tAcglFu6CtGoeo14KqkCv3Oha91m7hpzTiZqqY/TWTRRXqTGkl1stSvNipfmytgMujegWDVmHEU2TCaOXaUS3k7IkN8VurJ3DBdQJgelDhE88vDDqaLwWljA//lvSWfJhGag177DFoxJcKpxrSCh+fAYO6NGhQ1jR37O2+uSwRqpYkOls6IG0OcHSTimMJ+ylZogIqJNTtC7FaPa01nMQojZg/9w2DzUAIO32k1XQfxlDPI2dPNEThE7X4Y8UkG7E1c/oJgPq9+BJq7XR+kYa39mI6cVCuuYrmQbdKduC5nDTFdiElTJ0gBVG6bTdsi0nceQIDAQAB";


	/**
	 * publicKey is a Base64 X.509 public key and plainText the UTF-8 plaintext. Returns
	 * Base64 ciphertext, or null on any exception.
	 */
	public static String rsaEncrypt(String publicKey, String plainText) {
		try {
			byte[] data = plainText.getBytes("UTF-8");

			Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

			byte[] keyBytes = Base64Util.decode(publicKey);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
			Key key = KeyFactory.getInstance("RSA").generatePublic(keySpec);
			rsaCipher.init(Cipher.ENCRYPT_MODE, key);


			// Each doFinal call gets at most 245 plaintext bytes. A 600-byte input is encrypted as
			// chunks of 245, 245 and 110 bytes.
			int split = 245;
			int inputLen = data.length;
			int offset = 0;
			byte[] cache;
			int i = 0;
			// 对数据分段加密
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Empty text never enters the loop, so the Base64 of an empty array is returned.
			while (inputLen - offset > 0) {
				if (inputLen - offset > split) {
					cache = rsaCipher.doFinal(data, offset, split);
				} else {
					cache = rsaCipher.doFinal(data, offset, inputLen - offset);
				}
				out.write(cache, 0, cache.length);
				i++;
				// The offset is recomputed from the chunk count rather than by adding the chunk
				// length, giving 0, 245, 490 for the example above.
				offset = i * split;
			}
			byte[] encryptedData = out.toByteArray();
			out.close();
			return Base64Util.encode(encryptedData);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
