/*
 * Overlay for a live video preview that shows a title bar and a portrait or landscape control bar
 * over the selected PreviewWindowView, hides them after 10 seconds without clicks, and routes
 * button clicks to sound, capture, local recording, stream quality switching, orientation changes
 * and opening playback. setCurrentItemView must supply the window before the view is attached,
 * because attaching calls showControls, which reads the window's player status.
 * setWindowGroupHelper must supply the adapter before the traffic timer runs. updateControlState
 * re-derives the action buttons' enabled, selected and text state from the window's status, stream
 * type, sound and recording flags, and hides the overlay for idle or stopped windows. A repeating
 * traffic task sums per-tick byte growth across playing windows into one speed and a running
 * total, shown in three text views.
 */
package com.obvira.plugin.flutter_vmsphone.preview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.obvira.plugin.flutter_vmsphone.ErrorTextProvider;
import com.obvira.plugin.flutter_vmsphone.LocalRecordTimer;
import com.obvira.plugin.flutter_vmsphone.R;
import com.obvira.plugin.flutter_vmsphone.event.FragmentVisibleEvent;
import com.obvira.plugin.flutter_vmsphone.playback.SinglePlaybackFragment;
import com.obvira.plugin.flutter_vmsphone.window.WindowGroup;
import com.obvira.plugin.flutter_vmsphone.window.WindowGroupAdapter;
import com.obvira.plugin.flutter_vmsphone.window.WindowItemView;

import hik.common.hi.core.function.datastatistics.HiDataStatistics;
import hik.common.isms.basic.utils.AnimUtils;
import hik.common.isms.basic.utils.ISMSUtils;
import hik.common.isms.player.bean.StreamType;
import hik.common.isms.player.util.TrafficFormatter;
import hik.common.isms.vmslogic.data.bean.ControlType;
import hik.common.isms.vmslogic.data.bean.PlayerStatus;
import hik.hui.dialog.HuiDialog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

import java.text.MessageFormat;
import java.util.List;

public class PreviewAutoHideControlView extends RelativeLayout implements View.OnClickListener, PreviewWindowView.SurfaceCallback {

    /**
     * 1 shows the single-window speed text in the title and uses the larger bottom margins in
     * updateQualityDescribeMargin; any other value shows the two multi-mode speed texts instead.
     */
    private int                      displayMode   = 1;
    private ImageView                landDeleteImage;
    private ImageButton              landBackButton;
    private View                     autoHideTitle;
    private TextView                 cameraNameText;
    private TextView                 networkSpeedText;
    private View                     portraitControlView;
    private View                     portraitVoiceView;
    private Button                   portraitSwapStreamButton;
    private View                     qualityControlLayout;
    private View                     qualityHighLayout;
    private View                     qualityStandardLayout;
    private View                     qualityFluentLayout;
    private TextView                 multiModeSpeedText;
    private View                     landControlView;
    private View                     landVoiceView;
    private View                     landCaptureView;
    private View                     landRecordView;
    private View                     landPlaybackView;
    private Button                   landSwapStreamButton;
    private TextView                 landMultiModeSpeedText;
    private ImageButton backButton;
    /**
     * Quality options in the order high, standard, fluent; the selection loops clear all of them
     * before selecting one, so at most one stays selected.
     */
    private View[]                   qualityViews;
    private PreviewWindowView        previewWindow;
    /**
     * Set by showControls and showControlsWhenPlaying, cleared by hideControls; while false,
     * onClick ignores every button except the landscape back button.
     */
    private boolean                  controlsShown;
    private VisibilityChangeListener visibilityChangeListener;
    private OnActionBtnClickListener actionButtonListener;
    /**
     * Running byte total across all windows, starting at 0; it grows only by positive per-tick
     * differences.
     */
    private long                     totalTraffic;
    /**
     * Drives trafficRunnable; created in initViews with this view, started by startTrafficTimer
     * and stopped on detach.
     */
    private LocalRecordTimer         trafficTimer;
    private OnStopPlayListener       stopPlayListener;
    private WindowGroupAdapter       windowItemAdapter;

    /**
     * Posted with 10000 ms after controls appear or after an accepted click; showControls and
     * onClick remove the pending copy before posting, so each restarts the countdown instead of
     * adding a second one.
     */
    private final Runnable autoHideRunnable = new Runnable() {

        @Override
        public void run() {
            hideControls();
        }

    };

    /**
     * One traffic tick: for each PLAYING window the growth of its total traffic since the last
     * tick is summed, and its last total is advanced so the next tick counts only new bytes.
     * Example: window A at 5000 with last 3000 and window B at 2000 with last 2000 give traffic
     * 7000, lastTraffic 5000 and diff 2000; totalTraffic grows by 2000 and 2000 is shown as the
     * speed.
     */
    private final Runnable trafficRunnable = new Runnable() {

        @Override
        public void run() {
            long traffic = 0;
            long lastTraffic = 0;
            // Requires setWindowGroupHelper to have run; every item is cast to PreviewWindowView,
            // so the group must hold only preview windows.
            List<WindowItemView> list = windowItemAdapter.getWindowItemViews();

            for(WindowItemView itemView : list){
                PreviewWindowView previewWindowView = (PreviewWindowView) itemView;
                if(previewWindowView.getPlayerStatus() == PlayerStatus.PLAYING) {
                    traffic += previewWindowView.getTotalTraffic();
                    lastTraffic += previewWindowView.getLastTotalTraffic();
                    previewWindowView.setLastTotalTraffic(previewWindowView.getTotalTraffic());
                }
            }

            long trafficDiff = traffic - lastTraffic;

            // 获取本秒内的流量统计，更新总流量
            if (trafficDiff > 0) {
                totalTraffic += trafficDiff;
            }

            // The same pattern, filled with speed then total, goes to the title text and both
            // multi-mode texts; setMultiNetworkSpeedViewShow and showControlsWhenPlaying decide
            // which of them is visible.
            String trafficPattern = getResources().getString(R.string.vmsphone_traffic_pattern);
            networkSpeedText.setText(MessageFormat.format(trafficPattern, TrafficFormatter.formatSpeed(trafficDiff), TrafficFormatter.formatTotal(totalTraffic)));
            multiModeSpeedText.setText(MessageFormat.format(trafficPattern, TrafficFormatter.formatSpeed(trafficDiff), TrafficFormatter.formatTotal(totalTraffic)));
            landMultiModeSpeedText.setText(MessageFormat.format(trafficPattern, TrafficFormatter.formatSpeed(trafficDiff), TrafficFormatter.formatTotal(totalTraffic)));
            // Each run requests the next one with 1000, so the loop continues while the timer
            // runs; onDetachedFromWindow stops it.
            trafficTimer.schedule(1000);
        }
    };

    /**
     * SurfaceCallback hook registered in setCurrentItemView; turns off sound and local recording
     * on the current window and disables the action buttons.
     */
    @Override
    public void onRelease() {
        disableControls();
    }

    public void setOnStopPlayListener(PreviewAutoHideControlView.OnStopPlayListener onStopPlayListener) {
        this.stopPlayListener = onStopPlayListener;
    }

    /**
     * 设置预览窗口多窗口模式下网络流量的显示
     *
     * @param isShow true show 多窗口流量显示，false show 单窗口流量显示
     */
    public void setMultiNetworkSpeedViewShow(boolean isShow) {
        if (isShow) {
            multiModeSpeedText.setVisibility(VISIBLE);
            landMultiModeSpeedText.setVisibility(VISIBLE);
            networkSpeedText.setVisibility(GONE);
        } else {
            multiModeSpeedText.setVisibility(GONE);
            landMultiModeSpeedText.setVisibility(GONE);
            networkSpeedText.setVisibility(VISIBLE);
        }
    }

    /**
     * 开始流量统计
     */
    public void startTrafficTimer() {
        // Guarded by isStopped so a call while the timer is already running does not start it
        // again.
        if (trafficTimer.isStopped()) {
            trafficTimer.start(trafficRunnable);
        }
    }

    /**
     * 更新码流切换描述的底部边距
     */
    public void updateQualityDescribeMargin() {
        // 44dp or 52dp lifts the quality description above the visible control bar. The choice
        // between them follows ScreenUtils.isPortrait(). Otherwise 4dp is used.
        if (displayMode == 1 && isControlsVisible()) {
            if (ScreenUtils.isPortrait()) {
                previewWindow.setQualitySwitchDescribeViewMarginBottom((int) getResources().getDimension(R.dimen.isms_size_44dp));
            } else {
                previewWindow.setQualitySwitchDescribeViewMarginBottom((int) getResources().getDimension(R.dimen.isms_size_52dp));
            }
        } else {
            previewWindow.setQualitySwitchDescribeViewMarginBottom((int) getResources().getDimension(R.dimen.isms_size_4dp));
        }
    }

    public void setOnActionBtnClickListener(OnActionBtnClickListener listener) {
        this.actionButtonListener = listener;
    }

    public void setVisibilityChangeListener(VisibilityChangeListener visibilityChangeListener) {
        this.visibilityChangeListener = visibilityChangeListener;
    }

    /**
     * Switches the overlay to another window: registers this view as its surface callback, shows
     * its camera name and recomputes margin and button state.
     */
    public void setCurrentItemView(WindowItemView currentPreviewWindow) {
        this.previewWindow = (PreviewWindowView) currentPreviewWindow;
        previewWindow.setSurfaceCallback(this);
        cameraNameText.setText(previewWindow.getPlayCameraName());
        updateQualityDescribeMargin();
        updateControlState();
    }

    /**
     * Shows the title bar and the bar for the current orientation, with a title height of 24dp in
     * portrait and 36dp in landscape, then refreshes button state and restarts the 10 s countdown.
     * Unlike showControlsWhenPlaying it leaves the quality layout and speed texts alone and does
     * not notify visibilityChangeListener.
     */
    private void showControls() {
        removeCallbacks(autoHideRunnable);
        autoHideTitle.setVisibility(VISIBLE);
        ViewGroup.LayoutParams layoutParams = autoHideTitle.getLayoutParams();

        if (ScreenUtils.isPortrait()) {
            layoutParams.height = SizeUtils.dp2px(24f);
            portraitControlView.setVisibility(VISIBLE);
            landControlView.setVisibility(GONE);
            // Both back buttons are hidden in portrait; switchToPortrait would do nothing there
            // anyway, since it requires landscape.
            landBackButton.setVisibility(GONE);
            backButton.setVisibility(GONE);
            controlsShown = true;
        } else {
            layoutParams.height = SizeUtils.dp2px(36f);
            portraitControlView.setVisibility(GONE);
            landControlView.setVisibility(VISIBLE);

            // landBackButton is left as it is in landscape; updateControlState below shows or
            // hides it depending on player status.
            backButton.setVisibility(VISIBLE);
            controlsShown = true;
        }

        autoHideTitle.setLayoutParams(layoutParams);
        // For an idle or stopped window this calls hideControls, so the controls shown above are
        // hidden again at once; the countdown posted next then only reaches the early return in
        // hideControls.
        updateControlState();
        postDelayed(autoHideRunnable, 10000);
    }

    /**
     * Keeps the window group's adapter, used by the traffic task and by toggleVoice to iterate
     * over all windows.
     */
    public void setWindowGroupHelper(@NonNull WindowGroup windowGroup) {
        windowItemAdapter = windowGroup.getWindowGroupAdapter();
    }

    public PreviewAutoHideControlView(Context context) {
        super(context);
        initViews();
    }

    public PreviewAutoHideControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PreviewAutoHideControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Re-runs showControls on each configuration change so the title height and the visible
        // bar follow the orientation reported by ScreenUtils.
        showControls();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Shows the controls as soon as the view is attached, which requires setCurrentItemView to
        // have been called first.
        showControls();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the pending auto-hide and stops the traffic loop so neither runs against a
        // detached view.
        removeCallbacks(autoHideRunnable);
        trafficTimer.stop();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Handled before the controlsShown check so it works while the overlay is hidden, which is
        // when updateControlState leaves this button visible for stopped windows in landscape.
        if (viewId == R.id.land_back_image_button) {
            switchToPortrait();
            return;
        }
        if (!controlsShown) {
            return;
        }
        if (viewId == R.id.quality_high_layout) {
            switchQuality(qualityHighLayout, StreamType.MAIN_STREAM_HIGH);
        } else if (viewId == R.id.quality_standard_layout) {
            switchQuality(qualityStandardLayout, StreamType.SUB_STREAM_STANDARD);
        } else if (viewId == R.id.quality_fluent_layout) {
            switchQuality(qualityFluentLayout, StreamType.SUB_STREAM_LOW);
        } else if (viewId == R.id.isms_video_preview_voice_view || viewId == R.id.isms_video_land_preview_voice_view) {
            toggleVoice();
        } else if (viewId == R.id.isms_video_preview_swap_stream_view || viewId == R.id.isms_video_land_preview_swap_stream_view) {
            toggleQualityMenu();
        } else if (viewId == R.id.isms_video_preview_landscape_view) {
            switchToLandscape();
        } else if (viewId == R.id.isms_video_preview_portrait_view || viewId == R.id.back_image_button) {
            switchToPortrait();
        } else if (viewId == R.id.isms_video_land_preview_capture_view) {
            capturePicture();
        } else if (viewId == R.id.isms_video_land_preview_record_view) {
            toggleRecord();
        } else if (viewId == R.id.isms_video_land_preview_playback_view) {
            openPlayback();
        }
        // Any click that passed the controlsShown check restarts the 10 s countdown, including one
        // whose action already hid the controls.
        removeCallbacks(autoHideRunnable);
        postDelayed(autoHideRunnable, 10000);

    }

    /**
     * Clears controlsShown even when nothing is visible and returns early in that case; otherwise
     * closes the quality menu, hides the quality layout, speed texts, title and the bar of the
     * current orientation with exit animations, notifies the listener with false and cancels the
     * countdown.
     */
    public void hideControls() {
        controlsShown = false;
        if (!isControlsVisible()) {
            return;
        }
        hideQualityMenu();
        qualityControlLayout.setVisibility(GONE);
        previewWindow.setQualityVisible(false);
        multiModeSpeedText.setVisibility(GONE);
        landMultiModeSpeedText.setVisibility(GONE);
        autoHideTitle.setVisibility(GONE);
        autoHideTitle.setAnimation(AnimUtils.topOutAnimation());

        if (ScreenUtils.isPortrait()) {
            portraitControlView.setVisibility(GONE);
            portraitControlView.setAnimation(createSlideOutAnimation());
        } else {
            landControlView.setVisibility(GONE);
            landControlView.setAnimation(createSlideOutAnimation());
        }

        if (visibilityChangeListener != null) {
            visibilityChangeListener.onVisibilityChanged(false);
        }
        removeCallbacks(autoHideRunnable);
    }

    /**
     * Slides a view down by its own full height over 2000 ms with easing out; used for the bottom
     * bars when hiding.
     */
    private TranslateAnimation createSlideOutAnimation() {
        TranslateAnimation slideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
        );
        slideOutAnimation.setInterpolator(new DecelerateInterpolator());
        slideOutAnimation.setDuration(2000);
        return slideOutAnimation;
    }

    /**
     * Shows the full overlay for a playing window. controlsShown is set before the checks, so
     * clicks pass the onClick gate even when this returns for IDLE or STOPPED windows; the return
     * when the title is already visible keeps repeated calls from replaying animations or posting
     * a second countdown.
     */
    public void showControlsWhenPlaying() {
        controlsShown = true;
        if (previewWindow.getPlayerStatus() == PlayerStatus.IDLE || previewWindow.getPlayerStatus() == PlayerStatus.STOPPED) {
            return;
        }

        if (isControlsVisible()) return;
        updateControlState();
        cameraNameText.setText(previewWindow.getPlayCameraName());
        qualityControlLayout.setVisibility(VISIBLE);
        // displayMode 1 shows the title speed text; other modes show both multi-mode texts, as
        // setMultiNetworkSpeedViewShow(true) does.
        if (displayMode != 1) {
            multiModeSpeedText.setVisibility(VISIBLE);
            landMultiModeSpeedText.setVisibility(VISIBLE);
            networkSpeedText.setVisibility(GONE);
        } else {
            multiModeSpeedText.setVisibility(GONE);
            landMultiModeSpeedText.setVisibility(GONE);
            networkSpeedText.setVisibility(VISIBLE);
        }
        if (ScreenUtils.isPortrait()) {
            portraitControlView.setVisibility(VISIBLE);
            landControlView.setVisibility(GONE);
            portraitControlView.setAnimation(AnimUtils.bottomInAnimation());
        } else {
            portraitControlView.setVisibility(GONE);
            landControlView.setVisibility(VISIBLE);
            landControlView.setAnimation(AnimUtils.bottomInAnimation());
        }
        autoHideTitle.setVisibility(VISIBLE);
        autoHideTitle.setAnimation(AnimUtils.topInAnimation());

        if (visibilityChangeListener != null) {
            visibilityChangeListener.onVisibilityChanged(true);
        }

        postDelayed(autoHideRunnable, 10000);
    }

    /**
     * Title bar visibility stands for the whole overlay; hideControls and showControlsWhenPlaying
     * use it to skip work already done.
     */
    public boolean isControlsVisible() {
        return autoHideTitle.getVisibility() == VISIBLE;
    }

    private void initViews() {
        // Inflates the layout into this view, wires the buttons to onClick and starts with both
        // bars GONE; the title and quality layout keep the visibility given by the layout.
        LayoutInflater.from(getContext()).inflate(R.layout.vmsphone_layout_preview_auto_hide_control_content, this);

        landDeleteImage = findViewById(R.id.land_delete_image);
        landBackButton = findViewById(R.id.land_back_image_button);
        landBackButton.setOnClickListener(this);
        autoHideTitle = findViewById(R.id.isms_video_player_auto_hide_title);

        qualityControlLayout = findViewById(R.id.isms_video_player_quality_control_layout);
        portraitControlView = findViewById(R.id.isms_video_player_preview_hide_control_view);
        portraitControlView.setVisibility(GONE);
        landControlView = findViewById(R.id.isms_video_land_preview_hide_control_view);
        landControlView.setVisibility(GONE);

        initTitleViews();
        initPortraitViews();
        initLandscapeViews();
        initQualityViews();
        // Created last, with this view passed in, and started only later by startTrafficTimer.
        trafficTimer = new LocalRecordTimer(this);
    }

    private void initTitleViews() {
        // Title children are looked up under autoHideTitle, so initViews must find the title
        // before calling this.
        backButton = autoHideTitle.findViewById(R.id.back_image_button);
        backButton.setOnClickListener(this);
        cameraNameText = autoHideTitle.findViewById(R.id.isms_video_preview_camera_name);
        networkSpeedText = autoHideTitle.findViewById(R.id.isms_video_preview_network_speed);
    }

    private void initPortraitViews() {
        View stopButton = portraitControlView.findViewById(R.id.isms_video_preview_stop_view);
        portraitVoiceView = portraitControlView.findViewById(R.id.isms_video_preview_voice_view);
        portraitSwapStreamButton = portraitControlView.findViewById(R.id.isms_video_preview_swap_stream_view);
        // This speed text sits inside the portrait bar, so it can only be seen while that bar is
        // shown.
        multiModeSpeedText = portraitControlView.findViewById(R.id.isms_video_preview_multi_mode_network_speed);
        View landscapeButton = portraitControlView.findViewById(R.id.isms_video_preview_landscape_view);

        stopButton.setOnClickListener(this);
        portraitVoiceView.setOnClickListener(this);
        portraitSwapStreamButton.setOnClickListener(this);
        landscapeButton.setOnClickListener(this);
    }

    private void initLandscapeViews() {
        View stopButton = landControlView.findViewById(R.id.isms_video_land_preview_stop_view);
        landVoiceView = landControlView.findViewById(R.id.isms_video_land_preview_voice_view);
        landCaptureView = landControlView.findViewById(R.id.isms_video_land_preview_capture_view);
        landRecordView = landControlView.findViewById(R.id.isms_video_land_preview_record_view);
        landPlaybackView = landControlView.findViewById(R.id.isms_video_land_preview_playback_view);
        landSwapStreamButton = landControlView.findViewById(R.id.isms_video_land_preview_swap_stream_view);
        // This speed text sits inside the landscape bar, so it can only be seen while that bar is
        // shown.
        landMultiModeSpeedText = landControlView.findViewById(R.id.isms_video_preview_land_multi_mode_network_speed);
        View portraitButton = landControlView.findViewById(R.id.isms_video_preview_portrait_view);

        stopButton.setOnClickListener(this);
        landVoiceView.setOnClickListener(this);
        landCaptureView.setOnClickListener(this);
        landRecordView.setOnClickListener(this);
        landPlaybackView.setOnClickListener(this);
        landSwapStreamButton.setOnClickListener(this);
        portraitButton.setOnClickListener(this);
    }

    private void initQualityViews() {
        // The options are looked up under qualityControlLayout, which initViews must find before
        // calling this.
        qualityHighLayout = qualityControlLayout.findViewById(R.id.quality_high_layout);
        qualityStandardLayout = qualityControlLayout.findViewById(R.id.quality_standard_layout);
        qualityFluentLayout = qualityControlLayout.findViewById(R.id.quality_fluent_layout);
        qualityHighLayout.setOnClickListener(this);
        qualityStandardLayout.setOnClickListener(this);
        qualityFluentLayout.setOnClickListener(this);
        qualityViews = new View[]{qualityHighLayout, qualityStandardLayout, qualityFluentLayout};
    }

    public void disableControls() {
        // Turns sound off and stops local recording on the current window before disabling the
        // capture, voice, record and playback buttons and clearing the quality button highlight.
        if (previewWindow.isSoundOn()) {
            previewWindow.toggleSound();
        }
        if (previewWindow.isLocalRecording()) {
            previewWindow.toggleLocalRecord();
        }
        if (previewWindow.isSoundOn()) {
            previewWindow.toggleSound();
        }
        landCaptureView.setEnabled(false);
        portraitVoiceView.setEnabled(false);
        landVoiceView.setEnabled(false);
        landRecordView.setEnabled(false);
        landPlaybackView.setEnabled(false);
        landSwapStreamButton.setSelected(false);
        portraitSwapStreamButton.setSelected(false);
    }

    public void updateControlState() {
        // While PLAYING, capture, voice and record are enabled, and voice and record mirror the
        // window's sound and recording flags; otherwise they are disabled and the voice and
        // quality buttons are deselected. Playback follows isStreamActive in both branches.
        if (previewWindow.getPlayerStatus() == PlayerStatus.PLAYING) {
            landCaptureView.setEnabled(true);
            portraitVoiceView.setEnabled(true);
            landVoiceView.setEnabled(true);
            landRecordView.setEnabled(true);
            landPlaybackView.setEnabled(isStreamActive());
            portraitVoiceView.setSelected(previewWindow.isSoundOn());
            landVoiceView.setSelected(previewWindow.isSoundOn());
            landRecordView.setSelected(previewWindow.isLocalRecording());
        } else {
            landCaptureView.setEnabled(false);
            portraitVoiceView.setEnabled(false);
            portraitVoiceView.setSelected(false);
            landVoiceView.setEnabled(false);
            landVoiceView.setSelected(false);
            landRecordView.setEnabled(false);
            landPlaybackView.setEnabled(isStreamActive());
            portraitSwapStreamButton.setSelected(false);
            landSwapStreamButton.setSelected(false);
        }
        // The quality label and option selection follow getStreamType; a type outside the three
        // known values leaves them unchanged.
        if (previewWindow.getStreamType() == StreamType.MAIN_STREAM_HIGH) {
            portraitSwapStreamButton.setText(R.string.vmsphone_quality_high);
            landSwapStreamButton.setText(R.string.vmsphone_quality_high);
            for (View view : qualityViews) {
                view.setSelected(false);
            }
            qualityHighLayout.setSelected(true);
        } else if (previewWindow.getStreamType() == StreamType.SUB_STREAM_STANDARD) {
            portraitSwapStreamButton.setText(R.string.vmsphone_quality_standard);
            landSwapStreamButton.setText(R.string.vmsphone_quality_standard);
            for (View view : qualityViews) {
                view.setSelected(false);
            }
            qualityStandardLayout.setSelected(true);
        } else if (previewWindow.getStreamType() == StreamType.SUB_STREAM_LOW) {
            portraitSwapStreamButton.setText(R.string.vmsphone_quality_fluent);
            landSwapStreamButton.setText(R.string.vmsphone_quality_fluent);
            for (View view : qualityViews) {
                view.setSelected(false);
            }
            qualityFluentLayout.setSelected(true);
        }

        // 停止或失败状态下隐藏控制栏
        if (previewWindow.getPlayerStatus() == PlayerStatus.IDLE || previewWindow.getPlayerStatus() == PlayerStatus.STOPPED) {
            // This can run from inside showControls, so a stopped or failed window never keeps its
            // controls visible. Only the landscape back button may stay shown, when ScreenUtils.isLandscape() holds.
            hideControls();
            if (ScreenUtils.isLandscape()) {
                landBackButton.setVisibility(VISIBLE);
            }
        } else {
            if (landBackButton.getVisibility() == VISIBLE) {
                landBackButton.setVisibility(GONE);
            }
        }
    }

    private boolean isStreamActive() {
        // Playback stays enabled for FAILED windows as well as PLAYING ones, so a camera whose
        // live stream failed can still be opened in playback.
        return previewWindow.getPlayerStatus() == PlayerStatus.PLAYING || previewWindow.getPlayerStatus() == PlayerStatus.FAILED;
    }

    /**
     * The Disposable returned by subscribe is not kept, which the lint suppression covers. Picking
     * the already selected option returns before any dialog; otherwise the callback runs once the
     * user answers the dialog, or at once when not recording.
     */
    @SuppressLint("CheckResult")
    private void switchQuality(final View qualityView, final StreamType streamType) {
        if (qualityView.isSelected()) {
            return;
        }
        confirmStopRecording().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean shouldSwitch) throws Exception {
                // false means the user cancelled the stop-recording dialog: the stream stays as it
                // was and the overlay closes.
                if (!shouldSwitch) {
                    hideControls();
                    return;
                }
                // 切换码流
                for (View view : qualityViews) {
                    view.setSelected(false);
                }
                qualityView.setSelected(true);
                // 视频保存时，切换为停止录像
                if (previewWindow.isLocalRecording()) {
                    landRecordView.setSelected(false);
                    previewWindow.toggleLocalRecord();
                }
                // 切换四功能按钮码流设置时语音状态跟随切换为关闭
                if (previewWindow.isSoundOn()) {
                    landVoiceView.setSelected(false);
                    previewWindow.toggleSound();
                }
                portraitSwapStreamButton.setText(ErrorTextProvider.getQualityText(streamType));
                landSwapStreamButton.setText(ErrorTextProvider.getQualityText(streamType));
                // The window switches stream only after its sound and recording are off.
                previewWindow.switchStream(streamType);
                previewWindow.setQualityVisible(true);
                hideControls();
            }
        });
    }

    private void toggleVoice() {
        // Returns silently unless PLAYING; without AUDIO_RECV permission it shows a toast and
        // changes nothing.
        if (previewWindow.getPlayerStatus() != PlayerStatus.PLAYING) {
            return;
        }
        if (!previewWindow.isControlEnabled(ControlType.AUDIO_RECV)) {
            ToastUtils.showShort(R.string.vmsphone_no_permission);
            return;
        }
        // The adapter is optional here: without it only the current window is toggled.
        if (windowItemAdapter != null) {
            // 其他窗口正在语音，先关闭语音
            List<WindowItemView> views = windowItemAdapter.getWindowItemViews();

            // Turns the feature off on every other window first, so at most one window has
            // isSoundOn true at a time.
            for (WindowItemView view : views) {
                PreviewWindowView windowView = (PreviewWindowView) view;
                if (!windowView.equals(previewWindow)) {
                    if (windowView.isSoundOn()) {
                        windowView.toggleSound();
                    }
                }
            }
        }
        previewWindow.toggleSound();
        // Both voice buttons mirror the window's new flag, keeping portrait and landscape
        // consistent.
        portraitVoiceView.setSelected(previewWindow.isSoundOn());
        landVoiceView.setSelected(previewWindow.isSoundOn());
    }

    private void switchToLandscape() {
        // Requests landscape on the activity that hosts this view, found through
        // ISMSUtils.getActivity.
        Activity activity = ISMSUtils.getActivity(this);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Returns true only when ScreenUtils.isLandscape() holds and portrait was requested. When it returns false, the
     * orientation is left unchanged.
     */
    protected boolean switchToPortrait() {
        if (ScreenUtils.isLandscape()) {
            Activity activity = ISMSUtils.getActivity(this);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    private void capturePicture() {
        // Ignored unless the window is PLAYING; the capture itself is done by the window.
        if (previewWindow.getPlayerStatus() != PlayerStatus.PLAYING) {
            return;
        }
        previewWindow.capturePicture();
    }
    private void toggleRecord() {
        // Ignored unless PLAYING; the record button's selected state is read back from the window
        // after toggling rather than flipped locally.
        if (previewWindow.getPlayerStatus() != PlayerStatus.PLAYING) {
            return;
        }
        previewWindow.toggleLocalRecord();
        landRecordView.setSelected(previewWindow.isLocalRecording());
    }

    private void toggleQualityMenu() {
        // Does nothing while IDLE or LOADING. Otherwise opens or closes the options based on the
        // window's own quality flag; opening shows all three options with the current stream type
        // selected and highlights both quality buttons.
        if (previewWindow.getPlayerStatus() == PlayerStatus.IDLE || previewWindow.getPlayerStatus() == PlayerStatus.LOADING) {
            return;
        }
        if (previewWindow.isQualityVisible()) {
            hideQualityMenu();
        } else {
            qualityControlLayout.setVisibility(VISIBLE);
            previewWindow.setQualityVisible(true);
            for (View view : qualityViews) {
                view.setSelected(false);
                view.setVisibility(VISIBLE);
            }
            switch (previewWindow.getStreamType()) {
                case MAIN_STREAM_HIGH:
                    qualityHighLayout.setSelected(true);
                    break;
                case SUB_STREAM_STANDARD:
                    qualityStandardLayout.setSelected(true);
                    break;
                case SUB_STREAM_LOW:
                    qualityFluentLayout.setSelected(true);
                    break;
            }
            portraitSwapStreamButton.setSelected(true);
            landSwapStreamButton.setSelected(true);
        }
    }

    public void hideQualityMenu() {
        // Hides the three options and resets the highlights but leaves qualityControlLayout
        // visible; hideControls hides that layout separately.
        previewWindow.setQualityVisible(false);
        for (View view : qualityViews) {
            view.setSelected(false);
            view.setVisibility(GONE);
        }
        portraitSwapStreamButton.setSelected(false);
        landSwapStreamButton.setSelected(false);
    }

    private void openPlayback() {
        // Needs the window's PLAYBACK permission. Hides the overlay, posts a FragmentVisibleEvent
        // with false on the default EventBus, adds a SinglePlaybackFragment for the current
        // resource over android.R.id.content with a slide animation, and logs a statistics event.
        if (!previewWindow.isControlEnabled(ControlType.PLAYBACK)) {
            ToastUtils.showShort(R.string.vmsphone_no_permission);
            return;
        }

        hideControls();
        org.greenrobot.eventbus.EventBus.getDefault().post(new FragmentVisibleEvent(false, 4103));
        SinglePlaybackFragment playback =
            SinglePlaybackFragment.newInstance(previewWindow.getResourceBean(), "", "", "", true);
        // The host activity must be a FragmentActivity, since it is cast to one to reach the
        // support fragment manager.
        FragmentManager fragmentManager = ((FragmentActivity) ISMSUtils.getActivity(this)).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.animator.isms_isecure_fragment_slide_right_enter, R.animator.isms_isecure_fragment_slide_right_exit);
        // add, not replace, keeps the existing content in place beneath the new fragment.
        transaction.add(android.R.id.content, playback, "error_fragment_preview");
        transaction.commit();
        HiDataStatistics.getInstance().logEvent(getContext(),"VmsphonePreviewReplay");
    }

    private Single<Boolean> confirmStopRecording() {
        // Emits true at once when not recording. While recording, shows a dialog built as not
        // cancelable and not closed by outside touches; cancel emits false, while continue stops
        // recording through toggleRecord, emits true and reports the record view to
        // actionButtonListener with isExitPreview false.
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) throws Exception {
                if (!previewWindow.isLocalRecording()) {
                    emitter.onSuccess(true);
                    return;
                }
                final HuiDialog dialog = new HuiDialog.Builder(getContext())
                    .setContent(getResources().getString(R.string.vmsphone_preview_stop_record_tip))
                    .setButtonTexts(getContext().getString(R.string.vmsphone_cancel), getContext().getString(R.string.vmsphone_continue))
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .build();
                dialog.show();
                dialog.setOnButtonClickListeners(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        emitter.onSuccess(false);
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleRecord();
                        dialog.dismiss();
                        emitter.onSuccess(true);
                        if (actionButtonListener != null) {
                            actionButtonListener.onActionClick(landRecordView, false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives the view whose action ran and whether that action leaves the preview; here it is
     * called only from the stop-recording dialog, with false.
     */
    public interface OnActionBtnClickListener {
        void onActionClick(View view, boolean isExitPreview);
    }

    /**
     * Called with true by showControlsWhenPlaying and with false by hideControls; showControls
     * does not call it.
     */
    public interface VisibilityChangeListener {
        void onVisibilityChanged(boolean isVisible);
    }

    /**
     * Declares no methods; setOnStopPlayListener stores an instance in stopPlayListener.
     */
    public interface OnStopPlayListener {

    }
}
