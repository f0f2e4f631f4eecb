/*
 * Plays one local video file through a LocalFilePlayer and relays the user's controls from the
 * view to it. Playback starts in start() and reports back asynchronously through onStatusChanged,
 * which raises the prepared flag on SUCCESS and clears it on FINISH, FAILED or EXCEPTION.
 * Duration, position, pause, resume, sound, surface and capture calls all return a neutral value
 * until that flag is set. The view must be attached before status arrives, otherwise the player is
 * stopped.
 */
package hik.bussiness.isms.filemanager.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import hik.bussiness.isms.filemanager.R;
import hik.bussiness.isms.filemanager.data.bean.LocalPicture;
import hik.common.hi.core.function.media.entity.HiPictureData;
import hik.common.hi.core.function.media.manager.HiMediaManager;
import hik.common.isms.basic.utils.FlashAnimUtils;
import hik.common.isms.basic.utils.ISMSUtils;
import hik.common.isms.basic.utils.SoundUtils;
import hik.common.isms.player.ISMSPlayerCallback;
import hik.common.isms.player.LocalFilePlayer;
import hik.common.isms.player.bean.JPEGData;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.text.MessageFormat;

public class VideoPlayPresenter implements VideoPlayContract.Presenter, ISMSPlayerCallback.StatusCallback {

    private LocalPicture picture;
    private LocalFilePlayer player;
    /**
     * Set only by a SUCCESS status and cleared by stop() and terminal statuses; it gates every
     * control method except start() and seekTo().
     */
    private boolean prepared = false;
    private VideoPlayContract.View view;

    public VideoPlayPresenter(VideoPlayContract.View view, LocalPicture picture) {
        this.view = view;
        this.picture = picture;
        this.player = new LocalFilePlayer();
        // Registering with the view lets the view call start() once it is attached to a window.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        // With no picture or an empty path, only a message is shown, so prepared stays false and
        // the other controls keep returning early.
        if (picture == null || TextUtils.isEmpty(picture.getVideoPath())) {
            view.showMessage(ISMSUtils.getString(R.string.filemanager_not_exist));
            return;
        }
        // The presenter passes itself as the status callback, so readiness is learned later in
        // onStatusChanged rather than from this call.
        player.startPlayback(this, picture.getVideoPath(), view.getTextureView().getSurfaceTexture());
    }

    @Override
    public void stop() {
        if (!prepared) {
            return;
        }
        // The flag is cleared before stopping so that later control calls return early at once.
        prepared = false;
        player.stopPlayback();
    }

    @Override
    public void seekTo(final double rate) {
        // The seek runs on an io scheduler thread rather than the caller's and is not gated on
        // prepared; rate is a fraction, e.g. 0.25 for a quarter of the way in.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                player.seekToPercent(rate);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    public long getDuration() {
        if (!prepared) {
            // A result of -1 means not ready; the view skips progress updates on -1 and treats any
            // total of zero or less as one second.
            return -1;
        }
        return player.getTotalTime();
    }

    @Override
    public boolean pause() {
        if (!prepared) {
            return false;
        }
        return player.pause();
    }

    @Override
    public boolean resume() {
        if (!prepared) {
            return false;
        }
        return player.resume();
    }

    @Override
    public void setSurface(final SurfaceTexture surface) {
        if (!prepared) {
            return;
        }
        player.setSurfaceTexture(surface);
    }

    @Override
    public void capturePicture(Context context, ImageView flashView) {
        if (!prepared) {
            return;
        }

        // A null capture ends the call with no sound, flash or save.
        JPEGData jpegData = player.capturePicture();

        if (jpegData == null) {
            return;
        }

        HiPictureData data = new HiPictureData(jpegData.mJpegBuffer, jpegData.mJpegSize, jpegData.mOriginalWidth, jpegData.mOriginalHeight);
        SoundUtils.playSound(context, R.raw.isms_paizhao);

        if (flashView != null) {
            FlashAnimUtils.flash(flashView);
        }

        HiMediaManager.getInstance().savePicture(data);
    }

    @Override
    public boolean setSoundEnabled(boolean enabled) {
        // Short-circuit evaluation means enableSound is only reached once playback is prepared.
        return (prepared && player.enableSound(enabled));
    }

    @Override
    public int getCurrentPosition() {
        if (!prepared) {
            return -1;
        }
        return player.getPlayedTime();
    }

    @Override
    public void onStatusChanged(@NonNull ISMSPlayerCallback.Status status, int errorCode) {
        // Status changes after the view is detached are dropped, including the prepared flag
        // update. The player is stopped then, as stop() does nothing before SUCCESS.
        if (!view.isAttached()) {
            player.stopPlayback();
            return;
        }
        switch (status) {
            case SUCCESS:
                // The flag is set before initDuration so that the view's posted getDuration() call
                // sees a prepared player.
                prepared = true;
                view.initDuration();
                break;

            case FINISH:
                prepared = false;
                view.closeView();
                break;

            case FAILED:
            case EXCEPTION:
                prepared = false;
                view.closeView();
                // The error code fills the placeholder in the failure string through
                // MessageFormat.
                view.showMessage(MessageFormat.format(ISMSUtils.getString(R.string.filemanager_play_fail), errorCode));
                break;

            default:
                break;
        }
    }
}
