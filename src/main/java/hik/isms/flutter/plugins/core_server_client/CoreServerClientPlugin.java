/*
 * Bridges a Flutter method channel to the core server client and the message push manager. Calls
 * from Dart arrive in onMethodCall, which dispatches by method name; most handlers run the
 * blocking library call in an AsyncTask and answer Dart from onPostExecute on the main thread,
 * turning failures into Flutter errors through buildErrorResult and PluginResult. In the other
 * direction, heartbeat and logout listeners registered at attach time post events back over the
 * same channel on the main looper. The channel and the static package name are set only between
 * onAttachedToEngine and onDetachedFromEngine, and registerMps reads that package name.
 */
package hik.isms.flutter.plugins.core_server_client;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import hik.common.hi.core.function.msg.business.HiMessagePushManager;
import hik.common.hi.core.function.msg.callback.OnHiMessagePushManagerCallback;
import hik.common.hi.core.function.msg.entity.HiPushAttribute;
import hik.common.hi.core.function.msg.entity.HiPushType;
import hik.common.hi.core.server.client.main.business.HiCoreServerClient;
import hik.common.hi.core.server.client.main.entity.HiAccount;
import hik.common.hi.core.server.client.main.entity.HiLicense;
import hik.common.hi.core.server.client.main.entity.HiProductInfo;
import hik.common.hi.core.server.client.main.protocol.IHiHeartbeatListener;
import hik.common.hi.core.server.client.main.protocol.IHiLogoutListener;
import hik.common.hi.framework.manager.HiError;
import hik.common.hi.framework.manager.HiErrorManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoreServerClientPlugin implements FlutterPlugin, MethodCallHandler {

  /**
   * Non-null only while attached; the listener callbacks check it at delivery time because detach
   * can clear it after an event was posted.
   */
  private MethodChannel channel;
  /**
   * Static so the static registerMps task can read it as the push app id; null before attach and
   * after detach.
   */
  private static String packageName;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    // Only the application context is taken from the binding, and only to read its package name.
    setupChannel(binding.getApplicationContext(), binding.getBinaryMessenger());
  }

  private void setupChannel(Context context, BinaryMessenger messenger) {
    // The channel name must match the one the Dart side opens, or neither side's calls reach the
    // other.
    channel = new MethodChannel(messenger, "plugins.flutter.isms.hik/flutter_core");
    packageName = context.getPackageName();
    channel.setMethodCallHandler(this);

    // Events are posted to the main looper because Flutter requires channel calls on the platform
    // thread; the null check runs when the post executes, so an event posted just before detach is
    // dropped.
    HiCoreServerClient.getInstance().registerCoreServerClientEventListener(new IHiHeartbeatListener() {
      @Override
      public void heartbeatFailed() {
        Handler handle = new Handler(Looper.getMainLooper());
        handle.post(new Runnable() {
          @Override
          public void run() {
            if (channel != null) {
              channel.invokeMethod("heartbeatFailed", null);
            }
          }
        });
      }
    });

    // Both logout events are forwarded as argument-less method calls named after each callback,
    // with the same main-looper posting and null check as the heartbeat listener.
    HiCoreServerClient.getInstance().registerCoreServerClientEventListener(new IHiLogoutListener() {
      @Override
      public void beforeLogout() {
        Handler handle = new Handler(Looper.getMainLooper());
        handle.post(new Runnable() {
          @Override
          public void run() {
            if (channel != null) {
              channel.invokeMethod("beforeLogout", null);
            }
          }
        });

      }

      @Override
      public void logoutFinished() {
        Handler handle = new Handler(Looper.getMainLooper());
        handle.post(new Runnable() {
          @Override
          public void run() {
            if (channel != null) {
              channel.invokeMethod("logoutFinished", null);
            }
          }
        });
      }
    });
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Clearing the handler stops further Dart calls; nulling the channel makes any listener posts
    // still queued skip delivery.
    channel.setMethodCallHandler(null);
    channel = null;
    packageName = null;
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

    // Every handler replies exactly once through the Result it is given; unknown names get
    // notImplemented, which fails the Dart call with a MissingPluginException.
    switch (call.method) {
      case "logout":
        logout(result);
        break;
      case "startKeepAlive":
        startKeepAlive(result);
        break;
      case "setHiAccount":
        setHiAccount(call, result);
        break;
      case "queryService":
        queryService(call, result);
        break;
      case "queryLicense":
        queryLicense(call, result);
        break;
      case "requestClientToken":
        requestClientToken(call, result);
        break;
      case "requestClientTokenWithContent":
        requestClientTokenWithContent(call, result);
        break;
      case "queryProducts":
        queryProducts(call, result);
        break;
      case "registerMps":
        registerMps(call, result);
        break;
      case "logoutMps":
        logoutMps(call, result);
        break;
      default:
        result.notImplemented();
    }
  }


  private static void queryLicense(final MethodCall call, final MethodChannel.Result result) {
    // The license lookup blocks, so it runs on the AsyncTask worker thread; only the PluginResult
    // crosses back to the main thread.
    AsyncTask task = new AsyncTask<Void, Void, PluginResult<HiLicense>>() {

      @Override
      protected PluginResult<HiLicense> doInBackground(Void... voids) {
        String componentId = call.argument("componentId");
        HiLicense license = CoreServerHelper.queryLicense(componentId);
        // A null license counts as failure; the framework's last error becomes the Flutter error
        // code and message.
        if (license == null) {
          return buildErrorResult();
        }
        PluginResult success = new PluginResult(license, "0", null);
        return success;
      }

      @Override
      protected void onPostExecute(PluginResult<HiLicense> data) {
        if (data.isSuccess()) {
          Gson gson = new Gson();
          // The license goes to Dart as a JSON string built by Gson from the HiLicense object, not
          // as a map.
          result.success(gson.toJson(data.data));
        } else {
          result.error(data.code, data.message, null);
        }
      }
    };
    task.execute(new Void[0]);
  }

  private static void logout(final MethodChannel.Result result) {
    AsyncTask task = new AsyncTask<Void, Void, Boolean>() {

      @Override
      protected Boolean doInBackground(Void... voids) {
        // The library's boolean is passed through unchanged, so false reaches Dart as a success
        // value, not as an error.
        return HiCoreServerClient.getInstance().logout();
      }

      @Override
      protected void onPostExecute(Boolean data) {
        result.success(data);
      }
    };
    task.execute(new Void[0]);
  }

  private static void startKeepAlive(final MethodChannel.Result result) {
    AsyncTask task = new AsyncTask<Void, Void, Boolean>() {

      @Override
      protected Boolean doInBackground(Void... voids) {
        HiCoreServerClient.getInstance().startKeepAlive();
        // Always true once startKeepAlive returns, since that call gives back no status.
        return true;
      }

      @Override
      protected void onPostExecute(Boolean data) {
        result.success(data);
      }
    };
    task.execute(new Void[0]);
  }


  /**
   * Runs synchronously on the platform thread, unlike the other handlers. Any argument missing
   * from the call is stored as null on the account.
   */
  private void setHiAccount(final MethodCall call, final MethodChannel.Result result) {
    HiAccount hiAccount = new HiAccount();
    hiAccount.setCasAddress(call.argument("casAddress"));
    hiAccount.setCoreAddress(call.argument("coreAddress"));
    hiAccount.setCTGT(call.argument("CTGT"));
    hiAccount.setUserIndexCode(call.argument("userIndexCode"));
    hiAccount.setMultiRouteId(call.argument("multiRouteId"));
    hiAccount.setPersonId(call.argument("personId"));
    hiAccount.setPersonName(call.argument("personName"));
    hiAccount.setPlatformAddress(call.argument("platformAddress"));
    hiAccount.setAccountName(call.argument("accountName"));

    // The reply is always true; setAccountInfo returns no status to check.
    HiCoreServerClient.getInstance().setAccountInfo(hiAccount);
    Log.d("CoreServerClientPlugin", "setHiAccount success");
    result.success(true);
  }

  private static void requestClientToken(final MethodCall call, final MethodChannel.Result result) {
    AsyncTask task = new AsyncTask<Void, Void, PluginResult<String>>() {

      @Override
      protected PluginResult<String> doInBackground(Void... voids) {
        // Both flags are unboxed from Boolean arguments, so Dart must send them; a missing one
        // throws a NullPointerException before any request is made.
        boolean isUserAuth = call.argument("isUserAuth");
        boolean isNeedExpireTime = call.argument("isNeedExpireTime");
        String token = HiCoreServerClient.getInstance().requestClientToken(isUserAuth, isNeedExpireTime);
        // Null and empty tokens are both failures, e.g. an empty string goes to buildErrorResult
        // just like null.
        if (TextUtils.isEmpty(token)) {
          return buildErrorResult();
        }

        Log.d("CoreServerClientPlugin", "requestClientToken success");
        return new PluginResult(token, "0", null);
      }

      @Override
      protected void onPostExecute(PluginResult<String> data) {
        if (data.isSuccess()) {
          result.success(data.data);
        } else {
          result.error(data.code, data.message, null);
        }
      }
    };
    task.execute(new Void[0]);
  }

  private static void requestClientTokenWithContent(final MethodCall call, final MethodChannel.Result result) {
    AsyncTask task = new AsyncTask<Void, Void, PluginResult<String>>() {

      @Override
      protected PluginResult<String> doInBackground(Void... voids) {
        // As in requestClientToken, both flags must be present; content is passed on as read, null
        // if Dart left it out.
        boolean isUserAuth = call.argument("isUserAuth");
        boolean isNeedExpireTime = call.argument("isNeedExpireTime");
        String content = call.argument("content");
        // Same as requestClientToken, except the extra content argument is passed to the token
        // request.
        String token = HiCoreServerClient.getInstance().requestClientToken(isUserAuth, isNeedExpireTime, content);
        if (TextUtils.isEmpty(token)) {
          return buildErrorResult();
        }

        Log.d("CoreServerClientPlugin", "requestClientToken success");
        return new PluginResult(token, "0", null);
      }

      @Override
      protected void onPostExecute(PluginResult<String> data) {
        if (data.isSuccess()) {
          result.success(data.data);
        } else {
          result.error(data.code, data.message, null);
        }
      }
    };
    task.execute(new Void[0]);
  }

  private static void queryService(final MethodCall call, final MethodChannel.Result result) {
    AsyncTask task = new AsyncTask<Void, Void, PluginResult<ServiceInfo>>() {

      @Override
      protected PluginResult<ServiceInfo> doInBackground(Void... voids) {
        String componentId = call.argument("componentId");
        String serviceType = call.argument("serviceType");
        String portKey = call.argument("portKey");
        // The three arguments go straight to CoreServerHelper; a null ServiceInfo is treated as
        // failure.
        ServiceInfo serviceInfo = CoreServerHelper.getServiceInfo(componentId, serviceType, portKey);
        if (serviceInfo == null) {
          return buildErrorResult();
        }

        Log.d("CoreServerClientPlugin", "queryService " + " " + componentId + "   success : " + serviceInfo.getUrl());
        return new PluginResult(serviceInfo, "0", null);
      }

      @Override
      protected void onPostExecute(PluginResult<ServiceInfo> data) {
        if (data.isSuccess()) {
          ServiceInfo info = data.data;
          // Only url, version and serviceNodeCode are copied into the map, which the standard
          // codec delivers to Dart as a Map.
          Map map = new HashMap();
          map.put("url", info.getUrl());
          map.put("version", info.getVersion());
          map.put("serviceNodeCode", info.getServiceNodeCode());

          result.success(map);
        } else {
          result.error(data.code, data.message, null);
        }
      }
    };
    task.execute(new Void[0]);
  }

  private static void queryProducts(final MethodCall call, final MethodChannel.Result result) {
    AsyncTask task = new AsyncTask<Void, Void, PluginResult<HiProductInfo>>() {

      @Override
      protected PluginResult<HiProductInfo> doInBackground(Void... voids) {

        List<HiProductInfo> infolist = HiCoreServerClient.getInstance().queryProducts();
        HiProductInfo info = null;
        // Only the first product is used; a null or empty list, like a null first entry, is
        // reported as failure.
        if (infolist != null && !infolist.isEmpty()) {
          info = infolist.get(0);
        }
        if (info == null) {
          return buildErrorResult();
        }

        Log.d("CoreServerClientPlugin", "queryProduct success");
        return new PluginResult(info, "0", null);
      }

      @Override
      protected void onPostExecute(PluginResult<HiProductInfo> data) {
        if (data.isSuccess()) {
          HiProductInfo info = data.data;
          // Four product fields go back to Dart in a map keyed by the names of their getters.
          Map map = new HashMap();
          map.put("productId", info.getProductId());
          map.put("releaseScope", info.getReleaseScope());
          map.put("productVersion", info.getProductVersion());
          map.put("productFeature", info.getProductFeature());

          result.success(map);
        } else {
          result.error(data.code, data.message, null);
        }
      }
    };
    task.execute(new Void[0]);
  }

  private static void registerMps(final MethodCall call, final MethodChannel.Result result) {
    AsyncTask task = new AsyncTask<Void, Void, Boolean>() {

      @Override
      protected Boolean doInBackground(Void... voids) {
        // The push server address comes from the websocketPort of the mps service; if it is not
        // found the task returns false, so Dart gets success(false) rather than an error and no
        // framework error is read.
        ServiceInfo serviceInfo = CoreServerHelper.getServiceInfo("mps", "mps", "websocketPort");
        if (serviceInfo == null) {
          return false;
        }
        HiPushAttribute attribute = new HiPushAttribute();
        // The path is appended to the service URL, e.g. a URL ending in host:8080 becomes
        // host:8080/websocket.
        attribute.setPushUrl(serviceInfo.getUrl() + "/websocket");
        Log.d("CoreServerClientPlugin", "mps url " + attribute.getPushUrl());
        // The app id is the package name captured in setupChannel, so this depends on the plugin
        // being attached.
        attribute.setAppId(packageName);
        attribute.setSecretKey("secretKey");
        // Without a device token only the websocket channel is used
        if (TextUtils.isEmpty(call.argument("deviceToken"))) {
          attribute.setPushType(HiPushType.WEBSOCKET);
        } else {
          attribute.setPushType(HiPushType.UMENG);
          attribute.setDeviceToken(call.argument("deviceToken"));
          attribute.setAppKey(call.argument("appKey"));
          attribute.setMiActivity(call.argument("miActivity"));
          attribute.setMipush(true);
        }
        // The alternate-connect flag, attribute and callback are all set before open(), so the
        // connection opens with this configuration.
        HiMessagePushManager.getInstance().setAllowAlternateConnect(true);
        HiMessagePushManager.getInstance().setPushAttribute(attribute);

        HiMessagePushManager.getInstance().setHiMessagePushManagerCallback(new OnHiMessagePushManagerCallback() {
          @Override
          public void messagePushOpen(HiPushType hiPushType) {
            Log.d("CoreServerClientPlugin", "messagePushOpenSuccess: " + hiPushType.toString());
          }

          @Override
          public void messagePushClose() {
          }
        });

        // The boolean from open() is what Dart receives as the success value.
        return HiMessagePushManager.getInstance().open();
      }

      @Override
      protected void onPostExecute(Boolean data) {
        result.success(data);
      }
    };
    task.execute(new Void[0]);
  }

  private static void logoutMps(final MethodCall call, final MethodChannel.Result result) {
    AsyncTask task = new AsyncTask<Void, Void, Void>() {

      @Override
      protected Void doInBackground(Void... voids) {
        // close() yields no status here, so Dart always receives null once it returns.
        HiMessagePushManager.getInstance().close();
        return null;
      }

      @Override
      protected void onPostExecute(Void data) {
        result.success(null);
      }
    };
    task.execute(new Void[0]);
  }

  // Builds a failed result from the last error reported by the framework
  private static PluginResult buildErrorResult() {
    PluginResult error = null;
    // The error code is concatenated into a string, e.g. a code of 17 becomes "17", because
    // Result.error takes a String code.
    HiError hiError = HiErrorManager.getLastError();
    if (hiError != null) {
      Log.e("CoreServerClientPlugin", "errorCode=" + hiError.getErrorCode() + ", errorMsg=" + hiError.getErrorMessage());
      error = new PluginResult(null, hiError.getErrorCode() + "", hiError.getErrorMessage());
    } else {
      Log.e("CoreServerClientPlugin", "HiCoreServerClient Unknown error");
      // With no recorded error the code falls back to "-1" with a fixed message.
      error = new PluginResult(null, "-1", "HiCoreServerClient Unknown error");
    }

    return error;
  }

  // Result of a background call; code "0" means success
  private static class PluginResult<T> {

    /**
     * Null on every failure result built by buildErrorResult.
     */
    @Nullable
    T data;

    /**
     * Passed unchanged as the Flutter error code when the call fails.
     */
    @NonNull
    String code;

    @Nullable
    String message;


    PluginResult(@Nullable T data, @NonNull String code,
            @Nullable String message) {
      this.data = data;
      this.code = code;
      this.message = message;
    }

    boolean isSuccess() {
      // TextUtils.equals accepts null, so a null code counts as failure; e.g. "0" succeeds and
      // "-1" fails.
      return TextUtils.equals("0", code);
    }
  }
}
