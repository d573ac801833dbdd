/*
 * Encrypts text with an RSA public key into Base64 segments joined by "|", and reads that
 * segmented format back by decrypting each segment with a public key. encrypt(String, String)
 * splits the UTF-8 bytes into 117-byte chunks, passes each chunk to encrypt(byte[], byte[]) and
 * strips line breaks from the results. decryptLongByPublic splits on "|" and hands each segment to
 * decryptByPublic, which decrypts 128-byte blocks. Keys arrive as Base64 of an X.509-encoded
 * public key, and failures end in null rather than an exception.
 */
package com.qihoo360.newssdk.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSA {
    private static final String TAG = "RSA";


    public static String encrypt(String string, String stringKey) {
        if (TextUtils.isEmpty(string) || TextUtils.isEmpty(stringKey)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            byte[] publicKey = Base64.decode(stringKey, Base64.DEFAULT);
            InputStream inputStream = new ByteArrayInputStream(string.getBytes("utf-8"));
            // 117 bytes is the most that PKCS#1 v1.5 padding lets one block carry with a 1024-bit
            // (128-byte) key. For example, 300 input bytes become chunks of 117, 117 and 66,
            // giving three segments.
            byte[] buffer = new byte[117];
            int len = -1;
            while ((len = inputStream.read(buffer)) != -1) {
                byte[] srcBytes = buffer;
                // The last chunk is usually shorter. Copying only the bytes read keeps leftover
                // data from the previous chunk out of the cipher.
                if (buffer.length != len) {
                    srcBytes = new byte[len];
                    for (int i = 0; i < len; i++) {
                        srcBytes[i] = buffer[i];
                    }
                }
                String result = encrypt(srcBytes, publicKey);
                if (!TextUtils.isEmpty(result)) {
                    // Base64.DEFAULT wraps lines, so newlines are removed to keep "|" the only
                    // separator. Every segment, including the last, is followed by "|".
                    result = result.replace("\r", "").replace("\n", "");
                    sb.append(result.trim() + "|");
                }
            }
        } catch (Exception e) {
            return null;
        }
        if (NewsSDK.isDebug()) {
            Log.d(TAG, "encrypt result : " + sb.toString());
        }
        return sb.toString();
    }

    /**
     * The key bytes must be a DER X.509 SubjectPublicKeyInfo. All exceptions are caught inside, so
     * the caller gets null rather than any of the declared checked exceptions.
     */
    public static String encrypt(byte[] data, byte[] publicKey) throws NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        try {
            X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(bobPubKeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] bb = cipher.doFinal(data);
            if (NewsSDK.isDebug()) {
                Log.d(TAG, "encrypt  data len=" + bb.length + "publicKey len = " + publicKey.length + ";publicKey="
                        + toHexString(publicKey));
            }
            String s = new String(Base64.encode(bb, Base64.DEFAULT), "utf-8");
            if (NewsSDK.isDebug()) {
                Log.d(TAG, "encrypt  data : " + s);
            }
            return s;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes two uppercase hex digits per byte. The mask turns a negative byte such as -1 into
     * 255, giving "FF", and 5 is padded to "05".
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    public static String decryptLongByPublic(String data, String publicKey) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(publicKey)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (data.contains("|")) {
            // split drops trailing empty strings, so the trailing "|" left by encrypt adds no
            // empty segment. An empty segment in the middle makes decryptByPublic return null, and
            // so the whole result becomes null.
            String[] array = data.split("\\|");
            for (String tmp : array) {
                String part = decryptByPublic(tmp, publicKey);
                // One failed segment discards everything decoded so far.
                if (part == null) {
                    return null;
                }
                sb.append(part);
            }

        } else {
            return decryptByPublic(data, publicKey);
        }
        return sb.toString();
    }

    private static String decryptByPublic(String data, String publicKey) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(publicKey)) {
            return null;
        }
        try {
            byte[] publicKeyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            X509EncodedKeySpec pubSpecKey = new X509EncodedKeySpec(publicKeyBytes);
            // The Bouncy Castle provider is requested by name, so without a provider registered as
            // "BC" this throws and the method returns null.
            KeyFactory keyFacty = KeyFactory.getInstance("RSA", "BC");
            PublicKey pukey = keyFacty.generatePublic(pubSpecKey);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
            cipher.init(Cipher.DECRYPT_MODE, pukey);
            InputStream inputStream = new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each 128-byte piece is one ciphertext block for a 1024-bit key and is decrypted on
            // its own.
            byte[] buffer = new byte[128];
            int i = 0;
            while ((i = inputStream.read(buffer)) != -1) {
                byte[] srcBytes = buffer;
                if (buffer.length != i) {
                    srcBytes = new byte[i];
                    for (int count = 0; count < i; count++) {
                        srcBytes[count] = buffer[count];
                    }
                }
                byte[] bb = cipher.doFinal(srcBytes);
                out.write(bb);
            }
            // Decoding only after all blocks are joined keeps intact a multi-byte UTF-8 character
            // that straddles two blocks.
            return new String(out.toByteArray(), "utf-8");
        } catch (Exception e) {
            if (NewsSDK.isDebug()) {
                Log.d(TAG, "e : " + e.toString());
            }
            return null;
        }
    }


}
