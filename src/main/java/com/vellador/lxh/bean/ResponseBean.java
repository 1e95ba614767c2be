/*
 * Gson fills these private fields directly. A missing out_code stays 0, which the response
 * converter counts as success, and missing strings stay null.
 */
package com.vellador.lxh.bean;

/**
 * 服务器返回的外层：out_code 为 0 表示成功，out_bodydata 是字符串
 */
public class ResponseBean {
    private int out_code;
    private String out_msg;
    private String out_bodydata;

    public int getOut_code() {
        return out_code;
    }

    public String getOut_msg() {
        return out_msg;
    }

    public String getOut_bodydata() {
        return out_bodydata;
    }

    @Override
    public String toString() {
        return "ResponseBean{out_code=" + out_code + ", out_msg='" + out_msg + "', out_bodydata='" + out_bodydata + "'}";
    }
}
