/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, carrying ciphertext as
 * Base64 without line breaks. The public String methods use the class's default key when given
 * null and delegate to private byte-level methods, which wrap any failure in a new Exception. Key
 * and IV are the same on every call, so equal input always yields equal ciphertext;
 * GBSharedPreferences relies on this to find its encoded keys again.
 */
package com.dorsator.sdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class GBDES {

    /**
     * 加密算法
     */
    private static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";

    /**
     * 密钥
     */
    private static final String testKey = "YOUR_DES_KEY";
    /**
     * 密钥算法
     */
    public static final String KEY_ALGORITHM = "DES";

    /**
     * 默认key用自定义的
     * @param content 需要解密的文密
     * @return String 加解密结果
     */
    public static String decode(String content){
        return decode(null, content);
    }

    /**
     * 解密算法
     * @param key Key
     * @param content 需要解密的文密
     * @return String 加解密结果
     */
    public static String decode(String key, String content){
        String resultStr = "";
        try {
            if (key == null) {
                key = testKey;
            }
            // Both branches of the os.name test decode content the same way, as NO_WRAP Base64.
            // Any failure, null content included, leaves resultStr empty.
            byte[] contentBt = decode(key,
                    (System.getProperty("os.name") != null && (System.getProperty("os.name").equalsIgnoreCase("sunos") || System.getProperty(
                            "os.name").equalsIgnoreCase("linux"))) ? Base64.decode(content, Base64.NO_WRAP)
                            : Base64.decode(content, Base64.NO_WRAP));
            resultStr = new String(contentBt);
        } catch (Exception e) {
        }
        return resultStr;
    }

    /**
     * 解密算法
     *
     * @param key 密钥
     * @param data 加密数据
     */
    private static byte[] decode(String key, byte[] data) throws Exception {

        try {
            // DESKeySpec takes the first eight bytes of the key in the platform charset and throws
            // when there are fewer.
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            SecretKey secretKey = SecretKeyFactory.getInstance(KEY_ALGORITHM).generateSecret(dks);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            // The IV must match the one in the byte-level encode, or the first decrypted block
            // comes out wrong.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec("12345678".getBytes()));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * 默认key用自定义的
     *
     * @param content 加密前
     * @return 加密之后
     */
    public static String encode(String content){
        return encode(null, content);
    }

    /**
     *
     * @param key 密钥
     * @param content 加密前
     */
    public static String encode(String key, String content){
        // On any failure the plain content is returned, so null content gives null back.
        String resultStr = content;
        try {
            if (key == null) {
                key = testKey;
            }
           resultStr = encode(key, content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     *
     * @param key 密钥
     * @param data 加密字节
     */
    private static String encode(String key, byte[] data) throws Exception{

        try {
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            SecretKey secretKey = SecretKeyFactory.getInstance(KEY_ALGORITHM).generateSecret(dks);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec("12345678".getBytes()));
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }
}
