// Replacement for the VMS logic library's playback contract (hik.common.isms.vmslogic.player).
package hik.common.isms.vmslogic.player;

import android.content.Context;
import android.graphics.SurfaceTexture;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import hik.common.hi.core.function.media.entity.HiMediaFile;
import hik.common.isms.vmslogic.data.bean.CameraPlayCondition;
import hik.common.isms.vmslogic.data.bean.ISMSState;
import hik.common.isms.vmslogic.data.bean.RecordParam;
import hik.common.isms.vmslogic.data.bean.RecordQueryCondition;

public interface PlaybackWindowContract {

    interface PlaybackView {
        void setPresenter(Presenter presenter);

        boolean isActive();

        SurfaceTexture getSurfaceTexture();
    }

    interface Presenter {
        void setCaptureInfoCallback(CaptureInfoCallback callback);

        String getPlayInfo(int key);

        LiveData<ISMSState> getStateData();

        LiveData<RecordQueryCondition> getQueryConditionData();

        LiveData<RecordParam> getRecordParamData();

        int getPlayerStatus();

        int getPlayType();

        int getPlaybackSpeed();

        boolean isControlSupported(String controlType);

        void setPlayCondition(CameraPlayCondition condition);

        /** Plays today's recordings of the camera from its first record location. */
        void startPlayback(String indexCode);

        /** Plays the camera's recordings at recLocations between begin and end, from seekMs. */
        void startPlayback(String indexCode, String recLocations, long begin, long end, long seekMs);

        /** Plays the loaded camera's recordings at recordPos between begin and end. */
        void startPlayback(String recordPos, Long begin, Long end, @Nullable Long seekPos);

        void replay();

        boolean seekTo(long time);

        void stop();

        void release();

        HiMediaFile capture(Context context);

        boolean startLocalRecord(Context context);

        void stopLocalRecord();

        boolean pause();

        void resume();

        boolean enableSound(boolean enable);

        /** Epoch milliseconds of the playback position, -1 when unknown. */
        long getSystemTime();
    }
}
