/*
 * Static file helpers for readable sizes, directory creation, deletion, length lookup,
 * modification-time text, name and extension parsing, and timestamped random file names. Missing
 * files mostly yield neutral values, such as a length of 0 or true from deleteFile, not
 * exceptions.
 */
package com.telrovik.editing.diy.support;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class FileUtils {
    /**
     * Divides by powers of 1024 and formats with "#.00": 512 gives "512.00B", 1536 gives "1.50KB",
     * and 1048576 gives "1.00MB".
     */
    public static String formatFileSize(long length) {

        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString;
        if (length == 0) {
            return "0B";
        } else if (length < 1024) {
            fileSizeString = df.format((double) length) + "B";
        } else if (length < 1048576) {
            fileSizeString = df.format((double) length / 1024) + "KB";
        } else if (length < 1073741824) {
            fileSizeString = df.format((double) length / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) length / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    //检查文件夹是否存在，没有则创建
    public static boolean createDirectory(String dir) {
        // Returns true only when this call created the directory. If the path already exists, as a
        // directory or as a file, mkdirs is skipped or fails and the result is false.
        File file = new File(dir);
        if (!file.exists()) {
            return file.mkdirs();
        } else {
            if (file.isFile()) {
                return file.mkdirs();
            }
        }
        return false;
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String path) {
        // Null or empty paths, and paths that don't exist, count as already deleted and return
        // true.
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }


    /**
     * Reads the size through a FileChannel. A missing file or any exception, such as from opening
     * a directory, yields 0.
     */
    public static long getFileLength(File file) {
        long length = 0;

        try {
            if (file.exists()) {//文件是否存在
                try (FileInputStream fis = new FileInputStream(file)) {
                    length = fis.getChannel().size();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    public static String getFileModifiedTime(String absolutePath) {
        File file = new File(absolutePath);
        Calendar cal = Calendar.getInstance();
        // lastModified is 0 for a missing file, which formats as the epoch in the default time
        // zone.
        long time = file.lastModified();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }


    /**
     * 文件的名称-包含后缀的
     *
     * @param srcPath 文件路径
     * @return 文件的名称
     */
    public static String getFileName(String srcPath) {
        File file = new File(srcPath);
        return file.getName();
    }

    public static String getFileExtension(String fileName) {
        // Returns the extension with its dot, so "clip.mp4" gives ".mp4". A name without a dot
        // makes substring(-1) throw StringIndexOutOfBoundsException.
        return fileName.substring(fileName.lastIndexOf("."));
    }

    /**
     * @return 按日期时间加随机数生成的文件名
     */
    public static String buildDefaultFileName() {
        return buildFileName("yyyyMMdd_HHmmss");
    }

    /**
     * @param pattern 日期格式，为空时用 yyyyMMdd
     */
    public static String buildFileName(String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyyMMdd";
        }
        SimpleDateFormat dateFormatter = new SimpleDateFormat(pattern, Locale.CHINA);
        Date date = Calendar.getInstance().getTime();
        // nextDouble() * 90000 truncates to 0..89999, and adding 10000 gives a five-digit code
        // from 10000 to 99999.
        String randomCode = ((int) (new Random().nextDouble() * 90000) + 10000) + "";
        return dateFormatter.format(date) + "_" + randomCode;
    }

}
