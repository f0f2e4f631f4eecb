/*
 * Robolectric tests start the app's MainActivity and send method calls on the core channel through
 * its engine's DartExecutor, as Dart would. They check the text replies, which read "success
 * <value>" or "error <code> <message>", and the messages pushed back to Dart. An account set with
 * setHiAccount points coreAddress at a platform JSON document, and the later service, licence,
 * token, keep-alive and MPS calls answer from it. The static helpers on CoreServerHelper.Companion
 * are also called directly to check context-path, address and URL selection.
 */
package hik.isms.flutter.plugins.core_server_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ems.ent.MainActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hik.common.hi.core.server.client.main.entity.HiServiceAddress;
import hik.common.hi.core.server.client.main.entity.HiServiceConfig;
import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class CoreServerClientPluginTest {
    private static final String CHANNEL = "plugins.flutter.isms.hik/flutter_core";
    private DartExecutor dart;

    @Before
    public void startApp() {
        // Each test builds and resumes a fresh activity, which registers the plugin on its engine;
        // the executor is the only handle the tests keep.
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    private String call(String method, Object arguments) throws InterruptedException {
        DartExecutor.Reply reply = dart.call(CHANNEL, method, arguments);
        // Replies can depend on tasks posted to the main thread, so each round runs the main
        // looper's queue and then sleeps 5 ms. After 500 rounds, about 2.5 s of sleeping, the loop
        // gives up and call returns null.
        for (int i = 0; i < 500 && reply.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return reply.get();
    }

    private String setAccount(String coreAddress, String platformAddress) throws InterruptedException {
        Map<String, Object> account = new HashMap<>();
        account.put("coreAddress", coreAddress);
        account.put("CTGT", "TGT-1");
        account.put("platformAddress", platformAddress);
        account.put("accountName", "admin");
        return call("setHiAccount", account);
    }

    private static Map<String, Object> arguments(String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException when it reaches the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static <T> List<T> list(String json, TypeToken<List<T>> type) {
        // Gson parses leniently here, so the test JSON can use single quotes and unquoted keys.
        return new Gson().fromJson(json, type.getType());
    }

    @Test
    public void coreChannelAnswersThroughTheRegisteredPlugin() throws Exception {
        assertEquals("success true", setAccount("file:stubs/platform.json", "http://127.0.0.1:8080"));
        assertEquals("success {serviceNodeCode=vms-node-1, version=1.4.0, url=http://127.0.0.1:8080/vms-api}",
                call("queryService", arguments("componentId", "vms", "serviceType", "vms", "portKey", "webPort")));
        assertEquals("error 268435460 licence refused for vms", call("queryLicense", arguments("componentId", "vms")));
        assertTrue(call("queryProducts", null).contains("productId=ent-mobile"));
        assertEquals("success true", call("logout", null));
        // Messages still queued on the main looper are run before sentToDart is checked for
        // beforeLogout and logoutFinished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dart.sentToDart.contains(CHANNEL + " beforeLogout null"));
        assertTrue(dart.sentToDart.contains(CHANNEL + " logoutFinished null"));
    }

    @Test
    public void failuresCarryThePlatformsLastError() throws Exception {
        // Logging out first clears any account still set, so the token request that follows must
        // fail with the no-account error.
        call("logout", null);
        Map<String, Object> token = new HashMap<>();
        token.put("isUserAuth", true);
        token.put("isNeedExpireTime", false);
        assertEquals("error 268435457 no account is set", call("requestClientToken", token));
        setAccount("file:stubs/platform.json", "http://127.0.0.1:8080");
        assertEquals("error 268435459 service nosuch/log is not registered",
                call("queryService", arguments("componentId", "nosuch", "serviceType", "log", "portKey", "webPort")));
        token.put("content", "x");
        // The same map, now carrying content, must give different replies through the two token
        // methods.
        assertTrue(!call("requestClientToken", token).equals(call("requestClientTokenWithContent", token)));
    }

    @Test
    public void keepAliveReportsAPlatformDocumentThatIsGone() throws Exception {
        File document = File.createTempFile("platform", ".json");
        // The test works on a temporary copy so that it can delete the document without touching
        // the shared one.
        Files.copy(Paths.get("stubs/platform.json"), document.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        setAccount(document.toURI().toString(), "http://127.0.0.1:8080");
        assertEquals("success true", call("startKeepAlive", null));
        // While the document exists, 700 ms of keep-alive must not push heartbeatFailed.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dart.sentToDart.contains(CHANNEL + " heartbeatFailed null"));
        assertTrue(document.delete());
        // After the deletion, a heartbeat within 1200 ms must fail and push heartbeatFailed to
        // Dart.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dart.sentToDart.contains(CHANNEL + " heartbeatFailed null"));
    }

    @Test
    public void registerMpsNeedsTheMpsServiceInTheRegistry() throws Exception {
        setAccount("file:stubs/platform.json", "http://127.0.0.1:8080");
        assertEquals("success true", call("registerMps", arguments("appKey", "k")));
        // deviceToken is optional: when the document lists the MPS service, registration succeeds
        // with or without it, and a document lacking that service answers false.
        assertEquals("success true", call("registerMps", arguments("deviceToken", "t", "appKey", "k")));
        setAccount("file:examples/platform-no-mps.json", "http://127.0.0.1:8080");
        assertEquals("success false", call("registerMps", arguments("appKey", "k")));
    }

    @Test
    public void contextPathIsTheContextSettingElseTheComponentId() {
        assertEquals("/pms", CoreServerHelper.Companion.resolveContextPath(null, "pms"));
        // Only the '@context' entry counts and the entry under key 'a' is ignored; a null list
        // falls back to "/" plus the component id.
        assertEquals("/api", CoreServerHelper.Companion.resolveContextPath(list("[{key:'a',value:'/x'},{key:'@context',value:'/api'}]",
                new TypeToken<List<HiServiceConfig>>() { }), "pms"));
    }

    @Test
    public void addressIsTheOnlyOneUnderTheKeyElseTheOneWithThePlatformsProtocol() throws Exception {
        List<HiServiceAddress> addresses = list("[{key:'webPort',netProtocol:'https',ip:'127.0.0.1',port:443},"
                + "{key:'webPort',netProtocol:'http',ip:'127.0.0.1',port:80},{key:'port',netProtocol:'https',ip:'::1',port:9}]",
                new TypeToken<List<HiServiceAddress>>() { });
        // A key that has a single address returns that address whatever its protocol, and an
        // unknown key gives null.
        assertEquals(9, CoreServerHelper.Companion.findServiceAddress(addresses, "port").getPort());
        assertNull(CoreServerHelper.Companion.findServiceAddress(addresses, "websocketPort"));
        setAccount("file:stubs/platform.json", "http://127.0.0.1:8080");
        // For the two webPort addresses, an http platform address picks the http one (80), and an
        // ftp platform address matches neither, so the result is null. With no account after
        // logout, the first one listed (443) is returned.
        assertEquals(80, CoreServerHelper.Companion.findServiceAddress(addresses, "webPort").getPort());
        setAccount("file:stubs/platform.json", "ftp://127.0.0.1");
        assertNull(CoreServerHelper.Companion.findServiceAddress(addresses, "webPort"));
        call("logout", null);
        assertEquals(443, CoreServerHelper.Companion.findServiceAddress(addresses, "webPort").getPort());
    }

    @Test
    public void urlUsesTheIpElseTheDomainName() {
        List<HiServiceAddress> addresses = list("[{netProtocol:'https',ip:'127.0.0.1',domainName:'localhost',port:443},"
                + "{netProtocol:'http',ip:'',domainName:'localhost',port:80}]", new TypeToken<List<HiServiceAddress>>() { });
        assertEquals("https://127.0.0.1:443/vms", CoreServerHelper.Companion.buildServiceUrl(addresses.get(0), "/vms"));
        assertEquals("http://localhost:80/vms", CoreServerHelper.Companion.buildServiceUrl(addresses.get(1), "/vms"));
    }
}
