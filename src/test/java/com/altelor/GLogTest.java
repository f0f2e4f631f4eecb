/*
 * Checks GLog's return codes and their effects on disk against a fresh singleton in a temporary
 * folder. Before each test a new instance is swapped into the holder by reflection and storage is
 * marked mounted; afterwards the instance is terminated, which gives back the crash handler. One
 * test runs the whole path from logging through upload to removal, reusing GLogExample's server
 * and upload helpers. The others pin down init's order of checks, level filtering, the cap on file
 * size and crash detection.
 */
package com.altelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GLogTest {
    /**
     * Each test gets its own folder, which JUnit deletes afterwards, so log and crash files never
     * carry over.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private File dir;

    /** GLog is a process-wide singleton: each test starts from a new instance at level 0. */
    @Before
    public void newGLog() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dir = new File(folder.getRoot(), "log");
        Constructor<GLog> constructor = GLog.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = Class.forName("com.altelor.GLog$singletonHolder").getDeclaredField("mInstance");
        instance.setAccessible(true);
        // mInstance is static, so set(null, ...) replaces the instance that every later
        // getInstance() returns.
        instance.set(null, constructor.newInstance());
        GLog.getInstance().setLogLevel(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void terminate() {
        // terminate puts back the uncaught-exception handler GLog replaced, as the last test
        // asserts, so a later test's crash thread isn't caught by an old instance.
        GLog.getInstance().terminate();
    }

    private File logs() {
        return new File(dir, app.getPackageName() + "/logs");
    }

    private String logText() throws Exception {
        // Flushes before reading. With no logs directory listFiles gives null and the text comes
        // back empty.
        GLog.getInstance().flushCurrentLogFile();
        StringBuilder text = new StringBuilder();
        File[] files = logs().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            text.append(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8));
        }
        return text.toString();
    }

    @Test
    public void writesLogsAndCrashesUploadsThemAndRemovesAll() throws Exception {
        GLog log = GLog.getInstance();
        // 400 is the success code for init, initWriteLogger and startCrashMonitoring alike.
        assertEquals(400, log.init(app, dir.getPath(), 24));
        assertEquals(400, log.initWriteLogger("app", false));
        GLog.i("Job", "line one");
        // A line holds the level in brackets, whatever GLog puts in between, then the tag in
        // brackets, the message and a newline.
        assertTrue(logText().matches("\\[I\\].*\\[Job\\] line one\n"));

        assertEquals(400, log.startCrashMonitoring());
        GLogExample.crashThread();
        assertTrue(log.isAppExistNewCrash());

        BlockingQueue<String> received = new ArrayBlockingQueue<>(2);
        HttpServer server = GLogExample.startServer(received, GLogExample.KEY);
        log.setSecretKey(GLogExample.KEY);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
        try {
            assertTrue(GLogExample.upload(url, true).startsWith("success"));
            // The log archive's entries are named after the logger name given to initWriteLogger,
            // here app.
            assertTrue(received.poll(10, TimeUnit.SECONDS).contains("[app_"));
            assertTrue(GLogExample.upload(url, false).startsWith("success"));
            assertTrue(received.poll(10, TimeUnit.SECONDS).contains("[crash_"));
        } finally {
            server.stop(0);
        }
        // A successful crash upload clears the new-crash state.
        assertFalse(log.isAppExistNewCrash());
        assertTrue(GLogExample.upload(url, true).startsWith("failure"));

        assertTrue(log.removeAllLogFiles());
        assertFalse(dir.exists());
    }

    @Test
    public void initChecksInOrderAndFirstSuccessWins() throws Exception {
        GLog log = GLog.getInstance();
        // Codes name the failed check: 401 for a null context, 403 for unmounted storage, 402 for
        // an empty path and 404 for a live time of 0. Storage answering 403 with an empty path
        // shows storage is checked before the path.
        assertEquals(401, log.init(null, dir.getPath()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(403, log.init(app, ""));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(402, log.init(app, "", 24));
        assertEquals(404, log.init(app, dir.getPath(), 0));
        // Until an init has succeeded, the write logger and crash monitoring are refused with 401.
        assertEquals(401, log.initWriteLogger("app", true));
        assertEquals(401, log.startCrashMonitoring());

        assertEquals(400, log.init(app, dir.getPath()));
        // A second init also answers 400, but the file check below finds the logs still under the
        // first directory.
        assertEquals(400, log.init(app, new File(folder.getRoot(), "other").getPath()));
        // An empty logger name is accepted; the file is then named log_ plus today's date as
        // yyyyMMdd.
        assertEquals(400, log.initWriteLogger("", true));
        GLog.w("Rule", "kept");
        assertTrue(new File(logs(), "log_" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + ".log").exists());
    }

    @Test
    public void levelFiltersLowerLinesAndOutOfRangeWritesNothing() throws Exception {
        GLog log = GLog.getInstance();
        log.init(app, dir.getPath());
        log.initWriteLogger("app", false);
        // Level 3 drops info and keeps warning. Level 9 lies past fatal, so the fatal line is
        // dropped too, leaving a single line.
        log.setLogLevel(3);
        GLog.i("Rule", "info");
        GLog.w("Rule", "warning");
        log.setLogLevel(9);
        GLog.f("Rule", "fatal");
        String text = logText();
        assertTrue(text.startsWith("[W]") && text.endsWith("[Rule] warning\n") && text.split("\n").length == 1);
    }

    @Test
    public void maxFileSizeOverTenMegabytesIsCut() throws Exception {
        GLog log = GLog.getInstance();
        log.init(app, dir.getPath());
        log.initWriteLogger("app", false);
        // 20 MB is asked for, yet two 6 MB lines end up in two files: the limit is cut to at most
        // 10 MB, so the second line starts a new file.
        log.setMaxFileSize(20L * 1024 * 1024);
        char[] six = new char[6 * 1024 * 1024];
        Arrays.fill(six, 'x');
        GLog.i("Rule", new String(six));
        GLog.i("Rule", new String(six));
        log.flushCurrentLogFile();
        assertEquals(2, logs().listFiles().length);
    }

    @Test
    public void crashIsReportedOnlyWhenTheCrashDirHoldsAFile() throws Exception {
        GLog log = GLog.getInstance();
        assertFalse(log.isAppExistNewCrash());
        // A trailing slash on the path still leads to the same crash directory.
        log.init(app, dir.getPath() + "/");
        // Saved so the test can show terminate puts it back.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        assertEquals(400, log.startCrashMonitoring());
        // Monitoring alone reports no crash; only a file in the crash directory counts.
        assertFalse(log.isAppExistNewCrash());
        GLogExample.crashThread();
        assertTrue(log.isAppExistNewCrash());
        log.terminate();
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
    }
}
