package com.telrovik.editing.diy.loginAndVip.wechatpay;

/**
 * WeChat's user info; errcode is set when the token is refused.
 */
public class WechatUserInfo {
    public String errcode;
    public String openid;
    public String nickname;
}
