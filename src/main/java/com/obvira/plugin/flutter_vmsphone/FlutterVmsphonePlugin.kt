/*
 * Exposes video preview and playback to Flutter over a method channel. "init" starts the player,
 * media and utility libraries and installs a process-wide RxJava error handler. The two start
 * calls turn a Dart list of camera maps into CameraInfo objects and launch PreviewActivity or
 * PlaybackActivity with them as Intent extras. The instance built in onAttachedToEngine holds the
 * application context and serves every call, so activity launches and HiMediaManager setup use
 * that context.
 */
package com.obvira.plugin.flutter_vmsphone

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.altelor.GLog
import com.obvira.plugin.flutter_vmsphone.bean.CameraInfo
import hik.common.hi.core.function.media.manager.HiMediaManager
import hik.common.isms.player.ISMSPlayerLib
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import java.io.Serializable

class FlutterVmsphonePlugin() : FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Null in an instance made with the no-argument constructor; it is set only through the
     * secondary constructor.
     */
    private var appContext: Context? = null

    constructor(applicationContext: Context) : this() {
        this.appContext = applicationContext
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val methodChannel =
            MethodChannel(binding.binaryMessenger, "plugins.flutter.isms/vmsphone")
        // Registers a second instance built with the application context, because the instance
        // created through the no-arg constructor has a null appContext.
        methodChannel.setMethodCallHandler(FlutterVmsphonePlugin(binding.applicationContext))
    }

    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        when (methodCall.method) {
            "init" -> {
                try {
                    // If any step throws, the later steps are skipped and the error comes back
                    // with code "-1"; calling init again repeats every step and replaces the
                    // RxJava handler.
                    val application = Utils.getApp()
                    GLog.getInstance().enableConsoleLogger(true)
                    ISMSPlayerLib.init(application)
                    Utils.init(application)
                    HiMediaManager.getInstance().init(appContext)
                    setRxJavaErrorHandler()
                    result.success(null)
                } catch (e: Exception) {
                    e.printStackTrace()
                    result.error("-1", e.message, null)
                }
            }
            "startPreviewByCameraResource" -> {
                try {
                    val cameraInfoList = methodCall.argument<ArrayList<*>>("cameraInfoList")
                    val sourceName = methodCall.argument<String>("sourceName")
                    val initIndex = methodCall.argument<Int>("initIndex")
                    val gson = Gson()
                    // Round-trips through JSON to turn the list of maps from the standard codec
                    // into typed CameraInfo objects; the anonymous TypeToken keeps the element
                    // type that erasure would otherwise drop. A missing list serializes to "null"
                    // and parses back to null.
                    val cameraInfos: ArrayList<CameraInfo>? = gson.fromJson<ArrayList<CameraInfo>>(gson.toJson(cameraInfoList), object : TypeToken<ArrayList<CameraInfo>>() {}.type)
                    val intent = Intent(appContext, PreviewActivity::class.java)
                    intent.putParcelableArrayListExtra("cameraInfoList", cameraInfos)
                    // Android requires this flag when an activity is started from the application
                    // context rather than from an Activity.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("sourceName", sourceName)
                    // The cast to Serializable? selects a putExtra overload that takes a nullable
                    // Int. PreviewActivity reads the value with getIntExtra, so an absent
                    // initIndex arrives there as 0.
                    intent.putExtra("initIndex", initIndex as Serializable?)
                    appContext?.startActivity(intent)
                    result.success(null)
                } catch (e: Exception) {
                    e.printStackTrace()
                    result.error("-1", e.message, null)
                }
            }
            "startPlaybackByCameraResource" -> {
                try {
                    val cameraInfoList = methodCall.argument<ArrayList<*>>("cameraInfoList")
                    val sourceName = methodCall.argument<String>("sourceName")
                    val startTime = methodCall.argument<String>("startTime")
                    val endTime = methodCall.argument<String>("endTime")
                    val gson = Gson()
                    val cameraInfos: ArrayList<CameraInfo>? = gson.fromJson<ArrayList<CameraInfo>>(gson.toJson(cameraInfoList), object : TypeToken<ArrayList<CameraInfo>>() {}.type)
                    val intent = Intent(appContext, PlaybackActivity::class.java)
                    intent.putParcelableArrayListExtra("cameraInfoList", cameraInfos)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("sourceName", sourceName)
                    // The start and end times are passed on unparsed, as the strings Dart sent.
                    intent.putExtra("startTime", startTime)
                    intent.putExtra("endTime", endTime)
                    appContext?.startActivity(intent)
                    result.success(null)
                } catch (e: Exception) {
                    e.printStackTrace()
                    result.error("-1", e.message, null)
                }
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Do nothing
    }

    /**
     * Process-wide sink for RxJava errors that no subscriber can receive. It only prints and logs
     * them, so they no longer reach the thread's uncaught-exception handler.
     */
    object RxErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            logError(throwable)
        }
        private fun logError(throwable: Throwable) {
            throwable.printStackTrace()
            GLog.e("FlutterVmsphonePlugin", "MyApplication setRxJavaErrorHandler " + throwable.message)
        }
    }

    private fun setRxJavaErrorHandler() {
        // RxJavaPlugins keeps a single global handler, so this replaces any handler set earlier in
        // the process.
        RxJavaPlugins.setErrorHandler(RxErrorHandler)
    }
}
