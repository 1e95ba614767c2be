/*
 * Gson fills these fields from JSON keys of the same upper-case names; an absent SEX stays 0.
 */
package com.vellador.lxh.bean;

/**
 * 登录、注册返回的用户（Gson 按字段名解析 "ModelUser" / "modelUser"）
 */
public class ModelUser {
    public String USER_NAME;
    public String NICK_NAME;
    public String AVATAR;
    public int SEX;
}
