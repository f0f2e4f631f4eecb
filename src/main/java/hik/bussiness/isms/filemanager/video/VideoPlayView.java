/*
 * Hosts local video playback on screen: a TextureView, a seek bar, and capture, pause and sound
 * buttons in both portrait and landscape variants. On attach it asks the presenter to start after
 * 200 ms. When the presenter reports readiness through initDuration, the seek bar is shown and a
 * 100 ms loop polls the current position. Dragging the seek bar suspends that loop and sends a
 * seek 500 ms after release. In landscape the seek layout hides after 10 seconds and a touch
 * toggles it. Detaching cancels pending work and stops the presenter.
 */
package hik.bussiness.isms.filemanager.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hik.huicommon.HuiThemeManager;

import hik.bussiness.isms.filemanager.R;
import hik.bussiness.isms.filemanager.manager.FilesManagerActivity;
import hik.com.hui.huiseekbar.HuiVideoSeekBar;
import hik.common.isms.basic.utils.ISMSUtils;
import hik.common.isms.basic.widget.IsmsCommonTitleBar;

import java.text.MessageFormat;
import java.util.Locale;

public class VideoPlayView extends LinearLayout implements TextureView.SurfaceTextureListener, View.OnClickListener, VideoPlayContract.View {

    /**
     * Formatted total time shown at the right end of the seek bar; it is filled in by
     * initDuration.
     */
    private String endTime = "";
    private TextView pauseButton;
    private TextView captureButton, soundButton;
    private ImageButton landCaptureButton, landPlayButton, landSoundButton;
    private TextureView playView;
    private ConstraintLayout controlLayout;
    private HuiVideoSeekBar seekBar;
    /**
     * Starts at 1 so the division in seekRunnable never divides by zero before initDuration sets
     * the real total.
     */
    private int duration = 1;
    /**
     * While true, updateProgress still refreshes the time text but leaves the seek bar thumb where
     * the user is dragging it.
     */
    private boolean seeking = false;
    private int seekProgress;
    private LinearLayout seekLayout;
    private IsmsCommonTitleBar titleBar;
    private TextView pageText;
    /**
     * Reads timeText when it runs, so a posted run always shows the newest formatted position.
     */
    private Runnable showTimeRunnable = new Runnable() {
        @Override
        public void run() {
            seekBar.setTimeText(timeText, endTime);
        }
    };
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            long position = presenter.getCurrentPosition();
            // The loop reschedules itself before checking the position, so it keeps polling while
            // the presenter returns -1 and ends only through stopProgressUpdates.
            startProgressUpdates();
            if (position > -1) {
                updateProgress(position);
            }
        }
    };
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };
    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            // Turns the seek bar value into a fraction, e.g. seekProgress 30 with duration 120
            // gives 0.25, then restarts the polling loop that onStartSeek stopped.
            presenter.seekTo((double) seekProgress / duration);
            startProgressUpdates();
        }
    };

    private VideoPlayContract.Presenter presenter;

    /**
     * Both flags start false and change only when the presenter accepts the matching call, so the
     * buttons never run ahead of the player.
     */
    private boolean paused, soundOn, attached;
    private String timeText;
    private int totalPages;
    private int currentPage;
    private FrameLayout playWindow;
    private ImageView flashView;
    private VideoPlayActivity activity;

    public VideoPlayView(Context context) {
        super(context);
        initView();
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.filemanager_view_file_video_play_content, this);
        initTitleBar();

        seekBar = (HuiVideoSeekBar) findViewById(R.id.hui_seek_bar);
        seekLayout = (LinearLayout) findViewById(R.id.seek_layout);

        playWindow = (FrameLayout) findViewById(R.id.play_window);
        controlLayout = (ConstraintLayout) findViewById(R.id.player_control_layout);
        playView = (TextureView) findViewById(R.id.player_play_view);
        flashView = (ImageView) findViewById(R.id.player_flash_view);
        captureButton = (TextView) findViewById(R.id.player_action_capture_button);
        landCaptureButton = (ImageButton) findViewById(R.id.land_capture_button);

        pauseButton = (TextView) findViewById(R.id.player_action_pause_button);
        landPlayButton = (ImageButton) findViewById(R.id.land_play_button);
        soundButton = (TextView) findViewById(R.id.player_action_sound_button);
        landSoundButton = (ImageButton) findViewById(R.id.land_sound_button);

        captureButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        landCaptureButton.setOnClickListener(this);
        landPlayButton.setOnClickListener(this);
        landSoundButton.setOnClickListener(this);

        seekBar.setVisibility(GONE);

        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.hui_seek_bar_text_size));
        // Space reserved for the time labels is the measured width of the eight-character pattern
        // "99:99:99" plus 30 pixels of padding.
        float padding = 20 + 10;
        float textWidth = paint.measureText("99:99:99") + padding;
        seekBar.setTextWidthSpace((int) textWidth);
        seekBar.setBackgroundColor(Color.parseColor(HuiThemeManager.getInstance().getTheme(getContext()).getBackgroundColor()));
        seekBar.setOverlayColor(ContextCompat.getColor(getContext(), R.color.hui_brand));
        seekBar.setProcessCallBack(new HuiVideoSeekBar.ProcessCallBack() {
            @Override
            public void onStartSeek(int max, int min) {
                seeking = true;
                // Polling, the pending auto-hide and any pending seek are cancelled so nothing
                // moves the thumb or hides the bar mid-drag.
                stopProgressUpdates();
                removeCallbacks(hideControlsRunnable);
                removeCallbacks(seekRunnable);
            }

            @Override
            public void onProcessChanged(int process) {
                seekProgress = process;
            }

            @Override
            public void onStopSeek() {
                seeking = false;
                seekBar.setProcess(seekProgress);
                // The seek waits 500 ms; starting another drag within that window removes it in
                // onStartSeek, so only the last release seeks.
                postDelayed(seekRunnable, 500);
                if (ScreenUtils.isLandscape()) {
                    // In landscape the hide timer, cancelled when the drag began, is armed again
                    // on release.
                    postDelayed(hideControlsRunnable, 10000);
                }
            }
        });
    }

    private void initTitleBar() {
        titleBar = (IsmsCommonTitleBar) findViewById(R.id.file_title_bar);
        titleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activity is assigned in onAttachedToWindow and cleared on detach.
                activity.finish();
            }
        });
        pageText = (TextView) findViewById(R.id.image_page_text);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.player_action_capture_button || view.getId() == R.id.land_capture_button) {
            // The presenter returns nothing, so the counters and broadcast below follow every
            // capture click.
            presenter.capturePicture(getContext(), flashView);

            // 刷新抓拍数量
            currentPage++;
            totalPages++;
            pageText.setText(MessageFormat.format(getResources().getString(R.string.filemanager_title_show), currentPage, totalPages));

            // Sent through the local broadcast manager with FilesManagerActivity.ACTION_REFRESH so
            // receivers registered for that action can reload their file lists.
            LocalBroadcastManager.getInstance(ISMSUtils.getActivity(this)).sendBroadcast(new Intent(FilesManagerActivity.ACTION_REFRESH));
            return;
        }

        if (view.getId() == R.id.player_action_pause_button || view.getId() == R.id.land_play_button) {
            togglePause();
            return;
        }

        if (view.getId() == R.id.player_action_sound_button || view.getId() == R.id.land_sound_button) {
            toggleSound();
        }
    }

    @Override
    public boolean isAttached() {
        return attached;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Run on attach because the screen may already be in landscape when the view appears.
        adjustLayoutForOrientation();

        activity = (VideoPlayActivity) ISMSUtils.getActivity(this);
        playView.setSurfaceTextureListener(this);
        attached = true;
        // start() reads the TextureView's surface texture. It is delayed 200 ms instead of running
        // in this callback, skipped if the view was detached meanwhile, and it needs setPresenter
        // to have been called before the view is attached.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (attached) {
                    presenter.start();
                }
            }
        }, 200);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        playView.setSurfaceTextureListener(null);
        removeCallbacks(hideControlsRunnable);
        removeCallbacks(seekRunnable);
        // The presenter stops only if playback was prepared; attached becoming false makes a
        // pending start a no-op, and later status callbacks stop the player instead.
        presenter.stop();
        stopProgressUpdates();
        attached = false;
        activity = null;
    }

    @Override
    public void setPresenter(VideoPlayContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public TextureView getTextureView() {
        return playView;
    }

    @Override
    public void closeView() {
        // Finishing is posted to this view's message queue, and polling is stopped first so no
        // position request follows the close.
        post(new Runnable() {
            @Override
            public void run() {
                stopProgressUpdates();
                ISMSUtils.getActivity(VideoPlayView.this).finish();
            }
        });
    }

    @Override
    public void initDuration() {
        post(new Runnable() {
            @Override
            public void run() {
                seekBar.setVisibility(VISIBLE);
                seekBar.setMinValue(0);
                long totalTime = presenter.getDuration();
                // A total of zero or less, including -1 when unprepared, becomes one second; e.g.
                // 3725 gives "01:02:05" and a seek bar maximum of 3725.
                if (totalTime <= 0) {
                    endTime = "00:00:01";
                    duration = 1;
                } else {
                    endTime = formatTime(totalTime);
                    duration = (int) totalTime;
                }

                seekBar.setTimeText(ISMSUtils.getString(R.string.filemanager_video_start_time), endTime);
                seekBar.setMaxValue(duration);
                // Starts the position polling loop, which then keeps itself going.
                startProgressUpdates();
            }
        });
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger-down while attached is considered; returning false leaves the event
        // unconsumed.
        if (!isAttached() || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        // Portrait keeps the controls permanently visible, so touches do not toggle them there.
        if (ScreenUtils.isPortrait()) {
            return false;
        }

        if (isControlsVisible()) {
            hideControls();
        } else {
            showControls();
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutForOrientation();
    }

    @TargetApi(17)
    private void adjustLayoutForOrientation() {
        // Both casts require play_window and seek_layout to sit inside a RelativeLayout in the
        // inflated layout.
        RelativeLayout.LayoutParams playWindowLayoutParams = (RelativeLayout.LayoutParams) playWindow.getLayoutParams();
        RelativeLayout.LayoutParams seekBarLayoutParams = (RelativeLayout.LayoutParams) seekLayout.getLayoutParams();

        if (ScreenUtils.isLandscape()) {// 横屏
            titleBar.setVisibility(View.INVISIBLE);
            pageText.setVisibility(View.INVISIBLE);

            playWindowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playWindowLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playWindowLayoutParams.setLayoutDirection(RelativeLayout.CENTER_IN_PARENT);
            landCaptureButton.setVisibility(VISIBLE);
            landPlayButton.setVisibility(VISIBLE);
            landSoundButton.setVisibility(VISIBLE);
            controlLayout.setVisibility(GONE);

            // In landscape the 48 dp seek layout is pinned to the parent bottom instead of below
            // the play window, overlaying the video.
            seekBarLayoutParams.removeRule(RelativeLayout.BELOW);
            seekBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            seekBarLayoutParams.height = SizeUtils.dp2px(48.f);
            seekLayout.setBackgroundColor(getResources().getColor(R.color.filemanager_video_play_control_bar_land_bg));
            // Each change to landscape arms a fresh 10-second hide of the seek layout.
            postDelayed(hideControlsRunnable, 10000);

        } else {// 竖屏
            titleBar.setVisibility(View.VISIBLE);
            pageText.setVisibility(View.VISIBLE);

            playWindowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playWindowLayoutParams.height = (int) getResources().getDimension(R.dimen.filemanager_video_window_portrait_height);
            playWindowLayoutParams.setLayoutDirection(RelativeLayout.CENTER_VERTICAL);
            landCaptureButton.setVisibility(GONE);
            landPlayButton.setVisibility(GONE);
            landSoundButton.setVisibility(GONE);

            // In portrait the seek layout returns below the play window, is forced visible and the
            // pending hide is cancelled.
            seekBarLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            seekBarLayoutParams.addRule(RelativeLayout.BELOW, R.id.play_window);
            seekBarLayoutParams.height = LayoutParams.WRAP_CONTENT;
            seekLayout.setVisibility(VISIBLE);
            seekLayout.setBackgroundColor(getResources().getColor(R.color.filemanager_video_play_bg_black));
            controlLayout.setVisibility(VISIBLE);
            removeCallbacks(hideControlsRunnable);
        }
    }

    /**
     * 修改抓拍序列
     */
    public void setPageInfo(int currentSelected, int maxSize) {
        // These counters are the base that each capture click increments.
        this.currentPage = currentSelected;
        this.totalPages = maxSize;
        pageText.setText(MessageFormat.format(getResources().getString(R.string.filemanager_title_show), currentPage, totalPages));
    }

    private void togglePause() {
        if (!paused) {
            // The UI changes only when the presenter accepts the pause, which it refuses before
            // playback is prepared; while paused, capture and sound are disabled.
            if (presenter.pause()) {
                stopProgressUpdates();
                if (ScreenUtils.isLandscape()) {
                    removeCallbacks(hideControlsRunnable);
                }
                paused = true;
                pauseButton.setSelected(true);
                landPlayButton.setSelected(true);
                pauseButton.setText(R.string.filemanager_video_pause);
                captureButton.setEnabled(false);
                landCaptureButton.setEnabled(false);
                soundButton.setEnabled(false);
                landSoundButton.setEnabled(false);
            }
        } else {
            // Resuming restarts polling, re-arms the landscape hide and enables capture and sound
            // again.
            if (presenter.resume()) {
                startProgressUpdates();
                if (ScreenUtils.isLandscape()) {
                    postDelayed(hideControlsRunnable, 10000);
                }
                paused = false;
                pauseButton.setSelected(false);
                landPlayButton.setSelected(false);
                pauseButton.setText(R.string.filemanager_video_play);
                captureButton.setEnabled(true);
                landCaptureButton.setEnabled(true);
                soundButton.setEnabled(true);
                landSoundButton.setEnabled(true);
            }
        }
    }

    private void toggleSound() {
        if (!soundOn) {
            // The selected state follows soundOn only when the presenter reports the change
            // succeeded.
            if (presenter.setSoundEnabled(true)) {
                soundOn = true;
                soundButton.setSelected(true);
                landSoundButton.setSelected(true);
            }
        } else {
            if (presenter.setSoundEnabled(false)) {
                soundOn = false;
                soundButton.setSelected(false);
                landSoundButton.setSelected(false);
            }
        }
    }

    public void updateProgress(long time) {
        timeText = formatTime(time);
        post(showTimeRunnable);

        if (!seeking) {
            // The position is cast to int to match the seek bar range set from duration in
            // initDuration.
            seekBar.setProcess((int) time);
        }
    }

    private void hideControls() {
        // Hiding cancels the pending auto-hide so it cannot fire again.
        if (isControlsVisible()) {
            seekLayout.setVisibility(INVISIBLE);
            removeCallbacks(hideControlsRunnable);
        }
    }

    private void showControls() {
        if (!isControlsVisible()) {
            // Showing the controls arms a new 10-second auto-hide.
            seekLayout.setVisibility(VISIBLE);
            postDelayed(hideControlsRunnable, 10000);
        }
    }

    public boolean isControlsVisible() {
        return seekLayout.getVisibility() == VISIBLE;
    }

    /**
     * Splits seconds into hours, minutes and seconds, e.g. 3725 gives 1, 2 and 5 and so
     * "01:02:05"; hours are not capped at two digits.
     */
    private String formatTime(long seconds) {
        int hour = (int) (seconds / 3600);
        int minute = (int) (seconds % 3600 / 60);
        int second = (int) (seconds % 60);
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
    }

    private void startProgressUpdates() {
        // getHandler returns null when the view is not attached, so both start and stop do nothing
        // then.
        Handler handler = getHandler();
        if (handler != null) {
            handler.postDelayed(progressRunnable, 100);
        }
    }

    private void stopProgressUpdates() {
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The new surface reaches the player only once prepared, and playback resumes unless the
        // user had paused it.
        presenter.setSurface(texture);
        if (!paused) {
            presenter.resume();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached from the surface and paused; returning false tells TextureView
        // not to release the SurfaceTexture itself.
        presenter.setSurface(null);
        presenter.pause();
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
