/*
 * Exposes CryptoUtils to Dart over one method channel. Digest methods take the argument itself as
 * a String. AES methods read data, key and iv from a map argument. encryptAccountPassword reads
 * password and publicKey and returns the RSA result as Base64.
 */
package com.obvira.security;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 安全模块
 */
public class SecurityPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Plugin registration.
     */
    @Override
    public void onAttachedToEngine(@NonNull  FlutterPluginBinding binder) {
        final MethodChannel channel =
                new MethodChannel(binder.getFlutterEngine().getDartExecutor(), "plugins.flutter.isms/security");
        // The handler is a fresh SecurityPlugin, not this instance; it holds no state, and nothing
        // is released on detach.
        channel.setMethodCallHandler(new SecurityPlugin());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "MD5":
                // call.arguments must be a String; any other type throws ClassCastException out of
                // this handler.
                result.success(CryptoUtils.md5((String)call.arguments));
                break;
            case "encryptSHA256":
                result.success(CryptoUtils.sha256((String)call.arguments));
                break;
            case "encryptAES_CFB_PKCS5Padding":
                encryptAesCipher(call,result,"AES/CFB/PKCS5Padding");
                break;
            case "encryptAES_CFB_NoPadding":
                encryptAesCipher(call,result,"AES/CFB/NoPadding");
                break;
            // AES-128 and AES-256 map to the same transform; the variant follows from the key
            // length, 16 or 32 bytes.
            case "encryptAES_CBC_PKCS5Padding_AES128":
                encryptAesCipher(call,result,"AES/CBC/PKCS5Padding");
                break;
            case "encryptAES_CBC_PKCS5Padding_AES256":
                encryptAesCipher(call,result,"AES/CBC/PKCS5Padding");
                break;
            case "encryptAccountPassword":
                encryptAccountPassword(call,result);
                break;
            default:
                result.notImplemented();
        }
    }

    private void encryptAesCipher(MethodCall call, MethodChannel.Result result,String transform){
        try {
            String data = call.argument("data");
            String key = call.argument("key");
            String iv = call.argument("iv");
            // Strings become bytes in the platform default charset; a missing argument throws
            // NullPointerException here, which is reported as error -1.
            byte[] encryptResult = CryptoUtils.aesEncryptBase64(data.getBytes(),key.getBytes(),transform,iv.getBytes());
            // The Base64 bytes are ASCII, so turning them back into a String keeps the text
            // intact.
            result.success(new String(encryptResult));
        } catch (Exception e) {
            result.error("-1","argument is null",null);
        }
    }

    private void encryptAccountPassword(MethodCall call, MethodChannel.Result result) {
        try {
            String data = call.argument("password");
            String publicKey = call.argument("publicKey");
            // A null password makes content.getBytes throw inside rsaEncryptToBase64, which is
            // reported as error -1.
            result.success(CryptoUtils.rsaEncryptToBase64(publicKey,data));
        } catch (Exception e) {
            result.error("-1","argument is null",null);
        }
    }
}
