/*
 * Small chat helpers: a short toast and an extension-based image test.
 */
package org.norveria.chat.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 聊天模块的工具方法
 */
public class Utility {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** 按扩展名判断是否为图片文件 (jpg、jpeg、png) */
    public static boolean isImageFile(String fileName) {
        // The test ignores case, so "IMG.JPG" and "a.Png" count as images, while "a.gif" or a name
        // with no extension does not.
        String name = fileName.toLowerCase();
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
    }
}
