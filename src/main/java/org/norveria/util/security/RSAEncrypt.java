/*
 * Parses a public key from Base64 X.509 text into a shared static field, and encrypts byte arrays
 * with a given RSA public key using PKCS1 padding.
 */
package org.norveria.util.security;

import com.loopj.android.http.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密 (PKCS1 填充)
 */
public class RSAEncrypt {

    /**
     * Null until loadPublicKey succeeds; a failed load leaves the earlier value.
     */
    public static RSAPublicKey publicKey;

    /**
     * @param base64 X.509 格式公钥的 Base64 文本, 其中的换行被忽略
     */
    public static void loadPublicKey(String base64) throws Exception {
        byte[] encoded = Base64.decode(base64, Base64.DEFAULT);
        publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(encoded));
    }

    public static byte[] encrypt(RSAPublicKey key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS1 padding limits input to the key size in bytes minus 11; for example, a 2048-bit
        // key takes at most 245 bytes, so a 32-byte AES key fits.
        return cipher.doFinal(data);
    }
}
