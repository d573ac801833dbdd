/*
 * Wraps javax.crypto AES in ECB mode with PKCS5 padding behind two static calls that share one
 * guard and return null instead of throwing.
 */
package com.qihoo360.newssdk.apull.cloudsafe.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 ECB（PKCS5 填充）加解密，用于云查协议包体。
 */
public class AesByteEncryptor {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * @return 密文，key 或数据为空、加密失败时返回 null
     */
    public static byte[] encryptDataWithSpecKey(byte[] key, byte[] data) {
        return doFinal(Cipher.ENCRYPT_MODE, key, data);
    }

    /**
     * @return 明文，key 或数据为空、解密失败时返回 null
     */
    public static byte[] decryptDataWithSpecKey(byte[] key, byte[] data) {
        return doFinal(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] doFinal(int mode, byte[] key, byte[] data) {
        // Only 16-byte keys pass, so a 24- or 32-byte key returns null rather than selecting a
        // larger AES variant.
        if (key == null || key.length != 16 || data == null) {
            return null;
        }
        try {
            // A new Cipher is created on each call, so no cipher state is shared between calls or
            // threads.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
