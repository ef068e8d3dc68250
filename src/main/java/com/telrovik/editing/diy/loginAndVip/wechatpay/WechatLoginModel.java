package com.telrovik.editing.diy.loginAndVip.wechatpay;

/**
 * WeChat's answer to the OAuth code: the access token and the user's openid.
 */
public class WechatLoginModel {
    public String openid;
    public String access_token;
}
