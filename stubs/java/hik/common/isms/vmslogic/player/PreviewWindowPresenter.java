// Stand-in for the VMS logic library's live preview presenter (hik.common.isms.vmslogic.player): live streams of the platform document's cameras.
package hik.common.isms.vmslogic.player;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;

import hik.common.hi.core.function.media.entity.HiMediaFile;
import hik.common.isms.player.bean.PlaceType;
import hik.common.isms.player.bean.StreamType;
import hik.common.isms.vmslogic.data.bean.CameraPlayCondition;
import hik.common.isms.vmslogic.data.bean.ISMSState;
import hik.common.isms.vmslogic.data.bean.PlayerStatus;
import hik.common.isms.vmslogic.data.bean.ResourceBean;

/**
 * Live preview of one window: fetching takes a moment (loading), then the stream plays when the
 * camera is in the platform document and fails otherwise.
 */
public class PreviewWindowPresenter extends VideoWindowPresenter implements PreviewWindowContract.Presenter {

    private PlaySuccessCallback playSuccessCallback;
    private ResourceBean resourceBean;
    private boolean soundOn;

    public PreviewWindowPresenter(PreviewWindowContract.WindowView view) {
        view.setPresenter(this);
    }

    @Override
    public void handlePTZMove(float start, float end, int width, int height) {
        Log.d("PreviewWindowPresenter", "PTZ move " + start + " -> " + end + " in " + width + "x" + height);
    }

    @Override
    public void handlePTZZoom(boolean zoomDirection, float x, float y, float speed, float controlType) {
        Log.d("PreviewWindowPresenter", "PTZ zoom " + (zoomDirection ? "in" : "out") + " at " + x + "," + y);
    }

    @Override
    public String getPlayInfo(int key) {
        return playInfo(key);
    }

    @Override
    public void setPlaySuccessCallback(PlaySuccessCallback callback) {
        this.playSuccessCallback = callback;
    }

    @Override
    public LiveData<ISMSState> getStateLiveData() {
        return stateData;
    }

    @Override
    public int getPlayerStatus() {
        return playerStatus;
    }

    @Override
    public int getFetchStreamType() {
        return fetchType();
    }

    @Override
    public StreamType getStreamType() {
        return streamType;
    }

    @Override
    public boolean isControlEnabled(String controlType) {
        return hasRight(controlType);
    }

    @Override
    public int getFishEyeType() {
        return PlaceType.NONE;
    }

    @Override
    public long getTotalTraffic() {
        return totalTraffic();
    }

    @Override
    public void setPlayCondition(CameraPlayCondition condition) {
        playCondition = condition;
        streamType = condition.streamType;
    }

    @Override
    public void startPlay(ResourceBean resourceBean) {
        this.resourceBean = resourceBean;
        decodeTag = resourceBean.getDecodeTag();
        fetch();
    }

    private void fetch() {
        halt(PlayerStatus.LOADING);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (connect(resourceBean.getIndexCode())) {
                    succeed(0);
                    if (playSuccessCallback != null) {
                        playSuccessCallback.onPlaySuccess(cameraInfo());
                    }
                }
            }
        }, CONNECT_MILLIS);
    }

    @Override
    public void stopPlay() {
        stopLocalRecord();
        soundOn = false;
        halt(PlayerStatus.STOPPED);
    }

    @Override
    public void restartPlay() {
        if (resourceBean != null) {
            fetch();
        }
    }

    @Override
    public void resetPlayer() {
        stopPlay();
        halt(PlayerStatus.IDLE);
        resetTraffic();
        resourceBean = null;
        camera = null;
    }

    /**
     * Called on a worker thread; the new stream is fetched on the main looper.
     */
    @Override
    public void switchStream(final StreamType streamType) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerStatus != PlayerStatus.PLAYING) {
                    PreviewWindowPresenter.this.streamType = streamType;
                    return;
                }
                halt(PlayerStatus.LOADING);
                PreviewWindowPresenter.this.streamType = streamType;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        succeed(0);
                    }
                }, CONNECT_MILLIS);
            }
        });
    }

    @Override
    public HiMediaFile capturePicture(Context context) {
        return saveCapture();
    }

    @Override
    public boolean startLocalRecord(Context context) {
        return startRecord(context);
    }

    @Override
    public void stopLocalRecord() {
        stopRecord();
    }

    @Override
    public boolean setQualitySwitch(boolean enable) {
        soundOn = enable && playerStatus == PlayerStatus.PLAYING;
        return soundOn;
    }
}
