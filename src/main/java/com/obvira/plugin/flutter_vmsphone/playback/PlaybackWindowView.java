/*
 * Runs one playback video window: it shows a camera's recorded stream on a TextureView and drives
 * a PlaybackWindowContract.Presenter to start, seek, pause, stop, record locally, toggle sound and
 * take snapshots. The presenter reports back through three LiveData observers, which are added in
 * onAttachedToWindow and removed in onDetachedFromWindow. The status observer routes each result
 * to showPlaying, showPlayErrorDetail or showFinished, which swap the overlay views, write an
 * operation log entry and notify listeners. Pause, local recording and audio are tracked in local
 * flags, and stopAuxiliaryFeatures turns them off before every new stream, stop or clear. Surface
 * creation and the visibility hint resume or stop playback for a window that still holds a stream.
 */
package com.obvira.plugin.flutter_vmsphone.playback;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.altelor.GLog;
import com.obvira.plugin.flutter_vmsphone.ErrorNoteFragment;
import com.obvira.plugin.flutter_vmsphone.ErrorTextProvider;
import com.obvira.plugin.flutter_vmsphone.LocalRecordTimer;
import com.obvira.plugin.flutter_vmsphone.R;
import com.obvira.plugin.flutter_vmsphone.event.LicenceLimitEvent;
import com.obvira.plugin.flutter_vmsphone.window.WindowItemView;
import com.videogo.util.DateTimeUtil;

import org.greenrobot.eventbus.EventBus;

import hik.common.hi.core.function.media.entity.HiMediaFile;
import hik.common.isms.basic.utils.FlashAnimUtils;
import hik.common.isms.basic.utils.FragmentUtils;
import hik.common.isms.basic.utils.ISMSUtils;
import hik.common.isms.basic.utils.SoundUtils;
import hik.common.isms.basic.widget.MarqueeTextView;
import hik.common.isms.corewrapper.log.OperationLogUtils;
import hik.common.isms.corewrapper.utils.Preconditions;
import hik.common.isms.corewrapper.utils.TimeUtils;
import hik.common.isms.player.ISMSPlayerCallback;
import hik.common.isms.player.bean.PlaybackSpeed;
import hik.common.isms.player.widget.ISMSTextureView;
import hik.common.isms.vmslogic.data.bean.CameraPlayCondition;
import hik.common.isms.vmslogic.data.bean.ControlType;
import hik.common.isms.vmslogic.data.bean.FetchStreamType;
import hik.common.isms.vmslogic.data.bean.ISMSState;
import hik.common.isms.vmslogic.data.bean.PlayerStatus;
import hik.common.isms.vmslogic.data.bean.RecordParam;
import hik.common.isms.vmslogic.data.bean.RecordQueryCondition;
import hik.common.isms.vmslogic.data.bean.RecordSegment;
import hik.common.isms.vmslogic.data.bean.ResourceBean;
import hik.common.isms.vmslogic.player.CaptureInfoCallback;
import hik.common.isms.vmslogic.player.PlaybackWindowContract;
import hik.common.isms.vmslogic.player.PlaybackWindowPresenter;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 描述：回放窗口
 */

public class PlaybackWindowView extends WindowItemView implements TextureView.SurfaceTextureListener,
        View.OnClickListener, View.OnTouchListener, PlaybackWindowContract.PlaybackView {


    //------------------ variable ------------------
    /**
     * 是否录像
     */
    private boolean isRecording = false;
    /**
     * 是否开启了音频
     */
    private boolean isAudioOn = false;
    /**
     * 是否暂停
     */
    private boolean isPaused = false;

    /**
     * 镜头的indexCode
     */
    private String cameraIndexCode = "";
    /**
     * 镜头的名称
     */
    private String cameraName;
    /**
     * 错误码
     */
    private int errorCode;
    /**
     * Created on the first successful local recording and reused after that; onDetachedFromWindow
     * stops it and sets it back to null.
     */
    private LocalRecordTimer recordTimer;
    /**
     * Kept from playResourceInRange so the record-location retry in showPlayErrorDetail can replay
     * the same time range.
     */
    private String playStartTime;
    private String playEndTime;
    /**
     * 本地录像已录制的秒数
     */
    private int recordSeconds = 0;
    /**
     * 录像位置为空或含多个值时改用固定值0，未查到录像时再以1重试
     */
    private boolean useFallbackRecLocation;

    //------------------listener------------------
    /**
     * 错误降级快捷入口监听
     */
    private ErrorNotesShowListener errorNotesListener;
    /**
     * 查看当前录像信息
     */
    private RecordInfoListener recordInfoListener;

    /**
     * 抓拍回调
     */
    private PlaySuccessCaptureListener captureListener;
    /**
     * Null until the first setSurfaceCallback call; passing null clears and drops the list.
     */
    private List<SurfaceCallback> surfaceCallbacks;
    private PlayerViewClickListener viewClickListener;
    private PlayStatusChangeListener playStatusListener;

    //------------------presenter------------------
    private PlaybackWindowContract.Presenter presenter;

    //------------------widget------------------
    private TextView refreshView;
    private TextView errorHelpView;
    private MarqueeTextView hintText;
    private ProgressBar loadingProgress;
    private ISMSTextureView textureView;
    private View backgroundView;
    private TextView recordFlagView;
    private ImageView flashView;
    /**
     * Set by playResource and playResourceInRange and cleared by clearResource; while it is null,
     * showPlayErrorDetail returns early without showing anything.
     */
    private ResourceBean resourceBean;
    /**
     * Returned by isActive; it becomes true once the views are built and is toggled again by
     * attach and detach.
     */
    private boolean isAttached;

    //------------------constructor-----------------

    public PlaybackWindowView(Context context) {
        // Both constructors share initViews, so the presenter and the child views exist before any
        // XML attribute or caller can use them.
        super(context);
        initViews();
    }

    public PlaybackWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 初始化播放器
     */
    private void initViews() {

        // Starts with no retry armed; only playResourceInRange sets this flag.
        useFallbackRecLocation = false;
        // The new presenter is not stored here; the presenter field is assigned only in
        // setPresenter, and every later presenter call in this class depends on that assignment.
        new PlaybackWindowPresenter(this);

        // Inflates the window content into this view itself, so every findViewById below searches
        // that inflated layout.
        inflate(getContext(), R.layout.vmsphone_layout_player_window_content, this);
        textureView = findViewById(R.id.player_play_texture_view);
        backgroundView = findViewById(R.id.player_play_view_background);
        loadingProgress = findViewById(R.id.player_progressbar);
        refreshView = findViewById(R.id.player_refresh_video_image);
        errorHelpView = findViewById(R.id.player_error_help);
        recordFlagView = findViewById(R.id.record_flag_image);
        flashView = findViewById(R.id.player_flash_view);
        hintText = findViewById(R.id.player_hint_text);
        // The touch listener only selects the window on ACTION_DOWN and returns false, so the
        // click listener on the same view still fires.
        refreshView.setOnTouchListener(this);
        refreshView.setOnClickListener(this);
        errorHelpView.setOnTouchListener(this);
        errorHelpView.setOnClickListener(this);
        isAttached = true;
    }


    @Override
    public void onClick(View v) {
        // The refresh button selects this window and replays its stream; the help button selects
        // it and asks the listener to show the error notes, passing true.
        if (v.getId() == R.id.player_refresh_video_image) {
            selectWindow();
            resumePlayback();
        } else if (v.getId() == R.id.player_error_help) {
            selectWindow();
            if (this.errorNotesListener != null) {
                this.errorNotesListener.onErrorNoteAction(true);
            }
        }

    }

    /**
     * 显示播放器错误信息
     */
    public void showErrorNotes() {
        // Fills the list in a fixed order: the error text for the last stored error code, the
        // camera name, then presenter play info 1, 4 and 5.
        ArrayList<String> infos = new ArrayList<>(5);
        infos.add(ErrorTextProvider.getErrorText(false, errorCode));
        infos.add(cameraName);
        infos.add(presenter.getPlayInfo(1));
        infos.add(presenter.getPlayInfo(4));
        infos.add(presenter.getPlayInfo(5));
        ErrorNoteFragment fragment = ErrorNoteFragment.newInstance(infos, "error_fragment_playback");
        // An action tapped inside the notes page reaches the same listener, but with false, which
        // separates it from the help button path.
        fragment.setOnActionClickListener(new ErrorNoteFragment.ErrorNoteClickListener() {
            @Override
            public void onActionClick(View view) {
                if (PlaybackWindowView.this.errorNotesListener != null) {
                    PlaybackWindowView.this.errorNotesListener.onErrorNoteAction(false);
                }
            }
        });
        // The notes page is added over android.R.id.content under the tag
        // "error_fragment_playback"; the activity of this view must be a FragmentActivity or the
        // cast throws.
        FragmentUtils.addFragment(((FragmentActivity) ISMSUtils.getActivity(this)).getSupportFragmentManager(), fragment, android.R.id.content, "error_fragment_playback", R.animator.isms_isecure_fragment_slide_right_enter,
                R.animator.isms_isecure_fragment_slide_right_exit);
    }

    @Override
    public void setPresenter(PlaybackWindowContract.Presenter presenter) {
        // Must run before the view is attached, because onAttachedToWindow uses the presenter
        // without a null check.
        Preconditions.checkNotNull(presenter, "");
        this.presenter = presenter;
        // 设置抓拍图片回调
        this.presenter.setCaptureInfoCallback(new CaptureInfoCallback() {
            @Override
            public void onCaptureInfo(HashMap<String, String> info) {
                // Capture info is passed on only when a listener is registered and the map is
                // non-null and non-empty.
                if (captureListener != null && info != null && !info.isEmpty()) {
                    captureListener.onCapture(info);
                }
            }
        });

    }

    @Override
    public boolean isActive() {
        return this.isAttached;
    }

    // ------------------- 播放器回调 --------------------
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Chooses the background colour from ScreenUtils.isPortrait rather than from newConfig.
        if (ScreenUtils.isPortrait()) {
            backgroundView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.vmsphone_skin_portrait_video_window_bg));
        } else {
            backgroundView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.vmsphone_skin_land_video_window_bg));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The surface listener and all three observers are registered here and removed in
        // onDetachedFromWindow; observeForever observers are not removed automatically, so that
        // removal must stay paired with this code.
        textureView.setSurfaceTextureListener(this);
        this.isAttached = true;
        presenter.getStateData().observeForever(this.statusObserver);
        presenter.getQueryConditionData().observeForever(this.queryObserver);
        presenter.getRecordParamData().observeForever(this.recordParamObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A window still holding a stream is stopped and its presenter released; an IDLE window
        // skips both steps.
        if (presenter.getPlayerStatus() != PlayerStatus.IDLE) {
            stopPlayback();
            clearResource();
        }

        // The timer is stopped and dropped here; a later successful recording creates a new one.
        if (recordTimer != null) {
            recordTimer.stop();
            recordTimer = null;
        }

        textureView.setSurfaceTextureListener(null);
        presenter.getStateData().removeObserver(this.statusObserver);
        presenter.getQueryConditionData().removeObserver(this.queryObserver);
        presenter.getRecordParamData().removeObserver(this.recordParamObserver);
        this.isAttached = false;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return textureView.getSurfaceTexture();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Restarts only a window that is visible and still has a stream, so a recreated surface
        // picks up playback where the surface was lost.
        if (getUserVisibleHint() && presenter.getPlayerStatus() != PlayerStatus.IDLE) {
            resumePlayback();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Only PLAYING or LOADING streams are stopped; SurfaceCallbacks are notified in every
        // case.
        if (presenter.getPlayerStatus() == PlayerStatus.PLAYING || presenter.getPlayerStatus() == PlayerStatus.LOADING) {
            stopPlayback();
        }
        notifySurfaceCallbacks();
        // Returning true tells TextureView that the SurfaceTexture may be released, since nothing
        // renders into it after this.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Hides the refresh button, help button and hint, and lets the screen turn off until frames
     * arrive.
     */
    public void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        backgroundView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);
        errorHelpView.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        textureView.setKeepScreenOn(false);
        if (playStatusListener != null) {
            playStatusListener.onStatusChanged(PlayerStatus.LOADING);
        }
    }

    public void showPlaying() {
        loadingProgress.setVisibility(View.GONE);
        backgroundView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        errorHelpView.setVisibility(View.GONE);
        // Keeps the screen on only while frames are playing; the loading, failed and finished
        // states all clear this again.
        textureView.setKeepScreenOn(true);
        if (playStatusListener != null) {
            playStatusListener.onStatusChanged(PlayerStatus.PLAYING);
        }
        // Logs a successful start of playback.
        reportPlayState(true, true);
    }

    public void showPlayError(int errorCode) {
        showPlayErrorDetail(errorCode, 0);
    }

    public void showPlayErrorDetail(int errorCode, int detailCode) {
        // A window cleared by clearResource ignores late failure reports.
        if (resourceBean == null) {
            GLog.e("PlaybackWindowView", "PlaybackWindowView was idled,can't showPlayFailed again!");
            return;
        }
        // The retry runs once: the location becomes "1", playResourceInRange sees a non-empty
        // location without "_" and clears the flag. Trace: location "" becomes "0" with the flag
        // set, ERROR_NO_RECORD replays with "1", and a second ERROR_NO_RECORD reaches the error
        // display below.
        if (useFallbackRecLocation && resourceBean.getRecLocations().equals(String.valueOf(0)) && (errorCode == ErrorTextProvider.ERROR_NO_RECORD || errorCode == ErrorTextProvider.ERROR_NO_RECORD_FILE)) {
            // 未查到录像时改用录像位置1重试
            resourceBean.setRecLocations(String.valueOf(1));
            playResourceInRange(resourceBean, playStartTime, playEndTime);
            return;
        }

        // Stored for getErrorCode and for the text that showErrorNotes shows.
        this.errorCode = errorCode;

        loadingProgress.setVisibility(View.GONE);
        backgroundView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.VISIBLE);
        refreshView.setText(R.string.vmsphone_search_refresh);
        // Stream-server playback with non-empty play info 4 shows a fixed connection-failure text
        // and the help button; every other case shows the code-specific text with no help button.
        if (presenter.getPlayType() == FetchStreamType.STREAM_SERVER
                && !TextUtils.isEmpty(presenter.getPlayInfo(4))) {
            // 显示"连接设备失败"
            errorHelpView.setVisibility(View.VISIBLE);
            hintText.setText(R.string.vmsphone_device_connect_fail);
        } else {
            errorHelpView.setVisibility(View.GONE);
            hintText.setText(getErrorMessage(errorCode, detailCode));
            // For this error code the refresh button is hidden again, so no replay is offered.
            if (errorCode == 63963155) {
                refreshView.setVisibility(View.GONE);
            }
        }
        hintText.setVisibility(View.VISIBLE);
        textureView.setKeepScreenOn(false);
        // Logs the start attempt as failed, then stops pause, recording and audio, which cannot go
        // on without a stream.
        reportPlayState(true, false);
        stopAuxiliaryFeatures();
        // This detail code also posts a LicenceLimitEvent on the default EventBus.
        if (detailCode == 467459) {
            EventBus.getDefault().post(new LicenceLimitEvent(4102, true));
        }
        notifySurfaceCallbacks();
        if (playStatusListener != null) {
            playStatusListener.onStatusChanged(PlayerStatus.FAILED);
        }
    }

    /**
     * 根据不同错误码，显示不同的错误信息
     */
    private String getErrorMessage(int errorCode, int detailCode) {

        // For ERROR_NO_RECORD the first argument is true only when the resource decode tag equals
        // "ezviz_net", and a null bean gives a tag that does not match; for other codes it is true
        // only for EZVIZ_DIRECT playback.
        return (errorCode == ErrorTextProvider.ERROR_NO_RECORD ? ErrorTextProvider.getErrorText(TextUtils.equals((this.resourceBean == null ? "hikvision" : this.resourceBean.getDecodeTag()), "ezviz_net") , errorCode, detailCode) : ErrorTextProvider.getErrorText(presenter.getPlayType() == FetchStreamType.EZVIZ_DIRECT , errorCode, detailCode));

    }

    public void showFinished() {
        loadingProgress.setVisibility(View.GONE);
        backgroundView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.VISIBLE);
        // The refresh button becomes a play-again button; resumePlayback runs through the same
        // onClick branch.
        refreshView.setText(R.string.vmsphone_playback_play_again);
        errorHelpView.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        // The hint text is set but stays hidden; a toast shows the same message instead.
        hintText.setText(getContext().getString(R.string.vmsphone_playback_is_finished));
        ToastUtils.showShort(R.string.vmsphone_playback_is_finished);
        textureView.setKeepScreenOn(false);
        // Logs the end of playback as successful.
        reportPlayState(false, true);
        stopAuxiliaryFeatures();
        notifySurfaceCallbacks();
    }
    // ------------------- cmd方法列表 -----------------

    public RecordParam getRecordInfo() {
        return this.presenter.getRecordParamData().getValue();
    }

    public RecordQueryCondition getRecordQueryCondition() {
        return this.presenter.getQueryConditionData().getValue();
    }

    public String getPlayCameraName() {
        return this.cameraName;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * 当前窗口是否在录像
     */
    public boolean isRecordingActive() {
        // The three flag getters report true only while the player is PLAYING, so a stale flag in
        // any other state reads as false.
        if (presenter.getPlayerStatus() != PlayerStatus.PLAYING) {
            return false;
        }
        return isRecording;
    }

    /**
     * 当前窗口是否开启声音
     */
    public boolean isAudioActive() {
        if (presenter.getPlayerStatus() != PlayerStatus.PLAYING) {
            return false;
        }
        return isAudioOn;
    }

    /**
     * 当前窗口是否为暂停状态
     */
    public boolean isPausedActive() {
        if (presenter.getPlayerStatus() != PlayerStatus.PLAYING) {
            return false;
        }
        return isPaused;
    }

    /**
     * 获取当前播放窗口配置资源
     */
    public ResourceBean getResourceBean() {
        return this.resourceBean;
    }

    @PlayerStatus
    public int getPlayerStatus() {
        return presenter.getPlayerStatus();
    }

    /**
     * 获取回放倍速
     */
    @PlaybackSpeed
    public int getPlaybackSpeed() {
        return presenter.getPlaybackSpeed();
    }

    /**
     * 判断是否支持操作
     *
     * @param playbackBtn 操作标识
     */
    public boolean isControlSupported(@ControlType String playbackBtn) {
        return presenter.isControlSupported(playbackBtn);
    }

    private CameraPlayCondition getCameraPlayCondition() {
        // Builds a new condition on each call with fixed settings, so every start and replay uses
        // the same options.
        CameraPlayCondition cameraPlayCondition = new CameraPlayCondition(true);
        cameraPlayCondition.deviceDirectlyConnect = false;
        cameraPlayCondition.ezvizDirectPreview = true;
        cameraPlayCondition.ezvizDirectPlayback = true;
        cameraPlayCondition.openHardDecode = false;
        cameraPlayCondition.showSmartDetect = true;
        return cameraPlayCondition;
    }

    /**
     * 开始播放镜头
     *
     * @param resourceBean 资源信息
     */
    public void playResource(ResourceBean resourceBean) {

        if (resourceBean == null) {
            return;
        }

        // Empty record locations become "0" here; the caller's bean is changed in place and is
        // then kept as the current resource.
        if (TextUtils.isEmpty(resourceBean.getRecLocations())) {
            resourceBean.setRecLocations(String.valueOf(0));
        }
        this.resourceBean = resourceBean;
        cameraName = resourceBean.getName();
        cameraIndexCode = resourceBean.getIndexCode();
        // Switches off pause, recording and audio left over from the previous stream before the
        // new one starts.
        stopAuxiliaryFeatures();
        CameraPlayCondition condition = getCameraPlayCondition();

        presenter.setPlayCondition(condition);
        presenter.startPlayback(resourceBean.getIndexCode());
        // The loading overlay is shown right after the request; the status observer replaces it
        // with the playing, failed or finished state later.
        showLoading();
    }

    /**
     * 开始播放指定时间的镜头
     */
    public void playResourceInRange(ResourceBean resourceBean, String startTime, String endTime) {
        if (resourceBean == null) {
            return;
        }
        this.playStartTime = startTime;
        this.playEndTime = endTime;
        // An underscore is handled the same as an empty value: the location becomes "0" and the
        // flag arms the single retry in showPlayErrorDetail; any other location clears it.
        // playResource also fills an empty location with "0" but never sets the flag, so it gets
        // no retry.
        this.useFallbackRecLocation = false;
        if (TextUtils.isEmpty(resourceBean.getRecLocations()) || resourceBean.getRecLocations().contains("_")) {
            this.useFallbackRecLocation = true;
            resourceBean.setRecLocations(String.valueOf(0));
        }

        this.resourceBean = resourceBean;
        cameraName = resourceBean.getName();
        cameraIndexCode = resourceBean.getIndexCode();
        stopAuxiliaryFeatures();
        CameraPlayCondition condition = getCameraPlayCondition();
        presenter.setPlayCondition(condition);
        // startTime must be a decimal millisecond string, because Long.parseLong throws on null,
        // empty or non-numeric text; a value of zero or less means the current time.
        long start = Long.parseLong(startTime);
        if (start <= 0) {
            start = Calendar.getInstance().getTimeInMillis();
        }
        long end;
        if (TextUtils.isEmpty(endTime)) {
            end = TimeUtils.getDayEnd(start);
        } else {
            end = Long.parseLong(endTime);
        }
        // Extends the end by 15 minutes (900000 ms), capped at TimeUtils.getDayEnd(start).
        // Example: an end of 1000000 ms becomes 1900000 unless the day end is smaller, and an
        // empty end stays at the day end because the cap wins.
        end = Math.min(end + 1000 * 60 * 15, TimeUtils.getDayEnd(start));

        // The query starts at the beginning of the day of start, from DateTimeUtil.beginDate, and
        // start itself is passed as the last argument.
        presenter.startPlayback(this.resourceBean.getIndexCode(), resourceBean.getRecLocations(), DateTimeUtil.beginDate(new Date(start)).getTime(), end, start);
        showLoading();
    }

    /**
     * 回放指定时间段
     */
    public void playTimeRange(String indexCode, @NonNull Long beginTime, @NonNull Long endTime, Long seekPos) {
        // Leaves resourceBean, the camera name and the retry flag unchanged, so logs and retries
        // still refer to the last resource set.
        stopAuxiliaryFeatures();
        presenter.startPlayback(indexCode, beginTime, endTime, seekPos);
        showLoading();
    }

    /**
     * 重新恢复播放
     */
    public void resumePlayback() {
        // Without a surface the replay is skipped but loading is still shown;
        // onSurfaceTextureAvailable calls this again once the surface exists.
        if (textureView.getSurfaceTexture() != null) {
            presenter.setPlayCondition(getCameraPlayCondition());
            presenter.replay();
        }
        showLoading();
    }

    public boolean seekTo(long time) {
        return presenter.seekTo(time);
    }


    /**
     * 停止播放回放
     */
    public void stopPlayback() {
        stopAuxiliaryFeatures();
        presenter.stop();
        // Logs the stop as successful.
        reportPlayState(false, true);
    }

    /**
     * 清空窗口
     */
    public void clearResource() {
        // cameraIndexCode is not reset here, only the name and the resource.
        stopAuxiliaryFeatures();
        cameraName = "";
        resourceBean = null;
        presenter.release();
    }

    private void stopAuxiliaryFeatures() {
        // Turns the flags off in this order: resuming a paused stream first, then ending local
        // recording, then turning sound off; each toggle sets its flag to false on this path.
        if (isPaused) {
            togglePause();
        }
        if (isRecording) {
            toggleLocalRecord();
        }
        if (isAudioOn) {
            toggleAudio();
        }
    }

    /**
     * 抓拍
     */
    public HiMediaFile takeSnapshot() {

        // A null result means nothing was captured, so the shutter sound and flash are skipped and
        // null is returned.
        HiMediaFile imageMedia = presenter.capture(getContext());

        if (imageMedia != null) {
            // 相机快门
            SoundUtils.playSound(getContext(), R.raw.isms_paizhao);
            FlashAnimUtils.flash(flashView);
        }
        return imageMedia;
    }

    /**
     * 本地录像
     */
    public void toggleLocalRecord() {
        if (!isRecording) {
            // The flag takes the presenter result, so a failed start leaves the timer, the red
            // flag view and the log untouched.
            isRecording = presenter.startLocalRecord(getContext());
            if (isRecording) {
                recordFlagView.setVisibility(View.VISIBLE);
                recordSeconds = 0;
                if (recordTimer == null) {
                    recordTimer = new LocalRecordTimer(this);
                }
                // Each tick adds one second, shows the time as mm:ss and reschedules itself after
                // 1_000, so the counter advances once per tick until stopLocalRecord stops the
                // timer.
                recordTimer.start(new Runnable() {
                    @Override
                    public void run() {
                        recordSeconds++;
                        recordFlagView.setText(formatRecordTime(recordSeconds));
                        recordTimer.schedule(1_000);
                    }
                });
                OperationLogUtils.getInstance().addOperationLog("log.moduleid.playback.displayName"
                        , "log.objectType.camera.displayName", cameraName, cameraIndexCode
                        , "log.action.startLocalRecord.displayName", "", "", true, "");
            }
        } else {
            stopLocalRecord();
        }
    }

    private String formatRecordTime(int recordSeconds) {
        // Minutes are not wrapped into hours: 125 seconds gives "02:05" and 3725 seconds gives
        // "62:05".
        int minute = recordSeconds / 60;
        int second = recordSeconds % 60;
        DecimalFormat format = new DecimalFormat("00");
        return format.format(minute) + ":" + format.format(second);
    }

    private void stopLocalRecord() {
        // The flag is cleared before the presenter call, so the window counts as not recording
        // even if that call fails.
        isRecording = false;
        presenter.stopLocalRecord();
        recordFlagView.setVisibility(View.GONE);
        recordTimer.stop();
    }


    /**
     * 当前窗口暂停或恢复
     */
    public void togglePause() {

        if (!isPaused) {
            // The flag keeps the presenter result; only a real pause changes the hint and turns
            // off recording and sound.
            isPaused = presenter.pause();
            if (isPaused) {
                hintText.setText(MessageFormat.format("{0} {1}", cameraName, getContext().getString(R.string.vmsphone_playback_pausing)));
                if (isRecording) {
                    toggleLocalRecord();
                }
                if (isAudioOn) {
                    toggleAudio();
                }
            }
        } else {
            // Resuming clears the flag before asking the presenter, whatever that call does, and
            // puts back the plain camera name.
            isPaused = false;
            presenter.resume();
            hintText.setText(cameraName);
        }
    }


    /**
     * 切换当前窗口的声音开关
     */
    public void toggleAudio() {
        if (!isAudioOn) {
            // Turning sound on keeps the presenter result; turning it off clears the flag no
            // matter what.
            isAudioOn = presenter.enableSound(true);
        } else {
            isAudioOn = false;
            presenter.enableSound(false);
        }
    }

    /**
     * 获取当前系统时间
     */
    public long getSystemTime() {
        return presenter.getSystemTime();
    }

    // ------------------- 日志上报 --------------------

    /**
     * 日志上报回放状态
     *
     * @param isStart   是否开始
     * @param isSuccess 是否成功
     */
    private void reportPlayState(boolean isStart, boolean isSuccess) {
        String playInfo = getPlaybackDetailStr();
        RecordQueryCondition condition = getRecordQueryCondition();
        String storageMsgId = "log.actionMessageId.vms_playback_central_storage_detail.message";
        // Record position 1 uses the device-storage log message; any other position, or no query
        // condition, uses the central-storage message.
        if (condition != null && condition.getRecordPos() == 1) {
            storageMsgId = "log.actionMessageId.vms_playback_device_storage_detail.message";
        }
        String action;
        String netInfo = "";
        if (isStart) {
            action = "log.action.startPlayback.displayName";
            // Network info from play info 5 is logged only for start events.
            netInfo = presenter.getPlayInfo(5);
        } else {
            action = "log.action.stopPlayback.displayName";
        }
        OperationLogUtils.getInstance().addOperationLog("log.moduleid.playback.displayName"
                , "log.objectType.camera.displayName", cameraName, cameraIndexCode
                , action, playInfo, storageMsgId, isSuccess, netInfo);
    }

    /**
     * 日志上报，回放信息
     */
    private String getPlaybackDetailStr() {
        RecordParam recordInfo = presenter.getRecordParamData().getValue();
        if (recordInfo == null) {
            return "";
        }
        LinkedList<RecordSegment> segmentList = recordInfo.getSegmentList();
        if (segmentList == null || segmentList.isEmpty()) {
            return "";
        }
        // Gives "first segment begin,last segment end", or an empty string when there is no record
        // data or no segments.
        return segmentList.getFirst().getBeginTime() + "," + segmentList.getLast().getEndTime();
    }

    /**
     * Turns each presenter state into a UI change; a null state is ignored.
     */
    private Observer<ISMSState> statusObserver = new Observer<ISMSState>() {
        @Override
        public void onChanged(@Nullable ISMSState status) {
            this.handleState(status);
        }

        public void handleState(@Nullable ISMSState playState) {
            if (playState == null) {
                return;
            }
            ISMSPlayerCallback.Status status = playState.getStatus();
            switch (status) {
                case FAILED:
                    showPlayErrorDetail(playState.getErrorCode(), playState.getQuestErrorCode());
                    break;
                case EXCEPTION:
                    showPlayError(playState.getErrorCode());
                    break;
                case FINISH:
                    showFinished();
                    break;
                case SUCCESS:
                    // A SUCCESS with extra code 1 only tells the record-info listener via
                    // onRecovered and leaves the overlay as it is; any other SUCCESS shows the
                    // playing state.
                    if (playState.getExtraCode() == 1) {
                        if (recordInfoListener != null) {
                            recordInfoListener.onRecovered();
                        }
                    } else {
                        showPlaying();
                    }
                    break;
                // Statuses other than these four change nothing.
                default:
            }
        }
    };
    /**
     * This observer and the next share onQueryUpdated and pass only their own value, leaving the
     * other argument null, so the listener gets one kind of update per call.
     */
    private Observer<RecordQueryCondition> queryObserver = new Observer<RecordQueryCondition>() {
        @Override
        public void onChanged(@Nullable RecordQueryCondition value) {
            this.handleQuery(value);
        }

        public void handleQuery(@Nullable RecordQueryCondition queryCondition) {
            if (recordInfoListener != null) {
                recordInfoListener.onQueryUpdated(queryCondition, null);
            }
        }
    };
    private Observer<RecordParam> recordParamObserver = new Observer<RecordParam>() {
        @Override
        public void onChanged(@Nullable RecordParam value) {
            this.handleRecordParam(value);
        }

        public void handleRecordParam(@Nullable RecordParam recordData) {
            if (recordInfoListener != null) {
                recordInfoListener.onQueryUpdated(null, recordData);
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A visible window with a stream is resumed; a hidden window is stopped only when it holds
        // a stream that is not already STOPPED, and the listener is then told STOPPED.
        if (getUserVisibleHint()) {//在屏幕可见时播放
            if (presenter.getPlayerStatus() != PlayerStatus.IDLE) {
                GLog.e("PlaybackWindowView", getWindowSerial() + "号窗口的可见状态：" + getUserVisibleHint() + "，回放恢复播放");
                //恢复播放
                resumePlayback();
            }
        } else if (getPlayerStatus() != PlayerStatus.IDLE && presenter.getPlayerStatus() != PlayerStatus.STOPPED) {
            GLog.e("PlaybackWindowView", getWindowSerial() + "号窗口的可见状态：" + getUserVisibleHint() + "，回放停止播放");
            //停止
            stopPlayback();
            if (playStatusListener != null) {
                playStatusListener.onStatusChanged(PlayerStatus.STOPPED);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            selectWindow();
        }
        // Returning false leaves the event unconsumed, so click handling still runs after the
        // window is selected.
        return false;
    }

    public void setOnErrorNotesShowListener(ErrorNotesShowListener errorNotesListener) {
        this.errorNotesListener = errorNotesListener;
    }

    public void setPlayerViewOnClickListener(PlayerViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public void setOnShowQueryRecordInfo(RecordInfoListener listener) {
        this.recordInfoListener = listener;
    }

    public void setSurfaceCallback(SurfaceCallback callback) {
        // Passing null removes all callbacks; a non-null callback is added, and adding the same
        // one twice makes it fire twice.
        if (callback == null && this.surfaceCallbacks != null) {
            this.surfaceCallbacks.clear();
            this.surfaceCallbacks = null;
        } else {
            if (this.surfaceCallbacks == null) {
                this.surfaceCallbacks = new ArrayList<>();
            }

            if (callback != null) {
                this.surfaceCallbacks.add(callback);
            }
        }
    }

    private void notifySurfaceCallbacks() {
        // Runs when the surface is destroyed, when playback fails and when it finishes; null
        // entries are skipped.
        if (this.surfaceCallbacks != null && !this.surfaceCallbacks.isEmpty()) {
            for (SurfaceCallback callback : this.surfaceCallbacks) {
                if (callback == null) {
                    continue;
                }
                callback.onRefresh();
            }
        }
    }

    public void setOnPlayStatusChangeListener(PlayStatusChangeListener listener) {
        playStatusListener = listener;
    }

    public void setOnPlaySuccessCaptureListener(PlaySuccessCaptureListener listener) {
        captureListener = listener;
    }

    /**
     * 播放界面点击监听
     */
    public interface PlayerViewClickListener {

    }

    /**
     * 播放结束、失败或画面销毁时的回调
     */
    public interface SurfaceCallback {
        /**
         * Called when the surface is destroyed, playback fails or playback finishes.
         */
        void onRefresh();
    }

    /**
     * 窗口状态监听
     */
    public interface PlayStatusChangeListener {
        /**
         * 状态的更改
         */
        void onStatusChanged(@PlayerStatus int status);
    }

    /**
     * 抓拍回调
     */
    public interface PlaySuccessCaptureListener {
        /**
         * 抓拍
         * @param information 抓拍信息
         */
        void onCapture(HashMap<String, String> information);
    }

    /**
     * 录像信息回调
     */
    public interface RecordInfoListener {
        /**
         * 查询条件或录像信息更新
         * @param condition 查询条件
         * @param info 录像信息
         */
        void onQueryUpdated(@Nullable RecordQueryCondition condition, @Nullable RecordParam info);

        /**
         * Called when a SUCCESS state arrives with extra code 1, in place of showing the playing
         * state.
         */
        void onRecovered();
    }

    /**
     * 错误说明显示监听
     */
    public interface ErrorNotesShowListener {
        /**
         * @param showDirectly 是否由错误帮助按钮触发
         */
        void onErrorNoteAction(boolean showDirectly);
    }


}
