package com.altelor.send;

/**
 * 上传回调状态
 */
public interface SendLogCallback {

    /**
     * @param success 上传成功
     * @param message 成功时为服务器应答，失败时为原因
     */
    void onSendResult(boolean success, String message);
}
