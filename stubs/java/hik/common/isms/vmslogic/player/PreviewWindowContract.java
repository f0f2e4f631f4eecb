// Replacement for the VMS logic library's live preview contract (hik.common.isms.vmslogic.player).
package hik.common.isms.vmslogic.player;

import android.content.Context;
import android.graphics.SurfaceTexture;

import androidx.lifecycle.LiveData;

import hik.common.hi.core.function.media.entity.HiMediaFile;
import hik.common.isms.player.bean.StreamType;
import hik.common.isms.vmslogic.data.bean.CameraPlayCondition;
import hik.common.isms.vmslogic.data.bean.ISMSState;
import hik.common.isms.vmslogic.data.bean.ResourceBean;

public interface PreviewWindowContract {

    interface WindowView {
        void setPresenter(Presenter presenter);

        boolean isPlayReady();

        SurfaceTexture getSurfaceTexture();
    }

    interface Presenter {
        void handlePTZMove(float start, float end, int width, int height);

        void handlePTZZoom(boolean zoomDirection, float x, float y, float speed, float controlType);

        String getPlayInfo(int key);

        void setPlaySuccessCallback(PlaySuccessCallback callback);

        LiveData<ISMSState> getStateLiveData();

        int getPlayerStatus();

        int getFetchStreamType();

        StreamType getStreamType();

        boolean isControlEnabled(String controlType);

        int getFishEyeType();

        long getTotalTraffic();

        void setPlayCondition(CameraPlayCondition condition);

        void startPlay(ResourceBean resourceBean);

        void stopPlay();

        void restartPlay();

        void resetPlayer();

        void switchStream(StreamType streamType);

        HiMediaFile capturePicture(Context context);

        boolean startLocalRecord(Context context);

        void stopLocalRecord();

        /** Turns the sound on or off. */
        boolean setQualitySwitch(boolean enable);
    }
}
