/*
 * Hosts a texture surface for live camera preview, drives a presenter through starting,
 * restarting, stopping and resetting playback, and shows loading, success and failure overlays to
 * match the presenter's state. initView builds a PreviewWindowPresenter around this view, but the
 * presenter field is only assigned through setPresenter, and nearly every method relies on it
 * being set. The state LiveData is observed only between onAttachedToWindow and
 * onDetachedFromWindow, and the observer sends SUCCESS, FAILED and EXCEPTION to the matching show
 * methods. Local recording, sound and the quality flag are shared toggles that disableFeatures
 * turns off before each start, stop, reset, stream switch or failure. Operation log entries record
 * preview start and stop, stream switches, captures and recording.
 */
package com.obvira.plugin.flutter_vmsphone.preview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.ScreenUtils;
import com.altelor.GLog;
import com.obvira.plugin.flutter_vmsphone.ErrorNoteFragment;
import com.obvira.plugin.flutter_vmsphone.ErrorTextProvider;
import com.obvira.plugin.flutter_vmsphone.LocalRecordTimer;
import com.obvira.plugin.flutter_vmsphone.R;
import com.obvira.plugin.flutter_vmsphone.event.LicenceLimitEvent;
import com.obvira.plugin.flutter_vmsphone.window.WindowItemView;

import org.greenrobot.eventbus.EventBus;

import hik.common.hi.core.function.media.entity.HiMediaFile;
import hik.common.isms.basic.utils.FlashAnimUtils;
import hik.common.isms.basic.utils.FragmentUtils;
import hik.common.isms.basic.utils.ISMSUtils;
import hik.common.isms.basic.utils.SoundUtils;
import hik.common.isms.basic.widget.MarqueeTextView;
import hik.common.isms.corewrapper.log.OperationLogUtils;
import hik.common.isms.corewrapper.utils.Preconditions;
import hik.common.isms.player.bean.PlaceType;
import hik.common.isms.player.bean.StreamType;
import hik.common.isms.player.widget.ISMSTextureView;
import hik.common.isms.vmslogic.data.bean.CameraPlayCondition;
import hik.common.isms.vmslogic.data.bean.ControlType;
import hik.common.isms.vmslogic.data.bean.FetchStreamType;
import hik.common.isms.vmslogic.data.bean.ISMSState;
import hik.common.isms.vmslogic.data.bean.PlayerStatus;
import hik.common.isms.vmslogic.data.bean.ResourceBean;
import hik.common.isms.vmslogic.player.PlaySuccessCallback;
import hik.common.isms.vmslogic.player.PreviewWindowContract;
import hik.common.isms.vmslogic.player.PreviewWindowPresenter;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 实况预览窗口
 * 重要方法：
 * 切换视频流：{@link #switchStream(StreamType)}
 * 本地录像：{@link #toggleLocalRecord()}
 * 声音开关：{@link #toggleSound()}
 * 本地截图：{@link #capturePicture()}
 * 预览重启：{@link #restartPlay()}
 * ，{@link #resetPlayer()}
 * ，{@link #stopPlay()}
 * 状态变化回调：实现{@link PlayStatusListener}接口，见{@link #setOnPlayStatusChangeListener(PlayStatusListener)}
 * 截图回调：实现{@link com.obvira.plugin.flutter_vmsphone.preview.PreviewWindowView.PlaySuccessCaptureListener}接口，见{@link #setOnPlaySuccessCaptureListener(PlaySuccessCaptureListener)}
 * 错误信息展示回调：实现{@link com.obvira.plugin.flutter_vmsphone.preview.PreviewWindowView.ErrorNotesShowListener}接口，见{@link #setOnErrorNotesShowListener(ErrorNotesShowListener)}
 */
public class PreviewWindowView extends WindowItemView implements TextureView.SurfaceTextureListener,
        View.OnClickListener, View.OnTouchListener, PreviewWindowContract.WindowView {

    /**
     * Set true by initView and onAttachedToWindow and false by onDetachedFromWindow; isPlayReady
     * returns it, so a freshly constructed view reports ready before it reaches a window.
     */
    private boolean attached;
    /**
     * True only after the presenter accepted a local recording start; disableFeatures uses it to
     * decide whether toggleLocalRecord must run to stop the recording.
     */
    private boolean localRecording = false;
    /**
     * Holds the presenter's answer when the sound is turned on; disableFeatures reads it to switch
     * the sound off before play changes.
     */
    private boolean soundOn = false;

    // 播放View绑定
    private ISMSTextureView textureView;
    /**
     * 播放底部
     */
    private View backgroundView;
    /**
     * loading
     */
    private ProgressBar progressBar;
    /**
     * 刷新view
     */
    private TextView refreshView;
    /**
     * 帮助提示
     */
    private TextView errorHelpView;
    /**
     * 播放失败信息展示
     */
    private MarqueeTextView hintText;
    /**
     * 本地录像提示标识
     */
    private TextView recordFlagView;

    /**
     * 闪光view
     */
    private ImageView flashView;
    /**
     * 视频功能msg展示
     */
    private TextView stateHintView;

    /**
     * Assigned only in setPresenter; attach, surface, visibility and play calls all dereference
     * it.
     */
    private PreviewWindowContract.Presenter presenter;

    /**
     * Only a flag: setting it changes no view, and disableFeatures clears it alongside recording
     * and sound.
     */
    private boolean qualityVisible = false;
    /**
     * Created on the first non-null setSurfaceCallback and dropped by setSurfaceCallback(null);
     * each non-null entry gets onRelease when the surface is destroyed, when play fails and when a
     * playing window is hidden.
     */
    @Nullable
    private List<SurfaceCallback> surfaceCallbacks;
    // 预览状态变化回调
    @Nullable
    private PlayStatusListener playStatusListener;
    // 截图状态变化回调
    @Nullable
    private PlaySuccessCaptureListener playSuccessCaptureListener;

    /**
     * The camera being previewed: set by startPreview and cleared by resetPlayer; null makes
     * showPlayFailed return early, and setUserVisibleHint uses a non-null bean to start play
     * again.
     */
    private ResourceBean resourceBean;
    /**
     * Stored and returned for callers through the traffic accessors; nothing else in this class
     * reads or changes it.
     */
    private long lastTrafficBytes = 0L;

    /**
     * Created on the first successful recording start and reused for later recordings;
     * onDetachedFromWindow stops it and sets it to null.
     */
    @Nullable
    private LocalRecordTimer localRecordTimer;
    /**
     * 错误信息展示回调
     */
    private ErrorNotesShowListener errorNotesShowListener;

    /**
     * Both constructors finish by calling initView, so the content layout, child views and
     * listeners exist as soon as the view is built.
     */
    public PreviewWindowView(Context context) {
        super(context);
        initView();
    }

    public PreviewWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 初始化窗口view并创建Presenter
     */
    private void initView() {
        // Builds the presenter around this view; the presenter field is filled later, only through
        // setPresenter.
        new PreviewWindowPresenter(this);
        inflate(getContext(), R.layout.vmsphone_layout_player_window_content, this);
        setBackground(null);
        textureView = findViewById(R.id.player_play_texture_view);
        backgroundView = findViewById(R.id.player_play_view_background);
        progressBar = findViewById(R.id.player_progressbar);
        refreshView = findViewById(R.id.player_refresh_video_image);
        errorHelpView = findViewById(R.id.player_error_help);
        hintText = findViewById(R.id.player_hint_text);
        recordFlagView = findViewById(R.id.record_flag_image);
        flashView = findViewById(R.id.player_flash_view);
        stateHintView = findViewById(R.id.isms_video_stream_state_hint_view);
        // Touch listeners select this window on ACTION_DOWN and return false, so the click
        // listeners still receive the tap and run the action.
        refreshView.setOnTouchListener(this);
        refreshView.setOnClickListener(this);
        errorHelpView.setOnTouchListener(this);
        errorHelpView.setOnClickListener(this);
        // 绑定播放view
        textureView.setOnFECPTZActionListener(new ISMSTextureView.OnFECPTZActionListener() {
            @Override
            public void onPTZMove(float start, float end) {
                presenter.handlePTZMove(start, end, textureView.getWidth(), textureView.getHeight());
                GLog.v("PreviewWindowView", "宽度=" + textureView.getWidth() + ",高度=" + textureView.getHeight());
            }

            @Override
            public void onPTZZoom(boolean zoomDirection, float x, float y, float speed, float controlType) {
                presenter.handlePTZZoom(zoomDirection, x, y, speed, controlType);
            }
        });
        // Marks the window ready straight away, before onAttachedToWindow sets it again.
        attached = true;
    }

    @Override
    public void onClick(View v) {
        // The refresh control selects this window and restarts play; the help control selects it
        // and asks the listener to open the error notes with true.
        if (v.getId() == R.id.player_refresh_video_image) {
            selectWindow();
            restartPlay();
        } else if (v.getId() == R.id.player_error_help) {
            selectWindow();
            if (errorNotesShowListener != null) {
                errorNotesShowListener.onErrorNotesAction(true);
            }
        }
    }

    /**
     * Last code passed to showPlayFailed; showErrorNote turns it into text.
     */
    private int errorCode;

    /**
     * 错误信息展示
     */
    public void showErrorNote() {
        // Five strings in fixed order: the error text for errorCode, the camera name, then the
        // presenter's play info for keys 1, 4 and 5; ErrorNoteFragment receives them as an ordered
        // list.
        ArrayList<String> infos = new ArrayList<>(5);
        infos.add(ErrorTextProvider.getErrorText(false, errorCode));
        infos.add(cameraName);
        infos.add(presenter.getPlayInfo(1));
        infos.add(presenter.getPlayInfo(4));
        infos.add(presenter.getPlayInfo(5));
        ErrorNoteFragment fragment = ErrorNoteFragment.newInstance(infos, "error_fragment_preview");
        // The fragment's action button tells the listener to close the notes by passing false.
        fragment.setOnActionClickListener(new ErrorNoteFragment.ErrorNoteClickListener() {
            @Override
            public void onActionClick(View view) {
                if (errorNotesShowListener != null) {
                    errorNotesShowListener.onErrorNotesAction(false);
                }
            }
        });
        // Adds the fragment over the activity content root under a fixed tag with slide
        // animations; the cast needs the hosting activity to be a FragmentActivity.
        FragmentUtils.addFragment(
                ((FragmentActivity) ISMSUtils.getActivity(this)).getSupportFragmentManager(),
                fragment, android.R.id.content, "error_fragment_preview",
                R.animator.isms_isecure_fragment_slide_right_enter,
                R.animator.isms_isecure_fragment_slide_right_exit);
    }

    @Override
    public void setPresenter(PreviewWindowContract.Presenter presenter) {
        // Rejects a null presenter before storing it and hooking up its success callback.
        Preconditions.checkNotNull(presenter, "");
        this.presenter = presenter;
        // Success info goes to the capture listener only when a listener is set and the map is
        // non-null and non-empty.
        this.presenter.setPlaySuccessCallback(new PlaySuccessCallback() {
            @Override
            public void onPlaySuccess(HashMap<String, String> info) {
                if (playSuccessCaptureListener != null && info != null && !info.isEmpty()) {
                    playSuccessCaptureListener.onCaptured(info);
                }
            }
        });
    }

    /**
     * 初始化或关联窗口后为true，解绑后为false
     */
    @Override
    public boolean isPlayReady() {
        return attached;
    }

    /**
     * 预览播放View与播放窗口关联
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The surface listener and the observeForever state observer are registered only while
        // attached; onDetachedFromWindow removes both, so the observer does not outlive the
        // window.
        textureView.setSurfaceTextureListener(this);
        attached = true;
        presenter.getStateLiveData().observeForever(stateObserver);
    }

    /**
     * 预览播放View与播放窗口解绑
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A non-idle player is stopped and then reset; the reset clears resourceBean, so a later
        // visibility change finds no bean to start from.
        if (presenter.getPlayerStatus() != PlayerStatus.IDLE) {
            stopPlay();
            resetPlayer();
        }
        // Stops the recording tick timer so it does not keep updating a detached view.
        if (localRecordTimer != null) {
            localRecordTimer.stop();
            localRecordTimer = null;
        }
        textureView.setSurfaceTextureListener(null);
        presenter.getStateLiveData().removeObserver(stateObserver);
        attached = false;
    }

    /**
     * 横竖屏切换
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Picks the background colour from the current screen orientation reported by ScreenUtils
        // rather than from newConfig.
        if (ScreenUtils.isPortrait()) {
            backgroundView.setBackgroundColor(ContextCompat.getColor(getContext(),
                    R.color.vmsphone_skin_portrait_video_window_bg));
        } else {
            backgroundView.setBackgroundColor(ContextCompat.getColor(getContext(),
                    R.color.vmsphone_skin_land_video_window_bg));
        }
    }

    /**
     * 刷新区域和error区域的Touch事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Selects this window on the first touch of the refresh or help area; returning false
        // leaves the event for the click listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            selectWindow();
        }
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // View可见且Player非空闲时，重新启动播放
        if (getUserVisibleHint() && presenter.getPlayerStatus() != PlayerStatus.IDLE) {
            restartPlay();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Stops play only while playing or loading, then gives every non-null callback onRelease;
        // returning true lets the TextureView release the SurfaceTexture itself.
        if (presenter.getPlayerStatus() == PlayerStatus.PLAYING
                || presenter.getPlayerStatus() == PlayerStatus.LOADING) {
            stopPlay();
        }
        if (surfaceCallbacks != null && !surfaceCallbacks.isEmpty()) {
            for (SurfaceCallback callback : surfaceCallbacks) {
                if (callback == null) {
                    continue;
                }
                callback.onRelease();
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Gives the presenter the texture's surface; it is null until the surface is available, which
     * restartPlay checks.
     */
    @Override
    public SurfaceTexture getSurfaceTexture() {
        return textureView.getSurfaceTexture();
    }

    /**
     * 展示loading
     */
    public void showLoading() {
        // Loading state: background and spinner shown, refresh, help and error text hidden, and
        // the listener told LOADING.
        backgroundView.setVisibility(VISIBLE);
        refreshView.setVisibility(GONE);
        errorHelpView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        hintText.setVisibility(GONE);
        // 加载时不需屏幕常亮
        textureView.setKeepScreenOn(false);
        if (playStatusListener != null) {
            playStatusListener.onStatusChanged(PlayerStatus.LOADING);
        }
    }

    /**
     * cameraName and indexCode fill the operation log entries and the error note; both are set by
     * startPreview, while resetPlayer clears only cameraName.
     */
    private String cameraName = "";
    private String indexCode = "";

    public String getPlayCameraName() {
        return cameraName;
    }

    /**
     * 展示播放成功
     */
    public void showPlaySuccess() {
        // Hides every overlay, shows the stream result hint if the hint view is already visible,
        // keeps the screen on, reports PLAYING and logs a successful preview start.
        progressBar.setVisibility(GONE);
        backgroundView.setVisibility(GONE);
        refreshView.setVisibility(GONE);
        errorHelpView.setVisibility(GONE);
        hintText.setVisibility(GONE);
        showQualityHint(true);
        textureView.setKeepScreenOn(true);
        if (playStatusListener != null) {
            playStatusListener.onStatusChanged(PlayerStatus.PLAYING);
        }
        logPreviewAction(true, true);
    }

    /**
     * Exception states carry no quest code, so 0 is passed on.
     */
    public void showPlayError(int errorCode) {
        showPlayFailed(errorCode, 0);
    }

    public void showPlayFailed(int errorCode, int questErrorCode) {
        // A null bean means resetPlayer already ran, so a late failure state leaves the idle
        // window untouched.
        if (resourceBean == null) {
            GLog.e("PreviewWindowView", "PreviewWindowView was idled,can't showPlayFailed again!");
            return;
        }
        this.errorCode = errorCode;
        progressBar.setVisibility(GONE);
        backgroundView.setVisibility(VISIBLE);
        refreshView.setVisibility(VISIBLE);
        // For stream-server fetching with non-empty play info 4, shows a generic connection
        // failure plus the help link; otherwise the error text is chosen by whether the fetch type
        // is EZVIZ_DIRECT.
        if (presenter.getFetchStreamType() == FetchStreamType.STREAM_SERVER
                && !TextUtils.isEmpty(presenter.getPlayInfo(4))
        ) {
            errorHelpView.setVisibility(VISIBLE);
            hintText.setText(R.string.vmsphone_device_connect_fail);
        } else {
            errorHelpView.setVisibility(GONE);
            hintText.setText(ErrorTextProvider.getErrorText(
                    presenter.getFetchStreamType() == FetchStreamType.EZVIZ_DIRECT, errorCode, questErrorCode));
        }
        hintText.setVisibility(VISIBLE);
        textureView.setKeepScreenOn(false);
        logPreviewAction(true, false);
        hideQualityHint();
        // Failure turns off recording, the sound and the quality flag, the same as
        // stopping.
        disableFeatures();
        // Only this quest error code posts a LicenceLimitEvent on the default EventBus.
        if (questErrorCode == 467459) {
            EventBus.getDefault().post(
                    new LicenceLimitEvent(4102, true));
        }
        // Callbacks are released before the listener hears FAILED.
        if (surfaceCallbacks != null && !surfaceCallbacks.isEmpty()) {
            for (SurfaceCallback callback : surfaceCallbacks) {
                if (callback == null) {
                    continue;
                }
                callback.onRelease();
            }
        }
        if (playStatusListener != null) {
            playStatusListener.onStatusChanged(PlayerStatus.FAILED);
        }
    }

    public boolean isLocalRecording() {
        return localRecording;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public boolean isQualityVisible() {
        return qualityVisible;
    }

    /**
     * Stores the flag only; showQualityHint and hideQualityHint work from the hint view's
     * visibility, not from this flag.
     */
    public void setQualityVisible(boolean qualityVisible) {
        this.qualityVisible = qualityVisible;
    }

    public ResourceBean getResourceBean() {
        return resourceBean;
    }

    /**
     * Status comes straight from the presenter; this view keeps no copy of its own.
     */
    @PlayerStatus
    public int getPlayerStatus() {
        return presenter.getPlayerStatus();
    }

    public StreamType getStreamType() {
        return presenter.getStreamType();
    }

    /**
     * 是否可云台控制
     */
    public boolean isControlEnabled(@ControlType String controlType) {
        return presenter.isControlEnabled(controlType);
    }

    /**
     * 取流方式
     */
    @FetchStreamType
    public int getFetchStreamType() {
        return presenter.getFetchStreamType();
    }

    /**
     * 鱼眼处理模式
     */
    @PlaceType
    public int getFishEyeType() {
        return presenter.getFishEyeType();
    }

    /**
     * The presenter's running byte count; callers can store a reading through setLastTotalTraffic
     * and work out a difference later.
     */
    public long getTotalTraffic() {
        return presenter.getTotalTraffic();
    }

    /**
     * 暂存的上次流量
     */
    public long getLastTotalTraffic() {
        return lastTrafficBytes;
    }

    /**
     * 暂存上次流量
     */
    public void setLastTotalTraffic(long value) {
        lastTrafficBytes = value;
    }

    /**
     * Defaults to a stop action with an empty detail; a start takes play info 5 as its detail. The
     * message id depends on isDirectPreview, and isSuccess is passed through unchanged, so a
     * failed start is logged as a start with success false.
     */
    private void logPreviewAction(boolean isStart, boolean isSuccess) {
        String action =
                "log.action.stopPreview.displayName";
        String resultDetail =
                "";
        String messageId = isDirectPreview() ?
                "log.actionMessageId.vms_preview_direct_preview_detail.message"
                :
                "log.actionMessageId.vms_preview_media_preview_detail.message";
        if (isStart) {
            action =
                    "log.action.startPreview.displayName";
            resultDetail = presenter.getPlayInfo(5);
        }
        OperationLogUtils.getInstance().addOperationLog(
                "log.moduleid.preview.displayName",
                "log.objectType.camera.displayName",
                cameraName, indexCode, action,
                "", messageId, isSuccess, resultDetail);
    }

    /**
     * Direct only when the key in play info 3 matches and the fetch type matches it: the first key
     * pairs with EZVIZ_DIRECT and the second with DEVICE_DIRECT; an unknown or empty key gives
     * false.
     */
    private boolean isDirectPreview() {
        String key = presenter.getPlayInfo(3);
        if (TextUtils.equals("ezviz_net", key)) {
            return presenter.getFetchStreamType() == FetchStreamType.EZVIZ_DIRECT;
        } else if (TextUtils.equals("hikvision", key)) {
            return presenter.getFetchStreamType() == FetchStreamType.DEVICE_DIRECT;
        } else {
            return false;
        }
    }

    private CameraPlayCondition getCameraPlayCondition() {
        // Every play uses the same fixed flags; only the stream type varies with streamValue.
        CameraPlayCondition condition = new CameraPlayCondition(true);
        condition.deviceDirectlyConnect = false;
        condition.ezvizDirectPreview = true;
        condition.ezvizDirectPlayback = true;
        condition.openHardDecode = false;
        condition.showSmartDetect = true;
        // streamValue of -1 after resetPlayer is treated as 1; a value matching neither constant's
        // stream number leaves the condition's default stream type.
        int streamType = (streamValue == -1) ? 1
                : streamValue;
        if (streamType == StreamType.MAIN_STREAM_HIGH.stream) {
            condition.streamType = StreamType.MAIN_STREAM_HIGH;
        } else if (streamType == StreamType.SUB_STREAM_STANDARD.stream) {
            condition.streamType = StreamType.SUB_STREAM_STANDARD;
        }
        return condition;
    }

    /**
     * 启动预览播放
     *
     * @param resourceBean 资源bean信息
     */
    public void startPreview(ResourceBean resourceBean) {
        // The bean must be non-null, since its name and index code are read before play starts.
        this.resourceBean = resourceBean;
        cameraName = resourceBean.getName();
        indexCode = resourceBean.getIndexCode();
        startPlay(resourceBean);
    }

    /**
     * 启动播放
     *
     * @param resourceBean 资源bean信息
     */
    private void startPlay(ResourceBean resourceBean) {
        // Shows loading first, switches features off, then hands the presenter the play condition
        // before startPlay so the chosen stream type applies to this play.
        showLoading();
        disableFeatures();
        CameraPlayCondition playCondition = getCameraPlayCondition();
        presenter.setPlayCondition(playCondition);
        presenter.startPlay(resourceBean);
    }

    /**
     * 停止播放
     */
    @Keep
    public void stopPlay() {
        // Features are switched off before the presenter stops, so recording and sound end while
        // the stream is still open; the stop is always logged as successful.
        disableFeatures();
        presenter.stopPlay();
        logPreviewAction(false, true);
    }

    /**
     * 重新启动播放
     */
    public void restartPlay() {
        // Loading is shown even without a surface; the restart itself then comes from
        // onSurfaceTextureAvailable once the surface exists, if the window is visible and not
        // idle.
        showLoading();
        if (textureView.getSurfaceTexture() != null) {
            presenter.setPlayCondition(getCameraPlayCondition());
            presenter.restartPlay();
        }
    }

    /**
     * 重置Player
     */
    public void resetPlayer() {
        // Setting streamValue to -1 makes the next play condition fall back to stream value 1.
        disableFeatures();
        cameraName = "";
        resourceBean = null;
        presenter.resetPlayer();
        streamValue = -1;
    }

    /**
     * Each feature is switched off through its own toggle, so stopping a recording also writes its
     * stop log entry and stops the timer.
     */
    private void disableFeatures() {
        if (localRecording) {
            toggleLocalRecord();
        }
        if (soundOn) {
            toggleSound();
        }
        if (qualityVisible) {
            setQualityVisible(false);
        }
    }

    /**
     * Stream number of the last switch; starts at 1, is written from the io thread in switchStream
     * and is set to -1 by resetPlayer.
     */
    int streamValue = 1;

    /**
     * 切换码流（有loading）
     */
    public void switchStream(final StreamType streamType) {
        // The loading overlay is skipped only for stream-server fetching while already playing, so
        // the old video stays visible during that switch.
        if (presenter.getFetchStreamType() != FetchStreamType.STREAM_SERVER
                || getPlayerStatus() != PlayerStatus.PLAYING) {
            showLoading();
        }
        disableFeatures();
        // Slides the hint in only if it is hidden; showQualityHint(false) then shows the switching
        // text and cancels any pending hide.
        if (stateHintView.getVisibility() != VISIBLE) {
            stateHintView.setVisibility(VISIBLE);
            stateHintView.startAnimation(AnimationUtils.makeInAnimation(getContext(), true));
        }
        showQualityHint(false);
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> singleEmitter) throws Exception {
                // The switch runs on an io thread after a one-second pause, and streamValue
                // changes only once the presenter call returns; the log entry below is written at
                // once with success true.
                Thread.sleep(1000);
                presenter.switchStream(streamType);
                streamValue = streamType.stream;
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        String messageBodyDetail = streamType
                == StreamType.MAIN_STREAM_HIGH ?
                "log.actionMessageId.vms_preview_switch_to_main_stream_detail.message"
                :
                "log.actionMessageId.vms_preview_switch_to_sub_stream_detail.message";
        OperationLogUtils.getInstance().addOperationLog(
                "log.moduleid.preview.displayName",
                "log.objectType.camera.displayName",
                cameraName,
                indexCode,
                "log.action.switchStream.displayName",
                "",
                messageBodyDetail,
                true,
                "");
    }

    /**
     * Does nothing while the hint is hidden. With true it shows the result text and hides it 3000
     * ms later; with false it shows the switching text and schedules no hide.
     */
    private void showQualityHint(boolean visible) {
        if (stateHintView.getVisibility() != VISIBLE) {
            return;
        }
        removeCallbacks(hideHintRunnable);
        if (visible) {
            postDelayed(hideHintRunnable, 3000);
            String streamName = ErrorTextProvider.getStreamName(presenter.getStreamType());
            String text = MessageFormat
                    .format(getResources().getString(R.string.vmsphone_quality_switch_result_describe),
                            streamName);
            // Splits the text at the first occurrence of the stream name: for text "Now HD" and
            // name "HD", startIndex 4 and length 2 give "Now " + the highlighted "HD" + "".
            int startIndex = text.indexOf(streamName);
            int srcLength = streamName.length();
            // toHexString of an opaque ARGB colour gives eight digits, and substring(2, 8) drops
            // the alpha pair: 0xFF3366CC becomes "ff3366cc" and then "#3366cc".
            String brandColor =
                    "#" + Integer.toHexString(stateHintView.getResources().getColor(R.color.hui_brand))
                            .substring(2, 8);
            // 码流名称以品牌色高亮显示
            Spanned result = Html.fromHtml(
                    text.substring(0, startIndex) + "<font color=" + brandColor + ">" + text
                            .substring(startIndex, startIndex + srcLength) + "</font>" + text
                            .substring(startIndex + srcLength));
            stateHintView.setText(result);
        } else {
            stateHintView.setText(R.string.vmsphone_quality_switch_describe);
        }
    }

    /**
     * Posted by showQualityHint(true) and cancelled by every hint update, so only the latest
     * result text starts the 3000 ms hide.
     */
    private final Runnable hideHintRunnable = new Runnable() {
        @Override
        public void run() {
            hideQualityHint();
        }
    };

    /**
     * Cancels a pending hide, then slides the hint out only if it is showing, so repeated calls do
     * not restart the animation.
     */
    private void hideQualityHint() {
        removeCallbacks(hideHintRunnable);
        if (stateHintView.getVisibility() == VISIBLE) {
            stateHintView.setVisibility(GONE);
            stateHintView.startAnimation(AnimationUtils.makeOutAnimation(getContext(), false));
        }
    }

    /**
     * 视频截图
     */
    public HiMediaFile capturePicture() {
        // A null file means the capture did not happen: no sound, flash or log entry, and null is
        // returned to the caller.
        HiMediaFile imageMedia = presenter.capturePicture(getContext());
        if (imageMedia != null) {
            SoundUtils.playSound(getContext(), R.raw.isms_paizhao);
            FlashAnimUtils.flash(flashView);
            OperationLogUtils.getInstance().addOperationLog(
                    "log.moduleid.preview.displayName", "log.objectType.camera.displayName",
                    cameraName, indexCode,
                    "log.action.localCapturePicture.displayName",
                    "", "", true, "");
        }
        return imageMedia;
    }

    /**
     * 录像、停止录像切换
     */
    public void toggleLocalRecord() {
        // Recording state follows the presenter's result; on success the flag label appears, the
        // seconds count starts at 0 and the timer reuses any existing instance.
        if (!localRecording) {
            localRecording = presenter.startLocalRecord(getContext());
            if (localRecording) {
                recordFlagView.setVisibility(VISIBLE);
                recordSeconds = 0;
                if (localRecordTimer == null) {
                    localRecordTimer = new LocalRecordTimer(this);
                }
                // Each tick adds a second, shows it as mm:ss and schedules the next tick 1000 ms
                // later, so the count runs until the timer is stopped.
                localRecordTimer.start(new Runnable() {
                    @Override
                    public void run() {
                        recordSeconds++;
                        recordFlagView.setText(formatTime(recordSeconds));
                        localRecordTimer.schedule(1000);
                    }
                });
            }
        } else {
            stopLocalRecord();
        }
        // The logged action follows localRecording after the toggle, not the action that was asked
        // for.
        String logActionName = localRecording ?
                "log.action.startLocalRecord.displayName" :
                "log.action.stopLocalRecord.displayName";
        OperationLogUtils.getInstance().addOperationLog(
                "log.moduleid.preview.displayName", "log.objectType.camera.displayName",
                cameraName, indexCode,
                logActionName, "", "", true, "");
    }

    private int recordSeconds = 0;

    /**
     * Zero-pads minutes and seconds to two digits each: 125 gives "02:05", 59 gives "00:59", and
     * 6000 gives "100:00", since minutes are not capped.
     */
    private String formatTime(int seconds) {
        int minute = seconds / 60;
        int second = seconds % 60;
        String minuteTime = minute < 10 ? "0" + minute :
                String.valueOf(minute);
        String secondTime = second < 10 ? "0" + second :
                String.valueOf(second);
        return minuteTime + ":" + secondTime;
    }

    private void stopLocalRecord() {
        // The flag is cleared before the presenter call, so disableFeatures will not toggle again
        // if the stop fails.
        localRecording = false;
        presenter.stopLocalRecord();
        recordFlagView.setVisibility(GONE);
        localRecordTimer.stop();
    }

    /**
     * 声音开关
     */
    public void toggleSound() {
        // Turning the sound on keeps whatever the presenter reports. Turning it off clears the
        // local flag without checking the result.
        if (!soundOn) {
            soundOn = presenter.setQualitySwitch(true);
        } else {
            soundOn = false;
            presenter.setQualitySwitch(false);
        }
    }

    /**
     * 调整清晰度提示的底部边距
     */
    public void setQualitySwitchDescribeViewMarginBottom(int margin) {
        // A hidden hint gets the margin at once; a visible one moves to it over 400 ms from its
        // current margin.
        boolean isAnim = stateHintView.getVisibility() == VISIBLE;
        if (!isAnim) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) stateHintView
                    .getLayoutParams();
            lp.bottomMargin = margin;
            stateHintView.setLayoutParams(lp);
        } else {
            BottomMarginAnimation animation = new BottomMarginAnimation(stateHintView, margin);
            animation.setDuration(400);
            stateHintView.startAnimation(animation);
        }
    }

    /**
     * margin变化Animation
     */
    private class BottomMarginAnimation extends Animation {

        /**
         * The start margin is read in initialize, when the animation begins, not in the
         * constructor, so it starts from whatever margin is in effect at that moment.
         */
        private final View view;
        private int startMargin;
        private final int endMargin;

        BottomMarginAnimation(View view, int endMargin) {
            this.view = view;
            this.endMargin = endMargin;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // Linear move between the two margins: from 20 to 100 at interpolatedTime 0.5 gives 20
            // + (int) 40 = 60; the cast drops any fraction.
            lp.bottomMargin = startMargin + (int) ((endMargin - startMargin) * interpolatedTime);
            view.setLayoutParams(lp);
        }

        @Override
        public boolean willChangeBounds() {
            // True because the layout params change, which moves the view's bounds on each frame.
            return true;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            startMargin = lp.bottomMargin;
            super.initialize(width, height, parentWidth, parentHeight);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Shown: a non-idle player restarts, while an idle one with a stored bean starts again.
        // Hidden: play stops only if the player is neither idle nor already stopped, then the
        // listener gets STOPPED and callbacks are released.
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            if (presenter.getPlayerStatus() != PlayerStatus.IDLE) {
                GLog.e("PreviewWindowView",
                        getWindowSerial() + "号窗口的可见状态：" + getUserVisibleHint() + "，预览恢复播放");
                //如果播放器未休眠，直接启动
                restartPlay();
            } else if (resourceBean != null) {
                //没有播放，如果有bean信息直接启动
                startPlay(resourceBean);
            }
        } else {
            if (getPlayerStatus() != PlayerStatus.IDLE
                    && presenter.getPlayerStatus() != PlayerStatus.STOPPED) {
                GLog.e("PreviewWindowView",
                        getWindowSerial() + "号窗口的可见状态：" + getUserVisibleHint() + "，预览停止播放");
                //不可见时停止播放
                stopPlay();
                if (playStatusListener != null) {
                    playStatusListener.onStatusChanged(PlayerStatus.STOPPED);
                }
                if (surfaceCallbacks != null && !surfaceCallbacks.isEmpty()) {
                    for (SurfaceCallback callback : surfaceCallbacks) {
                        if (callback == null) {
                            continue;
                        }
                        callback.onRelease();
                    }
                }
            }
        }
    }

    /**
     * 预览状态观察者
     */
    private Observer<ISMSState> stateObserver = new Observer<ISMSState>() {
        @Override
        public void onChanged(@Nullable ISMSState s) {
            onStateChanged(s);
        }

        private void onStateChanged(@Nullable ISMSState state) {
            if (state == null) {
                return;
            }
            switch (state.getStatus()) {
                case SUCCESS:
                    showPlaySuccess();
                    break;
                case FAILED:
                    showPlayFailed(state.getErrorCode(), state.getQuestErrorCode());
                    break;
                case EXCEPTION:
                    showPlayError(state.getErrorCode());
                    break;
                default:
                    break;
            }
        }
    };

    public void setOnPlayStatusChangeListener(@Nullable PlayStatusListener listener) {
        this.playStatusListener = listener;
    }

    public void setOnPlaySuccessCaptureListener(@Nullable PlaySuccessCaptureListener listener) {
        this.playSuccessCaptureListener = listener;
    }

    public void setOnErrorNotesShowListener(@Nullable ErrorNotesShowListener listener) {
        this.errorNotesShowListener = listener;
    }

    public ErrorNotesShowListener getErrorNotesShowListener() {
        return this.errorNotesShowListener;
    }

    /**
     * A null argument clears and drops the list when one exists; when none exists it creates an
     * empty list. A non-null callback is appended with no duplicate check, so one added twice gets
     * onRelease twice.
     */
    public void setSurfaceCallback(SurfaceCallback surfaceCallback) {
        if (surfaceCallback == null && surfaceCallbacks != null) {
            surfaceCallbacks.clear();
            surfaceCallbacks = null;
        } else {
            if (surfaceCallbacks == null) {
                surfaceCallbacks = new ArrayList<>();
            }
            if (surfaceCallback != null) {
                surfaceCallbacks.add(surfaceCallback);
            }
        }
    }

    /**
     * Called on surface destruction, on play failure and when a playing window is hidden.
     */
    public interface SurfaceCallback {

        /**
         * Surface释放或播放中断时callback。
         */
        void onRelease();
    }

    /**
     * This view sends LOADING, PLAYING, FAILED and STOPPED through this listener.
     */
    public interface PlayStatusListener {
        /**
         * 播放状态发生变化时回调
         *
         * @param status {@link PlayerStatus}
         */
        void onStatusChanged(@PlayerStatus int status);
    }

    /**
     * Receives the presenter's success info only when the map is non-empty.
     */
    public interface PlaySuccessCaptureListener {
        /**
         * 播放成功回调
         *
         * @param info 信息
         */
        void onCaptured(HashMap<String, String> info);
    }

    /**
     * Gets true from the help control and false from the error note fragment's action button.
     */
    public interface ErrorNotesShowListener {
        /**
         * 错误信息展示回调
         *
         * @param isOpen 是否打开错误信息
         */
        void onErrorNotesAction(boolean isOpen);
    }
}
