/*
 * Starts each upload on its own background thread. upload lists the directory root/package/logs or
 * root/package/crashs and zips its regular files into a temporary file in the app cache. It reads
 * that zip into memory, deletes it, encrypts the bytes with AES when a key is set, and POSTs them
 * to the url. Any exception becomes a failed callback carrying the exception text. A 2xx reply
 * becomes a successful callback carrying the reply body. mSecretKey is read on the worker thread
 * when upload runs, not captured when uploadAppLog is called.
 */
package com.altelor.send;

import android.content.Context;

import com.altelor.send.other.ZipFileWithZipOutputStream;
import com.altelor.util.ToolUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 上传日志/崩溃文件：把 logFilePath/包名/logs（或 crashs）下的文件压缩为 zip，
 * 设置了密钥时用 AES 加密，以 HTTP POST 发送到 url，结果通过回调返回。
 * 崩溃文件上传成功后删除，之后 isAppExistNewCrash 不再报告它们。
 */
public class UploadServer {

    private final Context mContext;
    /**
     * Null or empty sends the zip unencrypted; otherwise its UTF-8 bytes are the AES key, so 16
     * ASCII characters give AES-128.
     */
    private String mSecretKey;

    public UploadServer(Context context) {
        mContext = context;
    }

    /**
     * 设置加密密钥（16、24 或 32 字节）
     */
    public void setSecretKey(String aesKey) {
        mSecretKey = aesKey;
    }

    /**
     * @param isLog true 上传日志，false 上传崩溃文件
     */
    public void uploadAppLog(final String url, final SendLogCallback callback, final String logFilePath, final boolean isLog) {
        // The callback runs on this new thread, not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                boolean success = false;
                try {
                    message = upload(url, logFilePath, isLog);
                    // Set only after upload returns, so any exception leaves success false.
                    success = true;
                } catch (Exception e) {
                    message = e.toString();
                }
                if (callback != null) {
                    callback.onSendResult(success, message);
                }
            }
        }, "GLogUpload").start();
    }

    private String upload(String url, String logFilePath, boolean isLog) throws Exception {
        if (ToolUtils.isEmptyCharSequence(url)) {
            throw new IOException("empty url");
        }
        File dir = new File(logFilePath + File.separator + mContext.getPackageName() + File.separator + (isLog ? "logs" : "crashs"));
        File[] files = dir.listFiles();
        // listFiles gives null when the directory is missing or unreadable; that case and an empty
        // directory both fail before any zip is made.
        if (files == null || files.length == 0) {
            throw new IOException("no files in " + dir);
        }
        // The millisecond timestamp keeps separate uploads from writing the same cache file.
        File zipFile = new File(mContext.getCacheDir(), mContext.getPackageName() + (isLog ? "_logs_" : "_crashs_") + System.currentTimeMillis() + ".zip");
        ZipFileWithZipOutputStream zip = new ZipFileWithZipOutputStream(zipFile, new ZipOutputStream(new FileOutputStream(zipFile)));
        try {
            for (File file : files) {
                // Subdirectories are skipped, and each file is read whole and stored under its
                // bare name, so the archive is flat.
                if (file.isFile()) {
                    zip.getZipOutputStream().putNextEntry(new ZipEntry(file.getName()));
                    zip.getZipOutputStream().write(Files.readAllBytes(file.toPath()));
                    zip.getZipOutputStream().closeEntry();
                }
            }
        } finally {
            // Closing finishes the archive, so the bytes read next form a complete zip; doing it
            // in finally also releases the stream when reading a file throws.
            zip.getZipOutputStream().close();
        }
        byte[] body = Files.readAllBytes(zip.getZipFile().toPath());
        // Once its bytes are in memory the temporary zip is removed; only its name is used again,
        // in the Content-Disposition header.
        zip.getZipFile().delete();
        if (!ToolUtils.isEmptyCharSequence(mSecretKey)) {
            // The key length picks AES-128, 192 or 256, and any other length makes init throw,
            // which ends as a failed callback. PKCS5 padding grows the body to the next multiple
            // of 16, e.g. 1000 bytes become 1008 and 1024 become 1040.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mSecretKey.getBytes(StandardCharsets.UTF_8), "AES"));
            body = cipher.doFinal(body);
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // The content type tells the server whether the body is a plain zip or encrypted
            // bytes.
            connection.setRequestProperty("Content-Type", ToolUtils.isEmptyCharSequence(mSecretKey) ? "application/zip" : "application/octet-stream");
            connection.setRequestProperty("Content-Disposition", "attachment; filename=\"" + zipFile.getName() + "\"");
            // Sends the exact body size as Content-Length and streams it without buffering the
            // whole body again.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // Replies below 400 are read from getInputStream, others from getErrorStream, which
            // can be null when the server sent no body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] chunk = new byte[4096];
                    for (int n; (n = stream.read(chunk)) > 0; ) {
                        answer.write(chunk, 0, n);
                    }
                }
            }
            // Any non-2xx status, 3xx included, fails with the status and the reply text.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + answer.toString("UTF-8"));
            }
            // Deletion walks the same listing that was zipped, so a crash file written during the
            // upload is kept for the next one.
            if (!isLog) {
                for (File file : files) {
                    file.delete();
                }
            }
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
