/*
 * Keeps the logged-in user in a process-wide singleton and persists it as Gson JSON under key
 * "user" in the private "userShared" preferences. saveUser sets AppFlags.vipStatus to false once a
 * VIP user is saved, and logout sets it to true. getUser and isVip read only the in-memory field,
 * which this class never fills from the stored JSON.
 */
package com.telrovik.editing.diy.account;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import com.telrovik.editing.diy.App;
import com.telrovik.editing.diy.config.AppFlags;
import com.telrovik.editing.diy.loginAndVip.model.User;

/**
 * 存储登录以后的数据
 */
public class UserSession {
    private User user;
    private UserSession() {

    }

    /**
     * The instance is created once, when getInstance first loads this holder class.
     */
    private static final class SingletonHolder{
        private static final UserSession INSTANCE = new UserSession();
    }

    public static UserSession getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public User getUser(){
        return user;
    }

    public boolean isVip(){
        if (user ==null)return false;
        return user.getIsVip() ==1;
    }

    public void logout(){
        AppFlags.vipStatus = true;
        user = null;
        SharedPreferences.Editor editor = App.getContext().getSharedPreferences("userShared", Activity.MODE_PRIVATE).edit();
        editor.putString("user", "");
        editor.commit();
    }

    public void saveUser(User user){
        // A null user is ignored, leaving the previous user, the flag and the stored JSON as they
        // were.
        if (user ==null)return;
        try {
            SharedPreferences.Editor editor = App.getContext().getSharedPreferences("userShared", Activity.MODE_PRIVATE).edit();
            // The field is set before serialising, so if toJson throws, memory holds the new user
            // while the preferences keep the old JSON.
            this.user = user;
            if (user !=null  && user.getIsVip() ==1 ){AppFlags.vipStatus = false;}

            Gson gson = new Gson();
            String userStr = gson.toJson(user);
            // 存储用户数据
            editor.putString("user", userStr);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
