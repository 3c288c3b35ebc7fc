/*
 * Decodes a Base64 image string into a Bitmap, skipping any prefix up to the first comma.
 */
package com.alvenix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class ToolFor9Ge {
    /**
     * 验证码图片，可带 "data:image/...;base64," 前缀；解析失败返回 null
     */
    public static Bitmap getBitmapFromBase64(String data) {
        try {
            // With no comma, indexOf gives -1 and the whole string is decoded.
            byte[] bytes = Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }
}
