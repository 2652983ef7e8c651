/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 lowercase hex digits.
 */
package org.norveria.util;

import java.security.MessageDigest;

public class Utils {

    /**
     * 请求签名: 文本 UTF-8 编码后的 MD5, 小写十六进制
     */
    public static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
