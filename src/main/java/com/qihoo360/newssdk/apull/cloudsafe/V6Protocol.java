/*
 * Runs one V6 round trip. query draws a fresh 16-byte session key. packData gzips the payload,
 * encrypts it with that key, and puts a 12-byte header plus the session key (encrypted under a key
 * hashed from mNaclKey) in front; mNetworkRequest then sends it. parseRawPackage checks the reply
 * header, decrypts and ungzips the body with the same session key, and verifies its CRC32. outKey
 * gets the key, its 2-byte id and an absolute expiry only when every step succeeds; any failure
 * returns null and leaves outKey untouched.
 */
package com.qihoo360.newssdk.apull.cloudsafe;

import com.qihoo360.newssdk.apull.cloudsafe.utils.AesByteEncryptor;
import com.qihoo360.newssdk.apull.cloudsafe.utils.SafeUtils;
import com.qihoo360.newssdk.apull.cloudsafe.utils.StringUtil;
import com.qihoo360.newssdk.apull.cloudsafe.utils.ZipUtil;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * V6 协议：协商会话密钥并完成一次查询。
 * 客户端每次生成新的 AES-128 会话密钥，用公钥（NACL 公钥对）导出的包装密钥加密后放在包头之后一起上送；
 * 服务端返回该会话密钥的 Key ID 和有效期，之后的请求走 V11（只带 Key ID）。
 */
public class V6Protocol {
    private static final int GZIP_COMPRESS = 0x02;
    private static final int AES_128_ECB_TYPE = 0x03;
    /**
     * Serves both as the value of byte 0 and as the offset where the body starts, when sending and
     * when receiving.
     */
    private static final int PROTOCOL_V6_HEADER_SIZE = 12;
    /**
     * AesByteEncryptor accepts only a 16-byte key, and this size is used for both the session key
     * and the derived wrapping key.
     */
    private static final int SESSION_KEY_SIZE = 16;
    private static final boolean DEBUG = false;
    private static final String TAG = "V6Protocol";
    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * 协商出的会话密钥
     */
    public static class SessionKey {
        // 对称密钥
        public byte[] mSessionSymmetricKey;
        // Key ID（2 字节），V11 上送
        public byte[] mKid;
        // 过期时间点（毫秒）
        public long mExpiry;
    }

    private final NetworkRequest mNetworkRequest;
    private final byte[][] mNaclKey;
    /**
     * Copied into byte 10 of every request header.
     */
    private final byte mMethod;

    V6Protocol(NetworkRequest networkRequest, byte[][] naclKey, byte method) {
        mNetworkRequest = networkRequest;
        mNaclKey = naclKey;
        mMethod = method;
    }

    /**
     * @param outKey 成功时写入新协商的会话密钥
     * @return 返回包内容，失败返回 null
     */
    byte[] query(byte[] data, SessionKey outKey) {
        // Each call negotiates its own new key, and the same array is later used to decrypt the
        // reply.
        byte[] sessionKey = new byte[SESSION_KEY_SIZE];
        sRandom.nextBytes(sessionKey);
        byte[] reqData = packData(data, sessionKey);
        if (reqData == null) {
            return null;
        }
        byte[] responseByte = mNetworkRequest.request(reqData);
        if (responseByte == null) {
            return null;
        }
        return parseRawPackage(responseByte, sessionKey, outKey);
    }

    /**
     * 由 NACL 公钥对导出包装密钥：SHA-256(key[0] + key[1]) 的前 16 字节
     */
    static byte[] wrapKey(byte[][] naclKey) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (byte[] part : naclKey) {
                md.update(part);
            }
            byte[] digest = md.digest();
            byte[] ret = new byte[SESSION_KEY_SIZE];
            // SHA-256 gives 32 bytes, of which only the first 16 become the AES-128 key. A null
            // mNaclKey throws inside the try and returns null, and AesByteEncryptor then returns a
            // null wrapped key.
            System.arraycopy(digest, 0, ret, 0, SESSION_KEY_SIZE);
            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * V6上送包格式
     * int8  （1字节）上送包头部长度，12
     * int8  协议版本号，值为06
     * int8  协议压缩类型
     * int8  AES类型
     * int16 （2字节）包装后的会话密钥长度 N
     * int32 （4字节）上送包内容的校验和，校验算法CRC32（基于未压缩的原始内容）
     * int8  （1字节）request的method类型
     * int8  （1字节）保留字段，值为0
     * byte[N] 用包装密钥加密的会话密钥
     * byte const item的内容（gzip 后用会话密钥加密）
     */
    private byte[] packData(byte[] data, byte[] sessionKey) {
        try {
            // PKCS5 padding adds a full block to the 16-byte session key, so wrapped is 32 bytes
            // and bytes 4–5 become 0x00 0x20. Null data makes gZip throw, which the catch below
            // turns into null.
            byte[] wrapped = AesByteEncryptor.encryptDataWithSpecKey(wrapKey(mNaclKey), sessionKey);
            byte[] content = AesByteEncryptor.encryptDataWithSpecKey(sessionKey, ZipUtil.gZip(data));
            if (wrapped == null || content == null) {
                return null;
            }
            byte[] item = new byte[PROTOCOL_V6_HEADER_SIZE + wrapped.length + content.length];
            item[0] = PROTOCOL_V6_HEADER_SIZE;
            item[1] = (byte) 0x06;
            item[2] = (byte) GZIP_COMPRESS;
            item[3] = (byte) AES_128_ECB_TYPE;
            // The wrapped-key length is written as two big-endian bytes, high byte first.
            item[4] = (byte) ((wrapped.length >> 8) & 0xff);
            item[5] = (byte) (wrapped.length & 0xff);
            // The CRC is taken over the uncompressed plaintext, not over the bytes sent, and is
            // written big-endian.
            System.arraycopy(SafeUtils.getByteArrayFromInt(StringUtil.getCRC32(data), true), 0, item, 6, 4);
            item[10] = mMethod;
            item[11] = (byte) 0;
            System.arraycopy(wrapped, 0, item, PROTOCOL_V6_HEADER_SIZE, wrapped.length);
            // The body starts right after the wrapped key, e.g. at offset 12 + 32 = 44.
            System.arraycopy(content, 0, item, PROTOCOL_V6_HEADER_SIZE + wrapped.length, content.length);
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * V6返回包格式
     * int8  （1字节）返回包头部长度，12
     * int8  协议版本号，值为06
     * int8  （高4位）错误码，低4位压缩类型
     * int8  标记位
     * int16 （2字节）会话密钥的 Key ID
     * int32 （4字节）response包内容的校验和，校验算法CRC32
     * int16 （2字节）会话密钥有效期（分钟）
     * byte const item的内容（用会话密钥加密的 gzip 数据）
     */
    private byte[] parseRawPackage(byte[] rawPackage, byte[] sessionKey, SessionKey outKey) {
        if (rawPackage.length < PROTOCOL_V6_HEADER_SIZE) {
            return null;
        }
        try {
            // Byte 2 is compared as a whole to 0x02, so any non-zero error code in its high four
            // bits also rejects the reply. Byte 3, the flags, is not checked.
            if (rawPackage[0] != PROTOCOL_V6_HEADER_SIZE || rawPackage[1] != (byte) 0x06 || rawPackage[2] != GZIP_COMPRESS) {
                return null;
            }
            byte[] content = new byte[rawPackage.length - PROTOCOL_V6_HEADER_SIZE];
            System.arraycopy(rawPackage, PROTOCOL_V6_HEADER_SIZE, content, 0, content.length);
            // The reply has no wrapped key, so its body starts at offset 12. A failed decrypt
            // gives null, and unGZip then throws into the catch.
            byte[] data = ZipUtil.unGZip(AesByteEncryptor.decryptDataWithSpecKey(sessionKey, content));
            byte[] crc = new byte[4];
            System.arraycopy(rawPackage, 6, crc, 0, 4);
            // Both sides are compared as signed ints, so a CRC above 0x7fffffff still matches.
            if (StringUtil.getCRC32(data) != SafeUtils.getIntFromByteArray(crc, true)) {
                return null;
            }
            // Bytes 10–11 are read as unsigned big-endian: 0x01 0x2C is 300 minutes, so the expiry
            // is now plus 18,000,000 ms.
            int minutes = ((rawPackage[10] & 0xff) << 8) | (rawPackage[11] & 0xff);
            // outKey must be non-null; a null one throws here, and null is returned before any
            // field is set.
            outKey.mSessionSymmetricKey = sessionKey;
            outKey.mKid = new byte[]{rawPackage[4], rawPackage[5]};
            outKey.mExpiry = System.currentTimeMillis() + minutes * 60 * 1000L;
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
