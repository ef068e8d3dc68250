/*
 * Converts between membership level codes and display names. levelName knows the codes "0" through
 * "6" and gives the non-member name for null or any other code, while levelCode recognises only
 * three names and falls back to "1".
 */
package com.telrovik.editing.diy.account;

import android.text.TextUtils;

public class MemberLevelUtils {

    /**
     * 0永久，1月度，2季度，3半年度，4年度，5两年度，6三年度
     */
    public static String levelName(String levelCode) {
        if ("0".equals(levelCode)) {
            return "永久会员";
        } else if ("1".equals(levelCode)) {
            return "月度会员";
        } else if ("2".equals(levelCode)) {
            return "季度会员";
        } else if ("3".equals(levelCode)) {
            return "6个月会员";
        } else if ("4".equals(levelCode)) {
            return "年度会员";
        } else if ("5".equals(levelCode)) {
            return "2年会员";
        } else if ("6".equals(levelCode)) {
            return "3年会员";
        } else {
            return "未开通会员";
        }
    }

    /**
     * 通过会员等级名称取code
     */
    public static String levelCode(String levelName) {
        // Null or empty names, and any name other than the three below, map to "1", so
        // levelCode(levelName("2")) returns "1", not "2".
        if (TextUtils.isEmpty(levelName)) {
            return "1";
        }
        if (levelName.equals("永久会员")) {
            return "0";
        }
        if (levelName.equals("年度会员")) {
            return "4";
        }
        if (levelName.equals("月度会员")) {
            return "1";
        }

        return "1";
    }
}
