/*
 * Bridges a Flutter method channel to BusinessLogReporter: "init" configures the reporter's
 * transport and sets the user identity, "writeBlog" records one business log entry, and
 * "deleteBlog" releases the reporter. Each branch replies once, with success(null) or, when an
 * Exception is thrown, with error code "-1" and the exception message.
 */
package com.mellera.flutter_blog

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class BlogFlutterPlugin: FlutterPlugin, MethodChannel.MethodCallHandler {
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    val channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "com.mellera.blog/flutter_blog")
    // The handler is a new instance rather than this one; the class keeps no fields, so both
    // behave the same.
    channel.setMethodCallHandler(BlogFlutterPlugin())
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      "init" -> {
        try {
          val userName = call.argument<String>("userName")
          val userId = call.argument<String>("userId")
          val personId = call.argument<String>("personId")
          // Transport is configured before the user id, name and person id are set, and any of
          // those three is null when Dart omits its key.
          BusinessLogReporter.getInstance().configureTransport()
          BusinessLogReporter.getInstance().setUserId(userId)
          BusinessLogReporter.getInstance().setUserName(userName)
          BusinessLogReporter.getInstance().setPersonId(personId)
          result.success(null)
        } catch (e: java.lang.Exception) {
          e.printStackTrace()
          result.error("-1", e.message, null)
        }
      }
      "writeBlog" -> {
        try {
          // Argument keys are read exactly as spelled here ("componetId", "actionMultiLand",
          // "tranceId"), so the Dart side must send those same keys.
          val componentId = call.argument<String>("componetId")
          val moduleId = call.argument<String>("moduleId")
          val serviceId = call.argument<String>("serviceId")
          val objectType = call.argument<String>("objectType")
          val objectName = call.argument<String>("objectName")
          val actionMultiLang = call.argument<String>("actionMultiLand")
          val objectId = call.argument<String>("objectId")
          val action = call.argument<String>("action")
          val actionDetail = call.argument<String>("actionDetail")
          val detailMessageId = call.argument<String>("detailMessageId")
          val isSuccess = call.argument<Boolean>("result")
          val traceId = call.argument<String>("tranceId")
          // Raw ids become display-name keys by string concatenation: action "delete" gives
          // "log.action.delete.displayName", and a missing action concatenates as "null", giving
          // "log.action.null.displayName".
          val actionDisplayName = "log.action." + action + ".displayName"
          val moduleDisplayName  = "log.moduleid." + moduleId + ".displayName"
          val objectTypeDisplayName = "log.objectType." + objectType + ".displayName"
          val actionMessageId = "log.actionMessageId." + detailMessageId + ".message"
          // A missing "result" argument makes isSuccess default to false, so the entry is logged
          // as a failure.
          BusinessLogReporter.getInstance().writeLog(
            componentId, moduleDisplayName, serviceId, objectTypeDisplayName, objectName,
            actionMultiLang, objectId, actionDisplayName, actionDetail, actionMessageId, isSuccess ?: false, traceId
          )
          result.success(null)
        } catch (e: java.lang.Exception) {
          e.printStackTrace()
          result.error("-1", e.message, null)
        }
      }
      "deleteBlog" -> {
        try {
          BusinessLogReporter.getInstance().releaseBusinessLog()
          result.success(null)
        } catch (e: java.lang.Exception) {
          e.printStackTrace()
          result.error("-1", e.message, null)
        }
      }
      else -> {
        // Unknown method names reach the Dart side as a MissingPluginException.
        result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Do nothing
  }

  companion object
}
