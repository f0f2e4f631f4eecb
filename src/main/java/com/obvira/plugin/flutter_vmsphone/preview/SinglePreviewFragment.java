/*
 * Plays one camera's live preview in a single fixed video window, with portrait and auto-hiding
 * controls laid over it. newInstance stores the CameraInfo in the arguments, and onCreateView
 * reads it back, sets up the window group, wires the window's listeners to the controls and
 * applies the layout for the current orientation. onResume, onPause and FragmentVisibleEvent all
 * go through setPreviewVisible, which either schedules playCamera after 500 ms or cancels it and
 * hides the preview. Error notes are tracked by a shared flag and closed either by the window's
 * listener or by a back press.
 */
package com.obvira.plugin.flutter_vmsphone.preview;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.ScreenUtils;
import com.obvira.plugin.flutter_vmsphone.R;
import com.obvira.plugin.flutter_vmsphone.bean.CameraInfo;
import com.obvira.plugin.flutter_vmsphone.event.FragmentVisibleEvent;
import com.obvira.plugin.flutter_vmsphone.window.WindowGroup;
import com.obvira.plugin.flutter_vmsphone.window.WindowGroupAdapter;
import com.obvira.plugin.flutter_vmsphone.window.WindowItemView;

import hik.common.isms.basic.BackPressHandler;
import hik.common.isms.basic.base.LazyBaseFragment;
import hik.common.isms.basic.event.WindowEvent;
import hik.common.isms.vmslogic.data.bean.PlayerStatus;
import hik.common.isms.vmslogic.data.bean.ResourceBean;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SinglePreviewFragment extends LazyBaseFragment implements BackPressHandler {


    private View rootView;
    private CameraInfo cameraInfo;
    private WindowGroup windowGroup;
    private WindowGroupAdapter windowGroupAdapter;
    private PreviewWindowView previewWindow;
    private PreviewPortraitControlView portraitControlView;
    private PreviewAutoHideControlView autoHideControlView;
    /**
     * Starts true, so visibility events are ignored until onResume finds the window play-ready.
     */
    private boolean paused = true;
    /**
     * Mirrors whether the error note is showing, so that repeated notifications with the same
     * value do nothing.
     */
    private boolean errorNotesShown;
    /**
     * Holds the most recently posted play runnable so a hide request can remove it before it runs.
     */
    private Runnable playTask;

    /**
     * 创建实例
     *
     * @param cameraInfo 监控点相关基本信息
     * @return SinglePreviewFragment
     */
    public static Fragment newInstance(CameraInfo cameraInfo) {
        Bundle args = new Bundle();
        // The "cameraInfo" key must match the one read in onCreateView.
        args.putParcelable("cameraInfo", cameraInfo);
        SinglePreviewFragment singlePreviewFragment = new SinglePreviewFragment();
        singlePreviewFragment.setArguments(args);
        return singlePreviewFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscription outlives view
        // recreation and only ends with the fragment.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // With no arguments, cameraInfo stays null and playCamera later does nothing.
        if (null != bundle) {
            cameraInfo = bundle.getParcelable("cameraInfo");
        }
        rootView = inflater.inflate(R.layout.vmsphone_fragment_single_preview, container, false);
        windowGroup = rootView.findViewById(R.id.window_group);
        portraitControlView = rootView.findViewById(R.id.preview_portrait_control_view);
        autoHideControlView = rootView.findViewById(R.id.preview_auto_hide_control_view);
        // Order matters: initWindowGroup creates windowGroupAdapter, and initPreviewWindow reads
        // its current item.
        initWindowGroup();
        initPreviewWindow();
        updateOrientationLayout();

        return rootView;
    }

    /**
     * 初始化WindowGroup
     */
    private void initWindowGroup() {
        // initWindows runs before the adapter is fetched, so the adapter and its current item view
        // exist for the calls below.
        windowGroup.initWindows();
        windowGroupAdapter = windowGroup.getWindowGroupAdapter();
        windowGroupAdapter.setDragEnabled(false);
        windowGroupAdapter.setScrollEnabled(false);
        windowGroupAdapter.setSingleWindow(true);
        // Both control views drive the same single item view.
        portraitControlView.setCurrentItemView(windowGroupAdapter.getCurrentItemView());
        autoHideControlView.setCurrentItemView(windowGroupAdapter.getCurrentItemView());
        autoHideControlView.setWindowGroupHelper(windowGroup);
    }

    /**
     * 初始化播放窗口
     */
    private void initPreviewWindow() {
        WindowItemView itemView = windowGroupAdapter.getCurrentItemView();
        itemView.setWindowSelectedColor(getResources().getColor(R.color.vmsphone_skin_portrait_video_window_bg));
        // The cast requires the adapter's current item to be a PreviewWindowView; any other type
        // throws ClassCastException.
        previewWindow = (PreviewWindowView) itemView;
        previewWindow.setOnErrorNotesShowListener((showErrorFragment) -> {
            // The flag filters out repeats: two true notifications in a row show the note only
            // once.
            if (errorNotesShown == showErrorFragment) {
                return;
            }
            if (showErrorFragment) {
                errorNotesShown = true;
                previewWindow.showErrorNote();
            } else {
                // The false path clears the flag inside dismissErrorFragment, which also removes a
                // visible error fragment.
                dismissErrorFragment();
            }
        });
        previewWindow.setOnPlayStatusChangeListener((playStatus) -> {
            portraitControlView.refreshControls();
            autoHideControlView.updateControlState();
            // Every status except LOADING restarts the traffic timer, and FAILED also hides the
            // controls. For example, LOADING only refreshes the controls, while FAILED refreshes
            // them, starts the timer and hides the controls.
            if (playStatus == PlayerStatus.PLAYING) {
                autoHideControlView.startTrafficTimer();
            } else if (playStatus != PlayerStatus.LOADING) {
                autoHideControlView.startTrafficTimer();
                if (playStatus == PlayerStatus.FAILED) {
                    autoHideControlView.hideControls();
                }
            }
        });
        itemView.setOnSingleClickListener((groupIndex, currentIndex) -> {
            // An IDLE window never shows controls, whatever window was clicked.
            if (previewWindow.getPlayerStatus() == PlayerStatus.IDLE) {
                autoHideControlView.hideControls();
                return;
            }
            // Clicks where the two indexes differ are ignored.
            if (groupIndex != currentIndex) {
                return;
            }
            // Toggles the controls: visible ones are hidden, hidden ones are shown.
            if (autoHideControlView.isControlsVisible()) {
                autoHideControlView.hideControls();
            } else {
                autoHideControlView.showControlsWhenPlaying();
            }
        });
    }

    /**
     * 检测横竖屏动态变更界面布局
     */
    private void updateOrientationLayout() {
        // A detached fragment has no window to change.
        if (getActivity() == null) {
            return;
        }
        View decorView = Objects.requireNonNull(getActivity()).getWindow().getDecorView();
        // Portrait shows the system bars and posts the portal event. Landscape hides the bars and
        // posts nothing, so the portal flag is never reset from here.
        if (ScreenUtils.isPortrait()) {
            showSystemUi(decorView);
            setWindowPortal(true);
            windowGroup.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.vmsphone_skin_portrait_windowgroup_bg));

        } else if (ScreenUtils.isLandscape()) {
            hideSystemUi(decorView);
            windowGroup.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.vmsphone_skin_land_windowgroup_bg));
        }
    }

    /**
     * 设置用户竖屏
     *
     * @param portal true-设置用户竖屏,false-取消设置用户竖屏
     */
    private void setWindowPortal(boolean portal) {
        // Posts a WindowEvent with id 4096 whose portal flag matches the argument.
        WindowEvent windowEvent = new WindowEvent(4096);
        if (portal) {
            windowEvent.setPortal(true);
        } else {
            windowEvent.setPortal(false);
        }
        EventBus.getDefault().post(windowEvent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the bars and background after a rotation that does not recreate the fragment.
        updateOrientationLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the window is not play-ready, paused stays true, and visibility events stay ignored
        // until a later resume.
        if (previewWindow.isPlayReady()) {
            paused = false;
            setPreviewVisible(true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Marking paused first means that later FragmentVisibleEvents cannot restart playback
        // while the fragment is in the background.
        paused = true;
        setPreviewVisible(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFragmentVisibleEvent(FragmentVisibleEvent event) {
        // Only events with id 4103 are handled; all others are dropped.
        if (event.getEventId() != 4103) {
            return;
        }
        // While paused, a visible event would start playback in the background, so it is ignored.
        if (paused) {
            return;
        }
        setPreviewVisible(event.isFragmentVisible());
    }


    /**
     * 设置播放界面是否可见，可见时延迟500ms开始播放视频。
     *
     * @param visible 可见设置为true
     */
    private void setPreviewVisible(final boolean visible) {
        if (!visible) {
            // A play still pending is dropped; the next visible request posts it again.
            previewWindow.removeCallbacks(playTask);
            previewWindow.setUserVisibleHint(false);
        } else {
            // Each visible request posts a new runnable and replaces the stored reference;
            // playback begins 500 ms later on the window's thread.
            previewWindow.postDelayed(playTask = new Runnable() {
                @Override
                public void run() {
                    playCamera();
                }
            }, 500);
        }
    }

    /**
     * 开始播放视频
     */
    private void playCamera() {
        // Copies the seven camera fields into a ResourceBean for the player; a null cameraInfo
        // starts nothing.
        if (cameraInfo != null) {
            ResourceBean cameraBean = new ResourceBean();
            cameraBean.setName(cameraInfo.getName());
            cameraBean.setIndexCode(cameraInfo.getIndexCode());
            cameraBean.setCameraRelateTalk(cameraInfo.getCameraRelateTalk());
            cameraBean.setDecodeTag(cameraInfo.getDecodeTag());
            cameraBean.setParentIndexCode(cameraInfo.getParentIndexCode());
            cameraBean.setChannelNo(cameraInfo.getChannelNo());
            cameraBean.setTransType(cameraInfo.getTransType());
            previewWindow.startPreview(cameraBean);
        }
    }

    /**
     * Always clears the flag, but returns true only when a visible fragment tagged
     * "error_fragment_preview" was removed. That return value tells onBackPressed whether the
     * press was consumed.
     */
    private boolean dismissErrorFragment() {
        errorNotesShown = false;
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            Fragment errorFragment = fragmentManager.findFragmentByTag("error_fragment_preview");
            if (errorFragment != null && errorFragment.isVisible()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.isms_isecure_fragment_slide_right_enter, R.animator.isms_isecure_fragment_slide_right_exit);
                transaction.remove(errorFragment);
                // Allows the removal to commit even after state has been saved, accepting that the
                // change may be lost on restore.
                transaction.commitAllowingStateLoss();
                return true;
            }
        }
        return false;
    }

    /**
     * 显示系统UI
     *
     * @param decorView Window.decorView
     */
    private void showSystemUi(View decorView) {
        if (getActivity() == null) {
            return;
        }
        // Restores the system bars and clears the window's fullscreen flag, undoing hideSystemUi.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        Objects.requireNonNull(getActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 隐藏系统UI
     *
     * @param decorView Window.decorView
     */
    private void hideSystemUi(View decorView) {
        // The immersive sticky flags are applied only from KitKat on; the fullscreen window flag
        // below is added on every version when an activity is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        if (getActivity() == null) {
            return;
        }
        Objects.requireNonNull(getActivity()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onBackPressed() {
        // A back press first closes the error note. Otherwise it returns whatever switchToPortrait
        // reports, so false lets the host handle the press.
        if (dismissErrorFragment()) {
            return true;
        }
        return autoHideControlView.switchToPortrait();
    }


}
