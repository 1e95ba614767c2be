package com.vellador.lxh.Util;

public class StringUtil {
    /**
     * @param str 需要转码的字符串
     * @return 转码后的字符串
     */
    public static String gbEncoding(final String str) {
        char[] bs = str.toCharArray(); // 转化成char数组
        String hexS = ""; // 存放转化后的字符串
        for (int i = 0; i < bs.length; i++) { // 遍历char数组
            // toHexString() 将10进制转化成16进制
            // bs[i] :转化的字符串的字符编码
            String s = Integer.toHexString(bs[i]); // 将得到的10进制数字转化成16进制
            while (s.length() < 4) {
                s = "0" + s;
            }
            hexS = hexS + "\\u" + s;
        }
        return hexS;
    }
}
