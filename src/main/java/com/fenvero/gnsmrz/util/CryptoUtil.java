/*
 * Offers two RSA encryptors that differ only in which RsaEncryptor public key they use, plus an
 * AES helper that returns Base64 text.
 */
package com.fenvero.gnsmrz.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数加密：RSA（两把公钥）；注册socket数据用AES
 */
public final class CryptoUtil {

    /**
     * 注册socket数据的AES密钥（16位），须与服务端一致
     */
    public static final String KEY = "YOUR_AES_KEY_16B";

    public static String encrypt(String text) {
        return RsaEncryptor.rsaEncrypt(RsaEncryptor.rsaPublicKey, text);
    }

    public static String encryptV2(String text) {
        return RsaEncryptor.rsaEncrypt(RsaEncryptor.rsaPublicKeyBackup, text);
    }

    /**
     * AES/ECB/PKCS5Padding加密UTF-8文本，返回Base64；出错时返回null
     */
    public static String encrypt(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes form the AES key, so they must be 16, 24 or 32 bytes long or
            // init throws.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            return Base64Util.encode(cipher.doFinal(text.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure ends here, so callers get null instead of an exception.
        return null;
    }
}
