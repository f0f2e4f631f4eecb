// Stand-in for the video platform and devices behind the VMS logic library's presenters: cameras come from the platform document.
package hik.common.isms.vmslogic.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import androidx.lifecycle.MutableLiveData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import hik.common.hi.core.function.media.entity.HiMediaFile;
import hik.common.hi.core.function.media.entity.HiPictureData;
import hik.common.hi.core.function.media.manager.HiMediaManager;
import hik.common.hi.core.server.client.main.business.HiCoreServerClient;
import hik.common.isms.player.ISMSPlayerCallback;
import hik.common.isms.player.bean.StreamType;
import hik.common.isms.vmslogic.data.bean.CameraPlayCondition;
import hik.common.isms.vmslogic.data.bean.FetchStreamType;
import hik.common.isms.vmslogic.data.bean.ISMSState;
import hik.common.isms.vmslogic.data.bean.PlayerStatus;

/**
 * What live preview and playback share: the camera entry of the platform document
 * ({@code "cameras"}: indexCode, name, decodeTag, rights, records), the player status, the fetch
 * type, the traffic of the stream, captures (a blank frame) and local recordings, both kept by
 * {@link HiMediaManager}. Fetching a stream takes {@link #CONNECT_MILLIS} on the main looper.
 */
abstract class VideoWindowPresenter {

    static final long CONNECT_MILLIS = 300;
    /** The camera is not in the platform's resources. */
    static final int ERROR_CAMERA_NOT_FOUND = 63963137;
    /** A blank 16x9 JPEG frame: what a capture holds without a real decoder. */
    private static final String BLANK_FRAME = "/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5PTgyPC4zNDL/wAALCAAJABABAREA/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/9oACAEBAAA/APn+iiiv/9k=";

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final MutableLiveData<ISMSState> stateData = new MutableLiveData<>();
    @PlayerStatus
    int playerStatus = PlayerStatus.IDLE;
    String indexCode;
    String decodeTag;
    /** The camera's entry in the platform document, null until found. */
    JSONObject camera;
    CameraPlayCondition playCondition = new CameraPlayCondition(true);
    StreamType streamType = StreamType.SUB_STREAM_STANDARD;
    int errorCode;
    String deviceFailDetail = "";
    private long recordStartMillis = -1;
    private long trafficBytes;
    private long trafficSinceMillis;

    /**
     * @return the camera entry with this index code in the current platform document, or null
     */
    static JSONObject findCamera(String indexCode) {
        JSONObject document = HiCoreServerClient.getInstance().getPlatformDocument();
        JSONArray cameras = document == null ? null : document.optJSONArray("cameras");
        for (int i = 0; cameras != null && i < cameras.length(); i++) {
            JSONObject camera = cameras.optJSONObject(i);
            if (camera != null && TextUtils.equals(indexCode, camera.optString("indexCode"))) {
                return camera;
            }
        }
        return null;
    }

    /**
     * Looks the camera up; when it's missing the device connection fails with
     * {@link #ERROR_CAMERA_NOT_FOUND}.
     */
    boolean connect(String indexCode) {
        this.indexCode = indexCode;
        camera = findCamera(indexCode);
        if (camera != null) {
            decodeTag = camera.optString("decodeTag", decodeTag);
            deviceFailDetail = "";
            return true;
        }
        deviceFailDetail = "device of " + indexCode + " is not registered on the platform";
        fail(ERROR_CAMERA_NOT_FOUND, 0);
        return false;
    }

    void fail(int code, int questCode) {
        setTrafficCounting(false);
        playerStatus = PlayerStatus.FAILED;
        errorCode = code;
        stateData.setValue(new ISMSState(ISMSPlayerCallback.Status.FAILED, code, questCode, 0));
    }

    void succeed(int extraCode) {
        playerStatus = PlayerStatus.PLAYING;
        errorCode = 0;
        setTrafficCounting(true);
        stateData.setValue(new ISMSState(ISMSPlayerCallback.Status.SUCCESS, 0, 0, extraCode));
    }

    /**
     * Stops the stream: pending fetches are dropped and the traffic stops counting.
     */
    void halt(@PlayerStatus int status) {
        mainHandler.removeCallbacksAndMessages(null);
        setTrafficCounting(false);
        playerStatus = status;
    }

    @FetchStreamType
    int fetchType() {
        if ("ezviz_net".equals(decodeTag) && playCondition.ezvizDirectPreview) {
            return FetchStreamType.EZVIZ_DIRECT;
        }
        if ("hikvision".equals(decodeTag) && playCondition.deviceDirectlyConnect) {
            return FetchStreamType.DEVICE_DIRECT;
        }
        return FetchStreamType.STREAM_SERVER;
    }

    boolean hasRight(String controlType) {
        JSONArray rights = camera == null ? null : camera.optJSONArray("rights");
        for (int i = 0; rights != null && i < rights.length(); i++) {
            if (TextUtils.equals(controlType, rights.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 1: error detail, 3: decode tag, 4: device connection failure, 5: how the stream is fetched.
     */
    String playInfo(int key) {
        switch (key) {
            case 1:
                return errorCode == 0 ? "" : "errorCode=" + errorCode;
            case 3:
                return decodeTag == null ? "" : decodeTag;
            case 4:
                return deviceFailDetail;
            case 5:
                return "fetchType=" + fetchType() + ", stream=" + streamType;
            default:
                return "";
        }
    }

    /**
     * Bytes per second of each stream.
     */
    static long bytesPerSecond(StreamType streamType) {
        switch (streamType) {
            case MAIN_STREAM_HIGH:
                return 256 * 1024;
            case SUB_STREAM_LOW:
                return 32 * 1024;
            default:
                return 96 * 1024;
        }
    }

    void setTrafficCounting(boolean counting) {
        trafficBytes = totalTraffic();
        trafficSinceMillis = counting ? SystemClock.uptimeMillis() : -1;
    }

    long totalTraffic() {
        if (trafficSinceMillis < 0 || playerStatus != PlayerStatus.PLAYING) {
            return trafficBytes;
        }
        return trafficBytes + (SystemClock.uptimeMillis() - trafficSinceMillis) * bytesPerSecond(streamType) / 1000;
    }

    void resetTraffic() {
        trafficBytes = 0;
        trafficSinceMillis = -1;
    }

    HiMediaFile saveCapture() {
        if (playerStatus != PlayerStatus.PLAYING) {
            return null;
        }
        byte[] jpeg = Base64.decode(BLANK_FRAME, Base64.DEFAULT);
        return HiMediaManager.getInstance().savePicture(new HiPictureData(jpeg, jpeg.length, 16, 9));
    }

    HashMap<String, String> cameraInfo() {
        HashMap<String, String> info = new HashMap<>();
        info.put("indexCode", indexCode);
        info.put("name", camera == null ? "" : camera.optString("name"));
        info.put("streamType", String.valueOf(streamType));
        return info;
    }

    boolean startRecord(Context context) {
        if (playerStatus != PlayerStatus.PLAYING || recordStartMillis >= 0) {
            return false;
        }
        recordStartMillis = SystemClock.uptimeMillis();
        return true;
    }

    void stopRecord() {
        if (recordStartMillis < 0) {
            return;
        }
        long duration = SystemClock.uptimeMillis() - recordStartMillis;
        recordStartMillis = -1;
        HiMediaManager.getInstance().saveVideo(duration);
    }
}
