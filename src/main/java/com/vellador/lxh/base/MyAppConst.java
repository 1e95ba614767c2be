/*
 * Holds process-wide settings and small helpers for building server URLs, random codes and MD5
 * digests.
 */
package com.vellador.lxh.base;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class MyAppConst {

    /**
     * 服务器地址，末尾不带 "/"。MyApplication 启动时从 R.string.base_url 取值，appInit 返回的 "url" 会替换它
     * （网页和图片地址随之改变；接口仍走 Retrofit 启动时的地址）
     */
    public static String BASE_URL = "";

    /**
     * appInit 返回的顶部颜色 colorValue
     */
    public static String TOP_COLOR = "";

    /**
     * 个推的 clientid，KIntentService.onReceiveClientId 收到后写入
     */
    public static String getuiClientIdByAndroid = "";

    /**
     * 相对路径前面拼上 BASE_URL，完整的 http(s) 地址原样返回
     */
    public static String getUrlString(String url) {
        if (url == null || url.equals("")) {
            return "";
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // Slash handling keeps exactly one separator: with BASE_URL B, "img/a.png" and
        // "/img/a.png" both give B/img/a.png. The scheme check is case-sensitive.
        if (url.startsWith("/")) {
            return BASE_URL + url;
        }
        return BASE_URL + "/" + url;
    }

    /**
     * 6 位随机数字，用作 randomCode
     */
    public static String getRandom() {
        // nextInt(900000) gives 0 to 899999, so the sum runs from 100000 to 999999 and always has
        // six digits.
        return String.valueOf(100000 + new Random().nextInt(900000));
    }

    /**
     * 字符串 UTF-8 编码后的 MD5，32 位小写十六进制
     */
    public static String getMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff gives 0 to 255 and %02x pads to two digits, so the 16 digest bytes
                // become exactly 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
