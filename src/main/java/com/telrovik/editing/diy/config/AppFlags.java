package com.telrovik.editing.diy.config;

/**
 * App-wide flags; vipStatus is false while a VIP user is signed in (UserSession keeps it).
 */
public class AppFlags {
    public static boolean vipStatus = true;
}
