/*
 * Runs the JCE AES cipher in ECB mode with PKCS5 padding, using one process-wide key generated
 * when the class loads. getKey returns that key's 32 ASCII bytes, toKey wraps bytes as an AES key,
 * and encrypt and decrypt each run a single whole-buffer pass.
 */
package org.norveria.util.security;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (ECB, PKCS5 填充), 用于与服务器之间的请求参数和响应
 */
public class AES256Encryption {

    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
    // 32 个随机的 ASCII 字符 = 256 位, 每次运行生成一次, 经 RSA 加密后随请求交给服务器
    private static final String KEY = randomKey();

    private static String randomKey() {
        SecureRandom random = new SecureRandom();
        char[] key = new char[32];
        for (int i = 0; i < key.length; i++)
            key[i] = (char) ('!' + random.nextInt(94));
        return new String(key);
    }

    public static byte[] getKey() throws Exception {
        return KEY.getBytes("US-ASCII");
    }

    public static Key toKey(byte[] key) {
        return new SecretKeySpec(key, "AES");
    }

    public static byte[] encrypt(byte[] data, Key key) throws Exception {
        // A new Cipher is made per call because Cipher instances hold state and are not
        // thread-safe.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /**
     * 不是密文时抛出异常
     */
    public static byte[] decrypt(byte[] data, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // A wrong key or damaged input fails here, usually with BadPaddingException or
        // IllegalBlockSizeException.
        return cipher.doFinal(data);
    }
}
