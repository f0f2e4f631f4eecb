/*
 * Provides one-shot crypto helpers: MD5 and SHA-256 digests as lowercase hex, AES encryption
 * returned as Base64 bytes, and RSA public-key encryption returned as a Base64 string. AES goes
 * through doCipher, which builds the key and cipher from the caller's transform and IV. RSA parses
 * a Base64 X.509 key, then encrypts with PKCS#1 padding. Most failures are printed and become null
 * or an empty string, while sha256 rethrows them unchecked.
 */
package com.obvira.security;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /**
     * Lowercase digits, indexed by nibble value in appendHexByte.
     */
    private static  char[] HEX_DIGITS = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

    /**
     *  杂凑算法加密(MD5)
     * @param value 需要加密的值
     * @return String 加密结果
     */
    public static String md5(String value) {
        StringBuilder hexString = new StringBuilder();
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            byte[] messageDigest = algorithm.digest(value.getBytes("UTF-8"));
            // Each byte widens to a signed int. Adding 256 maps -128..-1 to 128..255, and values
            // below 16 get a leading zero. So -1 gives "ff" and 10 gives "0a", and the result has
            // 32 characters.
            for (int b : messageDigest) {
                if (b < 0)
                    b += 256;
                if (b < 16)
                    hexString.append("0");
                hexString.append(Integer.toHexString(b));
            }
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both exceptions are raised before the loop appends anything, so this path returns an
            // empty string.
            e.printStackTrace();
        }
        return hexString.toString();
    }

    /**
     * RSA加密
     * @param publicKey    公钥
     * @param content        内容
     * @return 加密信息的Base64
     */
    public static String rsaEncryptToBase64(String publicKey, String content) {
        PublicKey key = null;
        try {
            // A parse failure is only printed and leaves key null for the encryption step.
            key = parsePublicKey(publicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // content is encoded with the platform default charset; Base64.DEFAULT inserts line
        // breaks, which are stripped to give a single-line result.
        return Base64.encodeToString(rsaEncryptBytes(content.getBytes(), key),Base64.DEFAULT).replaceAll("\r|\n","");
    }

    public static String sha256(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(value.getBytes("UTF-8"));
            byte[] digest = md.digest();
            // Produces the same lowercase hex form as md5, built through toHex; any failure,
            // including a null value, is rethrown as a RuntimeException.
            return toHex(digest, 0, digest.length);
        } catch (Exception exception) {
            throw new RuntimeException(exception.getMessage(), exception);
        }
    }

    /**
     *  加密数据
     * @param data 需要加密的数据
     * @param key 加密密钥
     * @param transform 算法名
     * @param iv 算法初始化向量
     * @return byte[]
     */
    public static byte[] aesEncryptBase64(byte[] data, byte[] key, String transform, byte[] iv) {
        return base64Encode(aesEncrypt(data, key, transform, iv));
    }

    /**
     *  BASE64加密
     * @param input BASE64加密数据
     * @return 加密数据
     */
    public static byte[] base64Encode(byte[] input) {
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encode(input,Base64.NO_WRAP);
    }
    /**
     *  加密数据
     * @param data 需要加密的数据
     * @param key 加密密钥
     * @param transform 算法名
     * @param iv 算法初始化向量
     * @return byte[]
     */
    public static byte[] aesEncrypt(byte[] data, byte[] key, String transform, byte[] iv) {
        // The key length selects the AES variant: 16 bytes gives AES-128 and 32 bytes gives
        // AES-256.
        return doCipher(data, key, "AES", transform, iv, true);
    }

    private static byte[] doCipher(byte[] data, byte[] key, String algorithm, String transform, byte[] iv,
                                   boolean isEncrypt) {
        // Null or empty data or key returns null before any cipher is created.
        if (data == null || data.length == 0 || key == null || key.length == 0) {
            return null;
        }

        try {
            // DES keys go through DESKeySpec, which uses the first 8 bytes; every other algorithm
            // wraps the raw key bytes.
            SecretKey secretKey = "DES".equals(algorithm)
                    ? SecretKeyFactory.getInstance(algorithm).generateSecret(new DESKeySpec(key))
                    : new SecretKeySpec(key, algorithm);
            Cipher cipher = Cipher.getInstance(transform);

            if (iv == null || iv.length == 0) {
                cipher.init(isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secretKey);
            } else {
                cipher.init(isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            }

            return cipher.doFinal(data);
        } catch (Throwable tr) {
            tr.printStackTrace();
            return null;
        }
    }

    /**
     * 转换十六进制字符串
     * @param start 开始位置
     * @param length 长度
     */
    private static String toHex(byte[] data, int start, int length) {
        // Two characters per byte, so the buffer is sized at length * 2; 32 digest bytes give 64
        // characters.
        StringBuffer buffer = new StringBuffer(length * 2);
        int end = start + length;

        for (int i = start; i < end; i++) {
            appendHexByte(data[i], buffer);
        }

        return buffer.toString();
    }

    /**
     * 追加16进制字节
     * @param numToConvert 要转换的数
     * @param buffer 转换成的字符串
     */
    private static void appendHexByte(byte numToConvert, StringBuffer buffer) {
        char value;
        int temp = numToConvert;

        // temp is the sign-extended byte, but masking with 0xf0 and 0xf keeps only its two
        // nibbles. Byte -1 is 0xffffffff, giving 15 and 15, so "ff"; 0x3a gives 3 and 10, so "3a".
        value = HEX_DIGITS[(temp & 0xf0) >> 4];
        buffer.append(value);
        value = HEX_DIGITS[temp & 0xf];
        buffer.append(value);
    }

    private static PublicKey parsePublicKey(String base64PublicKey) throws Exception {
        KeyFactory keyFactory = null;
        PublicKey publicKey = null;
        try {
            // Expects Base64 of an X.509 SubjectPublicKeyInfo encoding; the caught failures are
            // rethrown as plain Exceptions with short messages.
            byte[] publicKeyBytes = Base64.decode(base64PublicKey,Base64.DEFAULT);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
            keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(x509KeySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("no such publickey");
        } catch (InvalidKeySpecException e) {
            throw new Exception("publickey is invailde");
        } catch (NullPointerException e) {
            throw new Exception("publickey data is null");
        }
        return publicKey;
    }

    private static byte[] rsaEncryptBytes(byte[] data, PublicKey publicKey) {
        byte[] encryptedData = null;
        try {
            // Any failure yields null. PKCS#1 padding limits the input to the key size minus 11
            // bytes, e.g. 117 bytes for a 1024-bit key.
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            encryptedData = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedData;
    }
    
}
