/*
 * Plays back recorded video of one resource in a single fixed window, either over a start and end
 * time or for the whole resource. onCreateView reads the arguments that newInstance packed,
 * inflates the layout and binds the title bar, the one-window group, the control view and the
 * auto-hide overlay to the same item view, so that status changes from the playback window refresh
 * both control surfaces. Playback starts 500 ms after the fragment becomes visible, and a pending
 * start is cancelled when it hides or stops. Rotation toggles the title bar, system UI and
 * background. Back handling removes error fragments or finishes the activity, then restores the
 * orientation the screen was entered in.
 */
package com.obvira.plugin.flutter_vmsphone.playback;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.ScreenUtils;
import com.obvira.plugin.flutter_vmsphone.R;
import com.obvira.plugin.flutter_vmsphone.event.FragmentVisibleEvent;
import com.obvira.plugin.flutter_vmsphone.window.WindowGroup;
import com.obvira.plugin.flutter_vmsphone.window.WindowGroupAdapter;
import com.obvira.plugin.flutter_vmsphone.window.WindowItemView;

import hik.common.isms.basic.BackPressedHandler;
import hik.common.isms.basic.base.LazyBaseFragment;
import hik.common.isms.basic.event.WindowEvent;
import hik.common.isms.basic.widget.IsmsCommonTitleBar;
import hik.common.isms.corewrapper.utils.TimeUtils;
import hik.common.isms.vmslogic.data.bean.PlayerStatus;
import hik.common.isms.vmslogic.data.bean.ResourceBean;

import java.sql.Time;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * 单窗口回放fragment
 */

public class SinglePlaybackFragment extends LazyBaseFragment implements BackPressedHandler {


    /**
     * Filled from the arguments in onCreateView; a non-empty startTime selects ranged playback in
     * startPlayback.
     */
    private ResourceBean resource;
    private String startTime;
    private String endTime;
    private String sourceName;

    // 窗口
    private WindowGroup windowGroup;
    private WindowGroupAdapter windowGroupAdapter;

    // Title
    private IsmsCommonTitleBar titleBar;
    private ImageView trashImage;

    // Time
    private TextView timeText;

    private PlaybackControlView controlView;
    private SinglePlaybackAutoHideView autoHideView;
    private PlaybackWindowView playbackWindow;

    private View rootView;
    /**
     * Whether the screen was landscape when newInstance ran; updateScreenOrientation rotates back
     * to it on exit.
     */
    private boolean enterLand = false;
    /**
     * Defaults to true when no arguments exist; it picks the title, whether record controls show,
     * and whether back finishes the activity.
     */
    private boolean fromPreview = true;
    /**
     * Tracks the last error-notes state so that repeated notifications with the same value are
     * ignored.
     */
    private boolean errorNotesShown;
    /**
     * Holds the last delayed start so that setPlaybackVisible(false) can remove it before it runs.
     */
    private Runnable startTask;

    /**
     * 创建单窗口回放实例
     *
     * @param resource 资源实例
     * @param name 资源名称
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param fromPreview true from preview
     * @return 单窗口回放实例
     */
    public static SinglePlaybackFragment newInstance(ResourceBean resource, String name, String startTime, String endTime, boolean fromPreview) {
        SinglePlaybackFragment fragment = new SinglePlaybackFragment();
        Bundle args = new Bundle();
        args.putParcelable("args_activity_single_playback_resource", resource);
        // Orientation is captured at creation rather than at view creation, so a recreated view
        // still restores the original orientation.
        args.putBoolean("args_activity_single_playback_enter_land", ScreenUtils.isLandscape());
        args.putString("args_fragment_source_name", name);
        args.putString("args_fragment_start_time", startTime);
        // Each key is a literal repeated in onCreateView, so a rename must be made in both places.
        args.putString("args_fragment_endTime", endTime);
        args.putBoolean("args_fragment_from_preview", fromPreview);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: resource null, enterLand false,
        // fromPreview true.
        if (null != args) {
            resource = args.getParcelable("args_activity_single_playback_resource");
            enterLand = args.getBoolean("args_activity_single_playback_enter_land", false);
            sourceName = args.getString("args_fragment_source_name");
            startTime = args.getString("args_fragment_start_time");
            endTime = args.getString("args_fragment_endTime");
            fromPreview = args.getBoolean("args_fragment_from_preview", true);
        }
        rootView = inflater.inflate(R.layout.vmsphone_fragment_single_playback, container, false);
        windowGroup = rootView.findViewById(R.id.window_group);
        controlView = rootView.findViewById(R.id.playback_control_view);
        autoHideView = rootView.findViewById(R.id.playback_auto_hide_view);
        timeText = rootView.findViewById(R.id.playback_time_text);
        // Order matters: initListeners uses the adapter set by initWindowGroup, and
        // refreshLayoutForOrientation uses titleBar and trashImage from initTitleBar.
        initTitleBar();
        initWindowGroup();
        initListeners();
        refreshLayoutForOrientation();
        autoHideView.setEnterFromLand(enterLand);
        return rootView;
    }

    private void initTitleBar() {
        this.titleBar = rootView.findViewById(R.id.title_bar_layout);
        titleBar.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
        titleBar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.vmsphone_black_90));
        String title;
        // From preview the title is always the generic one; otherwise sourceName is used, falling
        // back to the generic title when it is null or empty.
        if (fromPreview) {
            title = getString(R.string.vmsphone_remote_playback);
        } else {
            title = TextUtils.isEmpty(this.sourceName) ? getString(R.string.vmsphone_remote_playback) : this.sourceName;
        }
        titleBar.setTitleTextStr(title);
        titleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Orientation is restored whatever dismissPreviewFragment returns, unlike
                // onBackPressed, which restores it only on success.
                dismissPreviewFragment();
                updateScreenOrientation();
            }
        });
        trashImage = rootView.findViewById(R.id.title_trash_image);
    }

    private void initWindowGroup() {
        windowGroup.initWindows();
        windowGroupAdapter = windowGroup.getWindowGroupAdapter();
        // The group is locked to one window with no dragging or scrolling.
        windowGroupAdapter.setDragEnabled(false);
        windowGroupAdapter.setScrollEnabled(false);
        windowGroupAdapter.setSingleWindow(true);
        controlView.setCurrentItemView(windowGroupAdapter.getCurrentItemView());
        // 是否显示录像录制
        controlView.setRecordControlsVisible(fromPreview);
        autoHideView.setCurrentItemView(windowGroupAdapter.getCurrentItemView());
        autoHideView.setWindowGroupHelper(windowGroup);
    }

    private void initListeners() {
        autoHideView.setPauseClickListener(new SinglePlaybackAutoHideView.PauseClickListener() {
            @Override
            public void onPauseClick(View view) {
                // The overlay's pause button and the dialog button both lead to the same refresh
                // of the bottom controls.
                int id = view.getId();
                if (id == R.id.action_pause_button) {
                    // 启动或暂停
                    controlView.refreshControls();
                } else if (id == R.id.hui_dialog_layout2_button2) {
                    controlView.refreshControls();
                }
            }
        });
        controlView.setOnPlaybackControlListener(new PlaybackControlView.PlaybackControlListener() {
            @Override
            public void onRecordStopped(View view) {
                int id = view.getId();
                if (id == R.id.hui_dialog_layout2_button2) {
                    autoHideView.updateControlStates();
                }
            }

            @Override
            public void onTimeBarTouch(boolean onSeek, long time) {
                // The label shows only while the time bar is being dragged, with the touched time
                // in milliseconds formatted as a clock time.
                timeText.setVisibility(onSeek? View.VISIBLE: View.GONE);
                if (onSeek) {
                    timeText.setText(TimeUtils.formatTime(new Time(time)));
                }
            }

            @Override
            public void onTimeBarMove(long time) {
                autoHideView.setCurrentTime(time);
            }
        });

        WindowItemView itemView = windowGroupAdapter.getCurrentItemView();
        itemView.setWindowSelectedColor(getResources().getColor(R.color.vmsphone_skin_portrait_video_window_bg));
        // The cast requires the single window's current item view to be a PlaybackWindowView; any
        // other type throws ClassCastException here.
        this.playbackWindow = (PlaybackWindowView) itemView;
        this.playbackWindow.setOnErrorNotesShowListener(new PlaybackWindowView.ErrorNotesShowListener() {
            @Override
            public void onErrorNoteAction(boolean show) {
                // If the state is unchanged, nothing happens. Hiding goes through
                // dismissPlaybackErrorFragment, which also clears the flag.
                if(errorNotesShown == show){
                    return;
                }
                if (show) {
                    errorNotesShown = true;
                    playbackWindow.showErrorNotes();
                } else {
                    dismissPlaybackErrorFragment();
                }
            }
        });
        playbackWindow.setOnPlayStatusChangeListener(new PlaybackWindowView.PlayStatusChangeListener() {
            @Override
            public void onStatusChanged(int status) {
                controlView.refreshControls();
                autoHideView.updateControlStates();
                // Both control surfaces are refreshed first, and on failure the overlay controls
                // are then hidden.
                if (status == PlayerStatus.FAILED) {
                    autoHideView.hideControls();
                }
            }
        });
        itemView.setOnSingleClickListener(new WindowItemView.OnSingleClickListener() {
            @Override
            public void onSingleClick(int singleClickedIndex, int windowGroupSelectedIndex) {
                // An idle window, or a failed one with this specific error code, hides the
                // controls instead of toggling them. Other failures fall through to the toggle.
                if (playbackWindow.getPlayerStatus() == PlayerStatus.IDLE) {
                    autoHideView.hideControls();
                    return;
                } else if (playbackWindow.getPlayerStatus() == PlayerStatus.FAILED) {
                    if (playbackWindow.getErrorCode() == 63963155) {
                        autoHideView.hideControls();
                        return;
                    }
                }
                // The toggle applies only when the clicked window is the selected one.
                if (singleClickedIndex != windowGroupSelectedIndex) {
                    return;
                }
                if (autoHideView.isControlsVisible()) {
                    autoHideView.hideControls();
                } else {
                    autoHideView.showControls();
                }
            }
        });
    }

    /**
     * 根据横竖屏切换布局
     */
    private void refreshLayoutForOrientation() {
        // Throws NullPointerException if the fragment is no longer attached to an activity.
        View decorView = Objects.requireNonNull(getActivity()).getWindow().getDecorView();
        // If neither orientation check matches, the layout is left unchanged. Only the portrait
        // branch posts a WindowEvent.
        if (ScreenUtils.isPortrait()) {
            showSystemUi(decorView);
            titleBar.setVisibility(View.VISIBLE);
            postWindowPortalEvent(true);
            windowGroup.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.vmsphone_skin_portrait_windowgroup_bg));
        } else if (ScreenUtils.isLandscape()) {
            hideTrashIcon();
            titleBar.setVisibility(View.GONE);
            hideSystemUi(decorView);
            windowGroup.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.vmsphone_skin_land_windowgroup_bg));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshLayoutForOrientation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming restarts playback only when the base class reports the fragment visible, and it
        // then posts a FragmentVisibleEvent with false.
        if (isFragmentVisible()) {
            setPlaybackVisible(true);
            EventBus.getDefault().post(new FragmentVisibleEvent(false, 4103));
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isCurrent) {
        super.onFragmentVisibleChange(isCurrent);
        // Playback follows visibility: becoming visible schedules a start, and becoming hidden
        // cancels it and clears the window's visible hint.
        setPlaybackVisible(isFragmentVisible());
    }

    private void setPlaybackVisible(boolean visible) {
        if (!visible) {
            // A start still pending is dropped; onResume posts it again.
            playbackWindow.removeCallbacks(startTask);
            playbackWindow.setUserVisibleHint(false);
        } else {
            // 开始回放
            playbackWindow.postDelayed(startTask = new Runnable() {
                @Override
                public void run() {
                    startPlayback();
                }
            }, 500);
        }
    }

    /**
     * A non-empty startTime plays the range, passing endTime unchanged. Otherwise a non-null
     * resource plays in full. If both are absent, nothing plays.
     */
    private void startPlayback(){
        if (!TextUtils.isEmpty(startTime)) {
            playbackWindow.playResourceInRange(resource, startTime, endTime);
            autoHideView.setCameraName(resource.getName());
        } else if (resource != null) {
            playbackWindow.playResource(resource);
            autoHideView.setCameraName(resource.getName());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping cancels any pending start and marks the window not visible.
        setPlaybackVisible(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the resource and the start time are null, so a late startPlayback plays
        // nothing.
        resource = null;
        startTime = null;
    }

    /**
     * 发送竖屏事件
     */
    private void postWindowPortalEvent(boolean isPortal) {
        WindowEvent event = new WindowEvent(4096);
        if (isPortal) {
            event.setPortal(true);
        } else {
            event.setPortal(false);
        }
        EventBus.getDefault().post(event);
    }

    /**
     * Beyond hiding the icon, this also resets its background and image.
     */
    private void hideTrashIcon() {
        trashImage.setVisibility(View.GONE);
        trashImage.setBackgroundResource(R.color.hui_success);
        trashImage.setImageResource(R.drawable.vmsphone_ic_delete_white_nor_24);
    }

    /**
     * 竖屏时退出全屏
     */
    private void showSystemUi(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        Objects.requireNonNull(getActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 横屏时恢复全屏设置
     */
    private void hideSystemUi(View decorView) {
        // Immersive sticky mode exists only from KitKat on; earlier versions get only the window
        // fullscreen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        Objects.requireNonNull(getActivity()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The flag is cleared even when nothing is removed. It returns true only when a visible
     * fragment tagged for playback errors was removed. Committing with state loss allows removal
     * after state has been saved.
     */
    private boolean dismissPlaybackErrorFragment(){
        errorNotesShown = false;
        FragmentManager fragmentManager = getFragmentManager();
        if(fragmentManager != null){
            Fragment fragment = fragmentManager.findFragmentByTag("error_fragment_playback");
            if(fragment != null && fragment.isVisible()){
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(R.animator.isms_isecure_fragment_slide_right_enter, R.animator.isms_isecure_fragment_slide_right_exit);
                ft.remove(fragment);
                ft.commitAllowingStateLoss();
                return true;
            }
        }
        return false;
    }

    /**
     * When not opened from preview, the activity is finished and true is returned. Otherwise the
     * visible preview-error fragment is removed after posting a FragmentVisibleEvent with true,
     * the counterpart of the one posted in onResume.
     */
    private boolean dismissPreviewFragment(){
        if(!fromPreview && getActivity() != null) {
            getActivity().finish();
            return true;
        }
        FragmentManager fragmentManager = getFragmentManager();
        if(fragmentManager != null){
            Fragment fragment = fragmentManager.findFragmentByTag("error_fragment_preview");
            if(fragment != null && fragment.isVisible()){
                EventBus.getDefault().post(new FragmentVisibleEvent(true, 4103));
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(R.animator.isms_isecure_fragment_slide_right_enter, R.animator.isms_isecure_fragment_slide_right_exit);
                ft.remove(fragment);
                ft.commitAllowingStateLoss();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // The playback error fragment is closed first, without touching orientation. Orientation
        // is restored only when the second step succeeds.
        if (dismissPlaybackErrorFragment()) {
            return true;
        }
        if(dismissPreviewFragment()){
            updateScreenOrientation();
            return true;
        }
        return false;
    }

    /**
     * Restores the entry orientation. Entering in landscape and now being in portrait requests
     * landscape; the reverse requests portrait; a matching orientation is left alone.
     */
    private void updateScreenOrientation() {
        if (enterLand && ScreenUtils.isPortrait()) {
            // 如果是横屏进入 竖屏
            Objects.requireNonNull(getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(!enterLand && ScreenUtils.isLandscape()){
            Objects.requireNonNull(getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
