/*
 * Portrait control bar for a preview window: it inflates capture, record and playback buttons plus
 * a picture area, and routes every click through one listener. A caller must bind a window with
 * setCurrentItemView before any refresh or click, because each handler reads that window's player
 * status. Capture and record are enabled only while the status is PLAYING; playback is also
 * enabled for FAILED or LOADING. When the window's surface is released, any local recording is
 * toggled off and all three buttons are disabled. Playback opens as a fragment over the activity
 * content, and the picture area starts a file manager activity.
 */
package com.obvira.plugin.flutter_vmsphone.preview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.ScreenUtils;
import com.obvira.plugin.flutter_vmsphone.R;
import com.obvira.plugin.flutter_vmsphone.event.FragmentVisibleEvent;
import com.obvira.plugin.flutter_vmsphone.playback.SinglePlaybackFragment;
import com.obvira.plugin.flutter_vmsphone.window.WindowItemView;

import hik.bussiness.isms.filemanager.manager.FilesManagerActivity;
import hik.common.hi.core.function.datastatistics.HiDataStatistics;
import hik.common.isms.basic.utils.ISMSUtils;
import hik.common.isms.vmslogic.data.bean.PlayerStatus;

import org.greenrobot.eventbus.EventBus;

public class PreviewPortraitControlView extends LinearLayout implements View.OnClickListener {
    private TextView recordButton;
    private TextView playbackButton;
    private TextView captureButton;
    private PreviewWindowView previewWindow;

    /**
     * Every constructor calls initViews, so the child buttons exist whether the view is built in
     * code or inflated from XML.
     */
    public PreviewPortraitControlView(Context context) {
        super(context);
        initViews();
    }

    public PreviewPortraitControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PreviewPortraitControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setCurrentItemView(WindowItemView itemView){
        // The cast requires the item to be a PreviewWindowView. The callback disables the buttons
        // once the window reports onRelease.
        this.previewWindow = (PreviewWindowView)itemView;
        this.previewWindow.setSurfaceCallback(new PreviewWindowView.SurfaceCallback(){
              @Override
              public void onRelease() {
                  PreviewPortraitControlView.this.disableControls();
              }
        });
        // Refreshing right away makes the buttons match the newly bound window's current status.
        refreshControls();
    }



    /**
     * Recording is toggled off first, while the window still reports it. Unlike refreshControls,
     * this disables playback whatever the status is.
     */
    public void disableControls() {
        if (this.previewWindow.isLocalRecording()) {
            this.previewWindow.toggleLocalRecord();
        }
        this.recordButton.setEnabled(false);
        this.captureButton.setEnabled(false);
        this.playbackButton.setEnabled(false);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refresh only when ScreenUtils.isPortrait() holds; otherwise a configuration change leaves the buttons as
        // they were.
        if (ScreenUtils.isPortrait()) {
            refreshControls();
        }
    }

    @Override
    public void onClick(View v) {
        // Views whose id matches none of the four below are ignored.
        int viewId = v.getId();
        if (viewId == R.id.isms_video_preview_capture_view) {
            onCaptureClicked();
        } else if (viewId == R.id.isms_video_preview_record_view) {
            toggleRecord();
        } else if (viewId == R.id.isms_video_preview_goto_playback) {
            openPlayback();
        } else if (viewId == R.id.isms_video_pic_layout) {
            openFilesManager();
        }
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflating into this layout must come before the findViewById calls, which search only
        // this view's children.
        inflate(getContext(), R.layout.vmsphone_layout_preview_window_control_view, this);
        this.captureButton = findViewById(R.id.isms_video_preview_capture_view);
        this.recordButton = findViewById(R.id.isms_video_preview_record_view);
        this.playbackButton = findViewById(R.id.isms_video_preview_goto_playback);
        View picLayout =  findViewById(R.id.isms_video_pic_layout);
        this.captureButton.setOnClickListener(this);
        this.recordButton.setOnClickListener(this);
        this.playbackButton.setOnClickListener(this);
        picLayout.setOnClickListener(this);
    }

    /**
     * A window must already be bound. For example, with status LOADING, record and capture are
     * disabled and playback is enabled. In the non-PLAYING branch the record button keeps its
     * previous selected state.
     */
    public void refreshControls() {
        if (this.previewWindow.getPlayerStatus() == PlayerStatus.PLAYING) {
            this.recordButton.setEnabled(true);
            this.captureButton.setEnabled(true);
            this.playbackButton.setEnabled(isPlaybackAvailable());
            this.recordButton.setSelected(this.previewWindow.isLocalRecording());
        } else {
            this.recordButton.setEnabled(false);
            this.captureButton.setEnabled(false);
            this.playbackButton.setEnabled(isPlaybackAvailable());
        }
    }

    private boolean isPlaybackAvailable() {
        return this.previewWindow.getPlayerStatus() == PlayerStatus.PLAYING || this.previewWindow.getPlayerStatus() == PlayerStatus.FAILED || this.previewWindow.getPlayerStatus() == PlayerStatus.LOADING;
    }

    private void onCaptureClicked() {
        // Clicks are ignored unless the status is PLAYING, which matches when refreshControls
        // enables this button.
        if (this.previewWindow.getPlayerStatus() != PlayerStatus.PLAYING) {
            return;
        }
        this.previewWindow.capturePicture();
    }

    private void toggleRecord() {
        if (this.previewWindow.getPlayerStatus() != PlayerStatus.PLAYING) {
            return;
        }
        this.previewWindow.toggleLocalRecord();
        // The selected state is read back from the window, so the button shows the actual
        // recording state rather than assuming the toggle took effect.
        this.recordButton.setSelected(this.previewWindow.isLocalRecording());
    }

    private void openPlayback() {
        // The event is posted before the fragment is added, so subscribers hear of it first.
        EventBus.getDefault().post(new FragmentVisibleEvent(false, 4103));
        SinglePlaybackFragment singlePlaybackFragment = SinglePlaybackFragment.newInstance(this.previewWindow.getResourceBean(), "", "", "", true);
        // The host activity must be a FragmentActivity for this cast to succeed.
        FragmentManager fragmentManager = ((FragmentActivity) ISMSUtils.getActivity(this)).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.animator.isms_isecure_fragment_slide_right_enter, R.animator.isms_isecure_fragment_slide_right_exit);
        // Adding to android.R.id.content overlays the whole activity content without removing the
        // preview, and the tag lets the fragment be found later.
        transaction.add(android.R.id.content, singlePlaybackFragment, "error_fragment_preview");
        transaction.commit();
        HiDataStatistics.getInstance().logEvent(getContext(), "VmsphonePreviewReplay");
    }


    private void openFilesManager() {
        // The intent is built from and started by the host activity rather than by this view's
        // context.
        Intent intent = new Intent(ISMSUtils.getActivity(this), FilesManagerActivity.class);
        ISMSUtils.getActivity(this).startActivity(intent);
    }

}
