/*
 * Walks GLog through initialisation, level filtering, file writing, crash capture, upload and
 * removal, printing each return code and result instead of asserting. Three helpers are shared
 * with GLogTest: crashThread sets off the crash handler, startServer stands up a local receiver
 * that decrypts and unzips what arrives, and upload turns GLog's callback into a blocking return
 * value. The order matters: init has to succeed before the write logger and crash monitoring
 * start, and a server must be listening before each upload.
 */
package com.altelor;

import android.app.Application;
import android.os.Environment;

import com.altelor.send.FileUtils;
import com.altelor.send.SendLogCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * GLog's public calls on a log directory under target/, printing what each shows. Run with
 * {@code mvn -q test -Dtest=GLogExample}. It runs in a plain Application, so GLog starts uninitialised.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GLogExample {
    /**
     * Sixteen ASCII characters make the 16 bytes an AES-128 key needs; GLog and the decrypting
     * server must use the same one.
     */
    static final String KEY = "0123456789abcdef";

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File("target/glog-example");
        // Deleted first so a run never sees log or crash files left by the run before.
        if (dir.exists()) {
            FileUtils.deleteDir(dir);
        }
        GLog log = GLog.getInstance();
        System.out.println("log directory: " + dir.getAbsolutePath());
        // Printed before storage is marked mounted, so it shows init's answer for unmounted
        // storage.
        System.out.println("init, storage not mounted: " + log.init(app, dir.getPath()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.out.println("init, empty path: " + log.init(app, ""));
        // A live time of 0 is refused; GLogTest gets 404 for it. The 24-hour call is therefore the
        // one that initialises.
        System.out.println("init, live time 0 hours: " + log.init(app, dir.getPath(), 0));
        System.out.println("init, live time 24 hours: " + log.init(app, dir.getPath(), 24));

        // Sends Robolectric's captured log output to stdout, so console logger lines appear
        // between the prints; it is set back to null once the files are read.
        ShadowLog.stream = System.out;
        log.enableConsoleLogger(true);
        System.out.println("initWriteLogger: " + log.initWriteLogger("example", false));
        writeEachLevel("all levels");
        // At level 3 info is dropped and warning kept, as GLogTest checks, so the second pass
        // writes fewer lines than the first.
        log.setLogLevel(3);
        writeEachLevel("after setLogLevel(3)");
        // Flushed so every written line is on disk before the files are listed and read.
        log.flushCurrentLogFile();
        ShadowLog.stream = null;
        // GLog keeps logs under the init directory, then the package name, then logs; crash
        // reports sit beside them under crashs.
        File logs = new File(dir, app.getPackageName() + "/logs");
        for (File file : logs.listFiles()) {
            System.out.println("log file " + file.getName() + ":");
            System.out.print(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }

        System.out.println("startCrashMonitoring: " + log.startCrashMonitoring());
        System.out.println("isAppExistNewCrash: " + log.isAppExistNewCrash());
        // crashThread joins the dying thread, and the uncaught-exception handler runs before that
        // thread ends, so the report exists by the next check.
        crashThread();
        System.out.println("after an uncaught exception, isAppExistNewCrash: " + log.isAppExistNewCrash());
        File crash = new File(dir, app.getPackageName() + "/crashs").listFiles()[0];
        System.out.println("crash file " + crash.getName() + ", first lines:");
        for (String line : Files.readAllLines(crash.toPath()).subList(0, 4)) {
            System.out.println("  " + line);
        }

        BlockingQueue<String> received = new ArrayBlockingQueue<>(4);
        // A null key makes the server read the body as a plain zip, which matches GLog before any
        // setSecretKey.
        HttpServer server = startServer(received, null);
        // The server was bound to port 0, so the system chose a free port, which is read back
        // here.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
        System.out.println("uploadLogFiles to " + url + ": " + upload(url, true));
        // Waits up to 10 s for the server thread; null would mean nothing arrived in time.
        System.out.println("  server got " + received.poll(10, TimeUnit.SECONDS));
        server.stop(0);
        // A second server that decrypts with KEY, paired with the setSecretKey just below before
        // the crash upload.
        server = startServer(received, KEY);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
        log.setSecretKey(KEY);
        System.out.println("setSecretKey, upLoadCrashReport to " + url + ": " + upload(url, false));
        System.out.println("  server got " + received.poll(10, TimeUnit.SECONDS));
        // After a successful crash upload GLog no longer reports a new crash, as GLogTest asserts.
        System.out.println("isAppExistNewCrash: " + log.isAppExistNewCrash());
        server.stop(0);
        // With the server stopped the connection fails, so the callback reports failure.
        System.out.println("uploadLogFiles to the stopped server: " + upload(url, true));

        // Removal takes the whole directory given to init, which is why dir itself no longer
        // exists afterwards.
        System.out.println("removeAllLogFiles: " + log.removeAllLogFiles() + ", directory exists: " + dir.exists());
    }

    private static void writeEachLevel(String what) {
        GLog.v("Example", what + ": verbose");
        GLog.d("Example", what + ": debug");
        GLog.i("Example", what + ": info");
        GLog.w("Example", what + ": warning");
        GLog.e("Example", what + ": error");
        GLog.f("Example", what + ": fatal");
    }

    /** Runs a thread that dies of an uncaught exception. */
    static void crashThread() throws InterruptedException {
        Thread thread = new Thread(() -> {
            // Nothing catches the exception, so it goes to the default uncaught-exception handler,
            // which is GLog's once crash monitoring has started.
            throw new IllegalStateException("example crash");
        }, "crashing");
        thread.start();
        thread.join();
    }

    /** Uploads through GLog and waits for the callback: "success: answer" or "failure: reason". */
    static String upload(String url, boolean logs) throws InterruptedException {
        BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
        // The callback may come on another thread; the one-slot queue hands its text to the caller
        // waiting below.
        SendLogCallback callback = (success, message) -> result.add((success ? "success: " : "failure: ") + message);
        if (logs) {
            GLog.getInstance().uploadLogFiles(url, callback);
        } else {
            GLog.getInstance().upLoadCrashReport(url, callback);
        }
        // Returns null when no callback arrives within 30 s.
        return result.poll(30, TimeUnit.SECONDS);
    }

    /** An HTTP server on 127.0.0.1 that decrypts (when given a key) and unzips each POST, queueing its entry names. */
    static HttpServer startServer(BlockingQueue<String> received, String key) throws Exception {
        // A backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            List<String> names = new ArrayList<>();
            try {
                if (key != null) {
                    // Decrypts as AES in ECB mode with PKCS5 padding, keyed by the UTF-8 bytes of
                    // key.
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
                    body = cipher.doFinal(body);
                }
                ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body));
                // Reading each entry to its end both counts its bytes and moves the stream to the
                // next entry.
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    names.add(entry.getName() + " (" + zip.readAllBytes().length + " bytes)");
                }
            } catch (Exception e) {
                // A body that fails to decrypt or unzip becomes a single unreadable entry, so the
                // upload still gets an answer.
                names.add("unreadable: " + e);
            }
            // The queued line joins the method, the Content-Disposition header and the entry list;
            // GLogTest searches it for [app_ and [crash_.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Disposition") + " " + names);
            byte[] answer = ("stored " + names.size() + " files").getBytes(StandardCharsets.UTF_8);
            // The length is given up front so the answer goes out with a fixed Content-Length. The
            // stored count is what the upload callback reports on success.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }
}
