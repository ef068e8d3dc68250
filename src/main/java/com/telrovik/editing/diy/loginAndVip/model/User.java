/*
 * Holds the user as parsed from the server's JSON (the tests use Gson for this), which UserSession
 * then saves. Login and change-password overwrite password with the MD5 of the typed text. After a
 * payment, VipActivity sets isVip to 1 and vipType to the plan code.
 */
package com.telrovik.editing.diy.loginAndVip.model;

/**
 * The signed-in user as the server sends it; loginType 1 is an account, 2 WeChat.
 */
public class User {
    private String username;
    private String password;
    private String nickName;
    private String loginType;
    /**
     * LoginActivity reads 0 as not VIP for its buy check, and VipActivity writes 1.
     */
    private int isVip;
    private String vipType;
    private String vipDay;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public String getLoginType() {
        return loginType;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public String getVipDay() {
        return vipDay;
    }
}
