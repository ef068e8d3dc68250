/*
 * Holds the application ID in a public, non-final static string.
 */
package com.telrovik.editing.diy.account;

public class AppConstants {
    public  static  String APP_ID="YOUR_APP_ID";
}
