/*
 * Sends a request and reads the reply using an already agreed session key and its two-byte key id.
 * query packs the payload into a 12-byte header followed by a gzip-compressed, AES-encrypted body,
 * sends it through NetworkRequest, and unpacks the reply with the same key, checking a CRC32 of
 * the decompressed content. Unpacking records the error code from the reply header, and
 * getErrorNum exposes it so the caller can tell an invalid key from other failures. Any packing,
 * transport or parse failure makes query return null.
 */
package com.qihoo360.newssdk.apull.cloudsafe;

import com.qihoo360.newssdk.apull.cloudsafe.utils.AesByteEncryptor;
import com.qihoo360.newssdk.apull.cloudsafe.utils.SafeUtils;
import com.qihoo360.newssdk.apull.cloudsafe.utils.StringUtil;
import com.qihoo360.newssdk.apull.cloudsafe.utils.ZipUtil;

public class V11Protocol {
    private static final int GZIP_COMPRESS = 0x02;
    private static final int AES_128_ECB_TYPE = 0x03;
    public static final int ERROR_SYMMETRICKEY_INVALID = 2;
    private static final int PROTOCOL_V11_HEADER_SIZE = 12;
    private static final boolean DEBUG = false;
    private static final String TAG = "V11Protocol";
    private byte[] mKey = null;
    private byte mMethod = 0;
    NetworkRequest mNetworkRequest = null;
    /**
     * Stays 0 until a reply of at least 12 bytes is parsed; a failure before that point, such as
     * getting no reply at all, leaves the earlier value.
     */
    private int mErrorNum = 0;
    private byte[] mKeyId = null;

    V11Protocol(NetworkRequest networkRequest, byte[] key, byte[] keyId, byte method) {
        mNetworkRequest = networkRequest;
        mKey = key;
        mKeyId = keyId;
        mMethod = method;
    }

    byte[] query(byte[] data) {
        byte[] reqData = packData(data);
        if (reqData == null) {
            return null;
        }
        byte[] responseByte = mNetworkRequest.request(reqData);
        if (responseByte == null) {
            return responseByte;
        }
        return parseRawPackage(responseByte);
    }

    int getErrorNum() {
        return mErrorNum;
    }

    /**
     * V11上送包格式
     * int8  （1字节）上送包头部长度，不压缩不加密的情况下，默认为12；如果压缩和加密都使能的话，则为12；
     * int8  协议版本号，值为0B
     * int8  协议压缩类型
     * int8  AES类型
     * <p/>
     * Ckid  （2字节）, Key ID,由Client持有
     * int32  （4字节）上送包内容(任何类型字段)的校验和，校验算法CRC32
     * int8  （1字节）request的method类型
     * int8  （1字节）保留字段，值为0
     * byte const	item的内容(任何类型字段)
     */
    @SuppressWarnings("unused")
    private byte[] packData(byte[] data) {
        byte[] ret = null;
        try {
            byte[] zipped = ZipUtil.gZip(data);
            byte[] content = null;
            // 做内容加密
            content = AesByteEncryptor.encryptDataWithSpecKey(mKey, zipped);
            if (content == null) {
                return null;
            }
            // Example: a 20-byte ciphertext gives a 32-byte packet, with the header at offsets 0
            // to 11 and the content from offset 12.
            byte[] item = new byte[PROTOCOL_V11_HEADER_SIZE + content.length];

            item[0] = PROTOCOL_V11_HEADER_SIZE;
            item[1] = (byte) 0b1011;
            item[2] = (byte) GZIP_COMPRESS;
            item[3] = (byte) AES_128_ECB_TYPE;
            // mKeyId must hold at least two bytes; a shorter or null id throws, and the catch
            // turns that into a null return.
            item[4] = mKeyId[0];
            item[5] = mKeyId[1];
            // 校验和基于未压缩的原始内容
            byte[] crcBytes = SafeUtils.getByteArrayFromInt(StringUtil.getCRC32(data), true);
            for (int i = 0; i < crcBytes.length; i++) {
                item[6 + i] = crcBytes[i];
            }
            item[10] = mMethod;
            item[11] = (byte) 0b0;

            for (int i = 0; i < content.length; i++) {
                item[PROTOCOL_V11_HEADER_SIZE + i] = content[i];
            }
            ret = item;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * V11返回包格式
     * int8  （1字节）返回包头部长度，不压缩不加密的情况下，默认为12；如果压缩和加密都使能的话，则为12；
     * int8  协议版本号，值为0B
     * int8  （高4位）错误码(0=无错误，1=协议内容被篡改，需要全网一致速度最快的AES随机数生成器，2=通信密钥过期，需要更新密钥)
     * int8  标记位
     * int32  （4字节）response包内容(任何类型字段)的校验和，校验算法CRC32
     * byte const	item的内容(任何类型字段)
     */
    @SuppressWarnings("unused")
    private byte[] parseRawPackage(byte[] rawPackage) {
        byte[] ret = null;
        if (rawPackage == null || rawPackage.length < PROTOCOL_V11_HEADER_SIZE) {
            return null;
        }
        try {
            byte headerSize = rawPackage[0];
            byte versionInfo = rawPackage[1];
            byte mutualInfo = rawPackage[2];
            byte flagInfo = rawPackage[3];  // 目前不做处理
            // The signed byte is shifted arithmetically: 0x20 gives 2
            // (ERROR_SYMMETRICKEY_INVALID), while a value with its top bit set gives a negative
            // number.
            mErrorNum = mutualInfo >> 4;  // 主要是需要错误码
            if (headerSize == PROTOCOL_V11_HEADER_SIZE && versionInfo == (byte) 0x0B) {
                // Only a whole byte equal to GZIP_COMPRESS is decoded, so any non-zero error
                // nibble skips the body: 0x02 is decoded, while 0x22 returns null with mErrorNum
                // set to 2.
                if (mutualInfo == GZIP_COMPRESS) {
                    byte[] data;
                    byte[] content = new byte[rawPackage.length - headerSize];
                    for (int i = headerSize; i < rawPackage.length; i++) {//剔除包头
                        content[i - headerSize] = rawPackage[i];
                    }

                    data = AesByteEncryptor.decryptDataWithSpecKey(mKey, content);

                    data = ZipUtil.unGZip(data);

                    byte[] packageBodyCrc = new byte[4];
                    for (int i = 0; i < 4; i++) {
                        packageBodyCrc[i] = rawPackage[6 + i];
                    }
                    int remoteCRC32 = SafeUtils.getIntFromByteArray(packageBodyCrc, true);
                    int calcCRC32 = StringUtil.getCRC32(data);
                    // A mismatch, like any exception from decryption or decompression, ends in a
                    // null result.
                    if (calcCRC32 != remoteCRC32) {
                        data = null;
                    }
                    ret = data;
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }
}
