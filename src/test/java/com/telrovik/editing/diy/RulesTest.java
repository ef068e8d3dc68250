/*
 * Checks pure helpers: file size formatting, generated file names, extension parsing, directory
 * creation, and the duration and time difference formats.
 */
package com.telrovik.editing.diy;

import static org.junit.Assert.*;

import com.telrovik.editing.diy.support.FileUtils;
import com.telrovik.editing.diy.support.MediaLoader;
import com.telrovik.editing.diy.support.MediaUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileUtils() throws Exception {
        // Sizes step by 1024 with two decimals: 1536 / 1024 = 1.50KB and 2147483648 is 2 × 1024³,
        // so 2.00GB; zero alone has no decimals.
        assertEquals("0B", FileUtils.formatFileSize(0));
        assertEquals("512.00B", FileUtils.formatFileSize(512));
        assertEquals("1.50KB", FileUtils.formatFileSize(1536));
        assertEquals("1.00MB", FileUtils.formatFileSize(1048576));
        assertEquals("2.00GB", FileUtils.formatFileSize(2147483648L));
        // Only the digit pattern is checked, since the digits change from run to run.
        assertTrue(FileUtils.buildFileName("").matches("\\d{8}_\\d{5}"));
        assertTrue(FileUtils.buildDefaultFileName().matches("\\d{8}_\\d{6}_\\d{5}"));
        assertEquals(".mp3", FileUtils.getFileExtension("a.b.mp3"));
        // The extension starts at the last dot, dot included; a name with no dot throws.
        assertThrows(StringIndexOutOfBoundsException.class, () -> FileUtils.getFileExtension("noext"));
        File dir = new File(tmp.getRoot(), "x/y");
        assertTrue(FileUtils.createDirectory(dir.getPath()));
        // Creation reports true only when it makes the directory, parents included, and false when
        // it already exists or the path is a plain file.
        assertFalse(FileUtils.createDirectory(dir.getPath()));
        assertFalse(FileUtils.createDirectory(tmp.newFile("plain").getPath()));
    }

    @Test
    public void durations() {
        assertEquals("01:05", MediaLoader.formatDuration(65000));
        // 3723000 ms is 62 minutes 3 seconds; formatDuration keeps counting minutes past 60, while
        // formatMillis splits out the hour as 01:02:03.
        assertEquals("62:03", MediaLoader.formatDuration(3723000));
        assertEquals("01:02:03", MediaUtils.formatMillis(3723000));
        assertEquals("00:01:40", MediaUtils.timeDifference("01:00:30", "01:02:10"));
        // The difference is end minus start: 02:10:20 minus 01:50:30 is 1190 s, or 00:19:50; input
        // that does not parse gives 00:00:00.
        assertEquals("00:19:50", MediaUtils.timeDifference("01:50:30", "02:10:20"));
        assertEquals("00:00:00", MediaUtils.timeDifference("01:00", "bad"));
    }
}
