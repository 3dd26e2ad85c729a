/*
 * RSA helpers built on java.security and javax.crypto, with Android Base64 wrappers for string
 * callers. getPublicKey and getPrivateKey rebuild keys from X.509 and PKCS#8 encodings, and every
 * cipher here is created with ECB_PADDING. The single-shot methods pass the whole input to one
 * doFinal, so the input must fit in one RSA block. The Block variants cut the input into
 * fixed-size chunks and concatenate the per-chunk results. genKeyPair makes a KEY_SIZE pair and
 * returns both keys as Base64 strings under PUBLIC_KEY and PRIVATE_KEY.
 */
package com.selmeria.base.util;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RSAUtil {
    /**
     * Largest plaintext chunk for a 2048-bit key: a 256-byte modulus minus the 11 bytes of PKCS#1
     * v1.5 padding.
     */
    private static final int ENCRYPT_BLOCK = 245;
    /**
     * Every ciphertext block from a 2048-bit key is 256 bytes, so the block decryptors assume keys
     * of exactly that size.
     */
    private static final int DECRYPT_BLOCK = 256;
    /**
     * The PKCS#1 padding overhead: 256 - 11 = 245, the value of ENCRYPT_BLOCK.
     */
    private static final int RESERVE_BYTES = 11;
    private static final int KEY_SIZE = 2048;

    /**
     * 生成公钥和私钥
     */
    public static KeyPair generateKeyPair(int keysize) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(RSA);
            generator.initialize(keysize);
            return generator.genKeyPair();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null signals failure; genKeyPair relies on the resulting NullPointerException reaching
        // its catch.
        return null;
    }

    /**
     * 使用公钥加密 - 字节数组
     */
    public static byte[] encryptWithPublicKey(byte[] data, byte[] publicKey) throws Exception {
        // One doFinal over all of data, so with a 2048-bit key input longer than 245 bytes makes
        // doFinal throw; use encryptWithPublicKeyBlock for longer data.
        Cipher cipher = Cipher.getInstance(ECB_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(publicKey));
        return cipher.doFinal(data);
    }

    /**
     * 使用公钥加密 - 字符串
     */
    public static String encryptWithPublicKey(String data, String publicKeyStr) throws Exception {
        byte[] publicKey = Base64.decode(publicKeyStr, Base64.DEFAULT);
        // Base64.DEFAULT output carries line breaks every 76 characters and a trailing newline.
        return Base64.encodeToString(encryptWithPublicKey(data.getBytes("UTF-8"), publicKey), Base64.DEFAULT);
    }

    /**
     * 使用公钥解密
     */
    public static byte[] decryptWithPublicKey(byte[] data, byte[] publicKey) throws Exception {
        // Reverses encryptWithPrivateKey; the input must be a single ciphertext block.
        Cipher cipher = Cipher.getInstance(ECB_PADDING);
        cipher.init(Cipher.DECRYPT_MODE, getPublicKey(publicKey));
        return cipher.doFinal(data);
    }

    /**
     * 使用私钥加密 - 字节数组
     */
    public static byte[] encryptWithPrivateKey(byte[] data, byte[] privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance(ECB_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, getPrivateKey(privateKey));
        return cipher.doFinal(data);
    }

    /**
     * 使用私钥解密
     */
    public static byte[] decryptWithPrivateKey(byte[] data, byte[] privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance(ECB_PADDING);
        cipher.init(Cipher.DECRYPT_MODE, getPrivateKey(privateKey));
        return cipher.doFinal(data);
    }

    /**
     * 获取公钥
     */
    public static PublicKey getPublicKey(byte[] publicKey) throws Exception {
        // Expects DER SubjectPublicKeyInfo bytes, the format RSAPublicKey.getEncoded produces in
        // genKeyPair.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * 获取私钥
     */
    public static PrivateKey getPrivateKey(byte[] privateKey) throws Exception {
        // Expects PKCS#8 DER bytes, the format RSAPrivateKey.getEncoded produces in genKeyPair.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKey);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        return keyFactory.generatePrivate(keySpec);
    }

    /**********************************************************以下是分段加密/解密********************************************************/

    /**
     * <p>
     * 公钥加密
     * </p>
     */

    public static String encryptWithPublicKeyBlock(String data, String key) throws Exception {
        return Base64.encodeToString(encryptWithPublicKeyBlock(data.getBytes("UTF-8"), Base64.decode(key, Base64.DEFAULT)), Base64.DEFAULT);
    }

    public static String decryptWithPrivateKeyBlock(String data, String key) {
        try {
            // The Base64 text is read as UTF-8 bytes before decoding; any failure in decoding, key
            // parsing or decryption is swallowed.
            byte[] datas = decryptWithPrivateKeyBlock(android.util.Base64.decode(data.getBytes("UTF-8"), Base64.DEFAULT), Base64.decode(key, Base64.DEFAULT));
            // new String uses the platform default charset, which is UTF-8 on Android, matching
            // the UTF-8 encoding used by encryptWithPublicKeyBlock.
            return new String(datas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 生成公钥和私钥键值对
     */
    public static Map<String, String> genKeyPair() {
        Map<String, String> map = new HashMap<>();
        try {
            // If generateKeyPair returns null, the next line throws, and the method returns null
            // instead of a map.
            KeyPair keyPair = generateKeyPair(KEY_SIZE);
            // 得到私钥
            RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
            // 得到公钥
            RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
            // 得到公钥字符串
            String publicKeyString = new String(android.util.Base64.encode(publicKey.getEncoded(), Base64.DEFAULT));
            // 得到私钥字符串
            String privateKeyString = new String(android.util.Base64.encode(privateKey.getEncoded(), Base64.DEFAULT));

            // 将公钥和私钥保存到Map
            map.put(PUBLIC_KEY, publicKeyString);
            map.put(PRIVATE_KEY, privateKeyString);
        } catch (Exception e) {
            Log.d("生成公钥私钥异常：", e.getMessage());
            return null;
        }
        return map;
    }

    /**
     * <p>
     * 公钥加密
     * </p>
     */

    public static byte[] encryptWithPublicKeyBlock(byte[] data, byte[] publicKey) throws Exception {
        int inputLen = data.length;
        // Initial capacity is the input length rounded up to a whole number of 245-byte blocks
        // (500 bytes gives 490 + 245 = 735), but each chunk encrypts to 256 bytes, so the stream
        // grows past it. For 500 bytes the chunks are 245, 245 and 10, giving 768 output bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream(inputLen / ENCRYPT_BLOCK * ENCRYPT_BLOCK + (inputLen % ENCRYPT_BLOCK == 0 ? 0 : 1) * ENCRYPT_BLOCK);
        int offset = 0;
        byte[] cache;
        // 用公钥加密
        Cipher cipher = Cipher.getInstance(ECB_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(publicKey));
        // 每段最多 ENCRYPT_BLOCK 字节，分段加密
        while (inputLen - offset > 0) {
            if (inputLen - offset > ENCRYPT_BLOCK) {
                // doFinal resets the cipher after each call, so the same instance pads and
                // encrypts each chunk independently.
                cache = cipher.doFinal(data, offset, ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offset, inputLen - offset);
            }
            out.write(cache, 0, cache.length);
            // offset always advances by a full block; after a short final chunk it passes inputLen
            // and the loop stops. Empty input skips the loop and returns an empty array.
            offset += ENCRYPT_BLOCK;
        }
        out.close();
        return out.toByteArray();
    }

    /**
     * <p>
     * 私钥加密
     * </p>
     *
     * @param privateKey 私钥
     */

    public static byte[] encryptWithPrivateKeyBlock(byte[] data, byte[] privateKey) throws Exception {
        int inputLen = data.length;
        // Same chunking as encryptWithPublicKeyBlock, but with the private key; its output is
        // meant for decryptWithPublicKeyBlock.
        ByteArrayOutputStream out = new ByteArrayOutputStream(inputLen / ENCRYPT_BLOCK * ENCRYPT_BLOCK + (inputLen % ENCRYPT_BLOCK == 0 ? 0 : 1) * ENCRYPT_BLOCK);
        int offset = 0;
        byte[] cache;
        // 用私钥加密
        Cipher cipher = Cipher.getInstance(ECB_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, getPrivateKey(privateKey));
        // 每段最多 ENCRYPT_BLOCK 字节，分段加密
        while (inputLen - offset > 0) {
            if (inputLen - offset > ENCRYPT_BLOCK) {
                cache = cipher.doFinal(data, offset, ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offset, inputLen - offset);
            }
            out.write(cache, 0, cache.length);
            offset += ENCRYPT_BLOCK;
        }
        out.close();
        return out.toByteArray();
    }

    /**
     * <P>
     * 公钥 解密
     * </p>
     *
     * @param publicKey 公钥
     */

    public static byte[] decryptWithPublicKeyBlock(byte[] data, byte[] publicKey) throws Exception {
        int inputLen = data.length;
        // Input is expected to be a whole number of 256-byte ciphertext blocks, as the block
        // encryptors produce; 768 bytes decrypt as three chunks. A trailing partial chunk is still
        // passed to doFinal, which then fails.
        ByteArrayOutputStream out = new ByteArrayOutputStream(inputLen / DECRYPT_BLOCK * DECRYPT_BLOCK + (inputLen % DECRYPT_BLOCK == 0 ? 0 : 1) * DECRYPT_BLOCK);
        int offset = 0;
        byte[] cache;
        // 创建密码器
        Cipher cipher = Cipher.getInstance(ECB_PADDING);
        // 用公钥解密
        cipher.init(Cipher.DECRYPT_MODE, getPublicKey(publicKey));
        // 每段 DECRYPT_BLOCK 字节，分段解密
        while (inputLen - offset > 0) {
            if (inputLen - offset > DECRYPT_BLOCK) {
                cache = cipher.doFinal(data, offset, DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offset, inputLen - offset);
            }
            out.write(cache, 0, cache.length);
            offset += DECRYPT_BLOCK;
        }
        out.close();
        return out.toByteArray();
    }

    /**
     * <P>
     * 私钥 解密
     * </p>
     *
     * @param privateKey 私钥
     */

    public static byte[] decryptWithPrivateKeyBlock(byte[] data, byte[] privateKey) throws Exception {
        int inputLen = data.length;
        // Mirrors decryptWithPublicKeyBlock with the private key, reversing
        // encryptWithPublicKeyBlock; each 256-byte chunk yields up to 245 plaintext bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream(inputLen / DECRYPT_BLOCK * DECRYPT_BLOCK + (inputLen % DECRYPT_BLOCK == 0 ? 0 : 1) * DECRYPT_BLOCK);
        int offset = 0;
        byte[] cache;
        // 创建密码器
        Cipher cipher = Cipher.getInstance(ECB_PADDING);
        // 用私钥解密
        cipher.init(Cipher.DECRYPT_MODE, getPrivateKey(privateKey));
        // 每段 DECRYPT_BLOCK 字节，分段解密
        while (inputLen - offset > 0) {
            if (inputLen - offset > DECRYPT_BLOCK) {
                cache = cipher.doFinal(data, offset, DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offset, inputLen - offset);
            }
            out.write(cache, 0, cache.length);
            offset += DECRYPT_BLOCK;
        }
        out.close();
        return out.toByteArray();
    }

    public static final String RSA = "RSA";
    /**
     * ECB mode here means each chunk is encrypted separately, with no chaining between chunks.
     */
    public static final String ECB_PADDING = "RSA/ECB/PKCS1Padding";

    //Map获取公钥的key
    public static final String PUBLIC_KEY = "PUBLIC_KEY";
    //Map获取私钥的key
    public static final String PRIVATE_KEY = "PRIVATE_KEY";
}
