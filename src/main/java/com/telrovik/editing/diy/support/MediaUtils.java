/*
 * Formats and compares clock-style time strings, and supplies fixed option lists for playback
 * speeds and audio formats, each list built fresh on every call.
 */
package com.telrovik.editing.diy.support;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaUtils {

    /**
     * Truncates to whole seconds and splits into hours, minutes and seconds: 3725000 ms gives 3725
     * s and 62 minutes, so "01:02:05".
     */
    public static String formatMillis(int duration) {
        duration = duration / 1000;
        int minutes = duration / 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", minutes / 60, minutes % 60, duration % 60);
    }

    /**
     * Expects "HH:mm:ss" strings and subtracts time1 from time2 field by field, borrowing when
     * seconds or minutes go negative. Any parse failure, or fewer than three fields, returns
     * "00:00:00", the same text as for equal times.
     */
    public static String timeDifference(String time1, String time2) {
        int hour;
        int minute;
        int second;
        try {
            String[] arr1 = time1.split(":");
            String[] arr2 = time2.split(":");
            hour = Integer.parseInt(arr2[0]) - Integer.parseInt(arr1[0]);
            minute = Integer.parseInt(arr2[1]) - Integer.parseInt(arr1[1]);
            second = Integer.parseInt(arr2[2]) - Integer.parseInt(arr1[2]);
            //处理秒数为负数的情况
            if (second < 0) {
                minute--;
                second = 60 + second;
            }
            if (minute < 0) {
                hour--;
                minute = 60 + minute;
            }
            // Example: "01:10:50" to "02:05:20" gives 1 h, -5 min and -30 s, then 30 s and -6 min,
            // then 54 min and 0 h, so "00:54:30".
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "00:00:00";
    }

    public static List<String> getPlaybackSpeeds() {
        final ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("0.5x");
        arrayList.add("0.75x");
        arrayList.add("1.00X");
        arrayList.add("1.25x");
        arrayList.add("1.5x");
        arrayList.add("2x");
        return arrayList;
    }

    public static List<String> getSupportedFormats() {
        final ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("mp3");
        arrayList.add("war");
        arrayList.add("mpeg");
        arrayList.add("mpeg-4");
        arrayList.add("wma");
        arrayList.add("acc");
        return arrayList;
    }


}
