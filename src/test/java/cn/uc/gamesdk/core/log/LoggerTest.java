package cn.uc.gamesdk.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import cn.uc.gamesdk.core.consts.UCLogLevel;
import cn.uc.gamesdk.global.GlobalVars;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Before
    public void setUp() throws Exception {
        GlobalVars.context = RuntimeEnvironment.getApplication();
        GlobalVars.ucid = 77;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Logger.close(); // 之前的测试留下的统计行写入后删掉
        File logs = new File(GlobalVars.context.getFilesDir(), "ucgamesdk");
        if (logs.exists()) {
            try (Stream<Path> paths = Files.walk(logs.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Logger.setLevel(UCLogLevel.DEBUG);
        Logger.setLogSource("core");
        ShadowLog.clear();
    }

    @Test
    public void levelSetAtStartFiltersLogcat() {
        Logger.setLevel(UCLogLevel.fromValue(2));
        Logger.debug("T", "f", "d");
        Logger.log("T", "f", "i");
        Logger.warn("T", "f", "w");
        Logger.error("T", "f", "e", new RuntimeException("boom"));
        Logger.log("T", "f", "json", "r", null, 62, "core_3.3.7");
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("T");
        assertEquals(3, items.size());
        assertEquals(Log.WARN, items.get(0).type);
        assertEquals(Log.ERROR, items.get(1).type);
        assertTrue(items.get(1).msg.contains("boom"));
        assertEquals(Log.ERROR, items.get(2).type); // 62 超出范围按 ERROR

        Logger.setLevel(UCLogLevel.fromValue(-1));
        Logger.debug("T", "f", "d");
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("T").get(3).type);
    }

    @Test
    public void writesWhatUploadLogCtrlReadsBack() throws Exception {
        // 错误报告立即写入；统计行缓存到 flush
        Logger.log("Tag", "from", "json", "bad `data`\nline", null, 3, "core_3.3.7");
        Logger.logEvent("lw.uc.login", "enter", "");
        ShadowSystemClock.advanceBy(Duration.ofMillis(120));
        Logger.logEvent("lw.uc.login", "cost", "");
        assertEquals(1, readLines(LogLevel.ERROR, LogLocation.INTERNAL).size());
        assertTrue(readLines(LogLevel.STAT, LogLocation.INTERNAL).isEmpty());

        EventTracker.start();
        ShadowSystemClock.advanceBy(Duration.ofMillis(30));
        EventTracker.track("LW_INIT", true);

        String[] error = readLines(LogLevel.ERROR, LogLocation.INTERNAL).get(0).split("`");
        assertEquals(9, error.length);
        assertEquals("bad  data  line", error[5]);
        assertEquals("77", error[8]);

        List<String> stat = readLines(LogLevel.STAT, LogLocation.INTERNAL);
        assertEquals(3, stat.size());
        for (String line : stat) {
            assertEquals(line, 7, line.split("`").length);
        }
        String[] enter = stat.get(0).split("`");
        assertEquals("lw.uc.login", enter[1]);
        String[] cost = stat.get(1).split("`");
        assertEquals("cost-lw.uc.login", cost[1]); // 上传时去掉 cost-，前 5 字符后为业务名
        assertEquals("120", cost[3]);
        assertEquals("core", cost[5]);
        String[] tracked = stat.get(2).split("`");
        assertEquals("LW_INIT", tracked[1]);
        assertEquals("30", tracked[3]);

        // 当前文件不上传；close 后换新文件，已写文件可上传
        assertEquals(0, uploadable(LogLevel.STAT, LogLocation.INTERNAL).size());
        Logger.close();
        assertEquals(1, uploadable(LogLevel.STAT, LogLocation.INTERNAL).size());
        assertNull(LogFiles.dirPath(LogLevel.STAT, LogLocation.SDCARD));

        // SD 卡挂载时写到 SD 卡
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Logger.logEvent("lw.mobi.login", "", "", true);
        assertEquals(1, readLines(LogLevel.STAT, LogLocation.SDCARD).size());
        assertEquals(1, uploadable(LogLevel.STAT, LogLocation.INTERNAL).size());
    }

    private static List<String> readLines(LogLevel level, LogLocation location) throws Exception {
        File file = new File(LogFiles.dirPath(level, location), LogFiles.currentFileName(level));
        return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
    }

    // UploadLogCtrl.collectLogFiles 取的文件：目录下除当前文件外的文件
    private static List<File> uploadable(LogLevel level, LogLocation location) {
        List<File> files = new ArrayList<File>();
        File[] all = new File(LogFiles.dirPath(level, location)).listFiles();
        for (File f : all == null ? new File[0] : all) {
            if (f.isFile() && !f.getName().equals(LogFiles.currentFileName(level))) {
                files.add(f);
            }
        }
        return files;
    }
}
