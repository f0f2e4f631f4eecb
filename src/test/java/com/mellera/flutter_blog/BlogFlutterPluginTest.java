/*
 * Drives the blog plugin through its Flutter method channel on a real MainActivity engine, then
 * opens the SQLite log file directly to see what was stored. signIn puts an account into the
 * HiCoreServerClient singleton, and both the plugin and LogServiceLocator read it from there, so
 * it must run before any channel call or URL lookup. The remaining tests cover LogServiceLocator's
 * per-account URL cache and host choice, and the timestamp format produced by BusinessLogReporter.
 */
package com.mellera.flutter_blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.blankj.utilcode.util.Utils;
import com.ems.ent.MainActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import hik.common.hi.core.server.client.main.business.HiCoreServerClient;
import hik.common.hi.core.server.client.main.entity.HiAccount;
import hik.common.hi.core.server.client.main.entity.HiServiceAddress;
import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class BlogFlutterPluginTest {
    private static final String CHANNEL = "com.mellera.blog/flutter_blog";
    private DartExecutor dart;

    @Before
    public void startApp() {
        // blankj utilities need the application registered before the plugin code uses them.
        Utils.init(RuntimeEnvironment.getApplication());
        // Setting up MainActivity creates the Flutter engine, and its DartExecutor lets the tests
        // call the channel as Dart would; replies are compared as text such as "success null".
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    private static void signIn(String coreAddress, String platformAddress, String accountName) {
        HiAccount account = new HiAccount();
        account.setCoreAddress(coreAddress);
        account.setCTGT("TGT-1");
        account.setPlatformAddress(platformAddress);
        account.setAccountName(accountName);
        HiCoreServerClient.getInstance().setAccountInfo(account);
    }

    /**
     * Only action and detailMessageId vary between calls, so stored rows differ only in those
     * columns.
     */
    private static Map<String, Object> entry(String action, String detailMessageId) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("componetId", "ent");
        arguments.put("moduleId", "preview");
        arguments.put("objectType", "camera");
        arguments.put("action", action);
        arguments.put("detailMessageId", detailMessageId);
        arguments.put("result", true);
        return arguments;
    }

    private static String rows(File file) {
        StringBuilder rows = new StringBuilder();
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = database.rawQuery("SELECT moduleID, objectType, action, actionMessageID, result FROM business_log ORDER BY action", null)) {
            while (cursor.moveToNext()) {
                rows.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append(' ').append(cursor.getString(2))
                        .append(' ').append(cursor.getString(3)).append(' ').append(cursor.getString(4)).append('\n');
            }
        }
        return rows.toString();
    }

    @Test
    public void blogChannelStoresEntriesUntilDeleted() throws Exception {
        signIn("file:stubs/platform.json", "http://127.0.0.1:8080", "blog");
        Map<String, Object> user = new HashMap<>();
        user.put("userName", "Demo");
        assertEquals("success null", dart.call(CHANNEL, "init", user).get());
        // The test waits in real time rather than idling the looper, both before the first write
        // and before reading the file.
        Thread.sleep(1500);
        assertEquals("success null", dart.call(CHANNEL, "writeBlog", entry("open", "open_ok")).get());
        // The reply to this write is not awaited; the sleep below covers it.
        dart.call(CHANNEL, "writeBlog", entry("close", "close_ok"));
        Thread.sleep(1000);
        File database = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ismslog/dataBase.db");
        // Stored columns hold keys built from the arguments: for example, action "open" is stored
        // as log.action.open.displayName, and result true is stored as 1.
        String stored = "log.moduleid.preview.displayName log.objectType.camera.displayName log.action.open.displayName"
                + " log.actionMessageId.open_ok.message 1\n";
        // Replacing "open" with "close" turns the expected row into the close row, which sorts
        // first.
        assertEquals(stored.replace("open", "close") + stored, rows(database));
        assertEquals("success null", dart.call(CHANNEL, "deleteBlog", null).get());
        dart.call(CHANNEL, "writeBlog", entry("later", "later"));
        Thread.sleep(1000);
        // split drops trailing empty strings, so "a\nb\n" counts as 2 rows.
        assertEquals(2, rows(database).split("\n").length);
    }

    @Test
    public void logServiceUrlIsCachedPerAccount() {
        signIn("file:stubs/platform.json", "http://127.0.0.1:8080", "cache-a");
        // The first lookup for account cache-a reads the platform document and caches the URL it
        // finds.
        assertEquals("http://127.0.0.1:8082/logservice/", new LogServiceLocator().queryLogServiceUrl().blockingGet());
        signIn("file:examples/platform-no-mps.json", "http://127.0.0.1:8080", "cache-a");
        // This is the same account name with a document that has no log service, yet the cached
        // URL still comes back.
        assertEquals("http://127.0.0.1:8082/logservice/", new LogServiceLocator().queryLogServiceUrl().blockingGet());
        signIn("file:examples/platform-no-mps.json", "http://127.0.0.1:8080", "cache-b");
        // A new account name with that document fails; onErrorReturnItem plus filter turn the
        // failure into an empty result, so blockingGet returns null.
        assertNull(new LogServiceLocator().queryLogServiceUrl().onErrorReturnItem("failed").filter(s -> !s.equals("failed")).blockingGet());
    }

    @Test
    public void hostIsTheIpForAnIpPlatformElseTheDomainName() {
        HiServiceAddress address = new Gson().fromJson("{ip:'127.0.0.1',domainName:'localhost'}", HiServiceAddress.class);
        HiServiceAddress noDomain = new Gson().fromJson("{ip:'127.0.0.1',domainName:''}", HiServiceAddress.class);
        signIn("file:stubs/platform.json", "https://127.0.0.1", "host");
        // The platform address host is an IP, so the service's ip is used.
        assertEquals("127.0.0.1", LogServiceLocator.resolveHost(address));
        signIn("file:stubs/platform.json", "https://localhost:443", "host");
        // The platform host is a name, so domainName is used; an empty domainName falls back to
        // the ip.
        assertEquals("localhost", LogServiceLocator.resolveHost(address));
        assertEquals("127.0.0.1", LogServiceLocator.resolveHost(noDomain));
        // A null first argument still yields the context path with a leading slash.
        assertEquals("/logservice", LogServiceLocator.resolveContextPath(null, "logservice"));
    }

    @Test
    public void operationTimeHasMillisecondsAndAColonInTheOffset() {
        // The pattern requires three-digit milliseconds and an offset written with a colon, for
        // example a value ending in ".123+08:00".
        assertTrue(BusinessLogReporter.getInstance().getOperationTime()
                .matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}[+-]\\d\\d:\\d\\d"));
    }
}
