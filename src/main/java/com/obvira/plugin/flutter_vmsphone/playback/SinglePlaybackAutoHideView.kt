/*
 * Builds an overlay control bar for one playback window that hides itself after a period of
 * inactivity. The constructor inflates the layout, hides the stop button, page text and divider,
 * and routes every button to onClick. setCurrentItemView binds the bar to a PlaybackWindowView;
 * nearly every other method reads that player, so it must be bound first. Each action runs only
 * while the player is PLAYING, and each click restarts a 10000 ms hide timer. Orientation requests
 * lead to onConfigurationChanged and refreshLayout, which switch the portrait and landscape
 * arrangements.
 */
package com.obvira.plugin.flutter_vmsphone.playback

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.obvira.plugin.flutter_vmsphone.R
import com.obvira.plugin.flutter_vmsphone.event.FragmentVisibleEvent
import com.obvira.plugin.flutter_vmsphone.window.WindowGroup
import com.obvira.plugin.flutter_vmsphone.window.WindowGroupAdapter
import com.obvira.plugin.flutter_vmsphone.window.WindowItemView

import hik.common.isms.basic.utils.AnimUtils
import hik.common.isms.basic.utils.ISMSUtils
import hik.common.isms.corewrapper.utils.TimeUtils
import hik.common.isms.vmslogic.data.bean.ControlType
import hik.common.isms.vmslogic.data.bean.PlayerStatus
import hik.hui.dialog.HuiDialog

import io.reactivex.Single

import org.greenrobot.eventbus.EventBus

import java.sql.Time

/**
 * 自动隐藏的控制条
 */
class SinglePlaybackAutoHideView : RelativeLayout, View.OnClickListener {

    /**
     * Every view field is assigned in the constructor from the inflated layout; the `!!` lookups
     * throw if the layout lacks any of these ids.
     */
    private var backImageButton: ImageButton
    private var playbackAutoTitleLayout: LinearLayout
    private var cameraNameText: TextView
    private var currentTimeText: TextView
    private var actionControlLayout: RelativeLayout
    private var landBackImageButton: ImageButton
    private var landDeleteImage: ImageView
    private var landActionEditingButton: ImageButton
    private var landActionCaptureButton: ImageButton
    private var actionSoundButton: ImageButton
    private var actionSwitchScreenButton: ImageButton
    private var actionPauseButton: ImageButton

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflating with this as the root attaches the children here, so the findViewById calls
        // below resolve inside this view.
        RelativeLayout.inflate(getContext(), R.layout.vmsphone_view_playback_auto_hide_control, this)
        landDeleteImage = findViewById<ImageView>(R.id.land_delete_image)!!
        landBackImageButton = findViewById<ImageButton>(R.id.land_back_image_button)!!
        playbackAutoTitleLayout = findViewById<LinearLayout>(R.id.playback_auto_title_layout)!!
        backImageButton = findViewById<ImageButton>(R.id.back_image_button)!!
        cameraNameText = findViewById<TextView>(R.id.playback_camera_name_text)!!
        currentTimeText = findViewById<TextView>(R.id.playback_current_time_text)!!
        actionControlLayout = findViewById<RelativeLayout>(R.id.playback_auto_hide_action_control_layout)!!
        landActionCaptureButton = findViewById<ImageButton>(R.id.land_action_capture_button)!!
        landActionEditingButton = findViewById<ImageButton>(R.id.land_action_editing_button)!!
        actionPauseButton = findViewById<ImageButton>(R.id.action_pause_button)!!
        actionSoundButton = findViewById<ImageButton>(R.id.action_sound)!!
        actionSwitchScreenButton = findViewById<ImageButton>(R.id.action_switch_screen)!!
        findViewById<View>(R.id.action_stop_button)!!.visibility = View.GONE
        findViewById<View>(R.id.window_page_text)!!.visibility = View.GONE
        findViewById<View>(R.id.action_divider)!!.visibility = View.GONE
        landActionCaptureButton.setOnClickListener(this)
        landActionEditingButton.setOnClickListener(this)
        actionPauseButton.setOnClickListener(this)
        actionSoundButton.setOnClickListener(this)
        actionSwitchScreenButton.setOnClickListener(this)
        landBackImageButton.setOnClickListener(this)
        backImageButton.setOnClickListener(this)
    }

    /**
     * lateinit, so calling refreshLayout in landscape, updateControlStates, setCurrentTime,
     * showControls or any button action before setCurrentItemView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var playerView: PlaybackWindowView
    /**
     * Read only by toggleSound, which walks every window in the group; setWindowGroupHelper must
     * run before the sound button is used.
     */
    private lateinit var windowGroupAdapter: WindowGroupAdapter

    private var pauseClickListener: PauseClickListener? = null

    /**
     * Records which orientation the page was opened in, so switchOrientation can return to it.
     */
    private var enterFromLand = false
    fun setEnterFromLand(enterFromLand: Boolean) {
        this.enterFromLand = enterFromLand
    }

    /**
     * Dispatches by view id, and both back buttons share switchOrientation. The hide timer is
     * restarted even when the id matches no branch.
     */
    override fun onClick(v: View?) {
        val viewId = v?.id
        if (viewId == R.id.land_action_capture_button) {
            // 抓拍
            capture()
        } else if (viewId == R.id.land_action_editing_button) {
            // 编辑
            toggleEditing()
        } else if (viewId == R.id.action_switch_screen) {
            switchScreen()
        } else if (viewId == R.id.land_back_image_button) {
            switchOrientation()
        } else if (viewId == R.id.action_sound) {
            // 音频
            toggleSound()
        } else if (viewId == R.id.back_image_button) {
            switchOrientation()
        } else if (viewId == R.id.action_pause_button){
            // The dialog in requestStopRecord is asynchronous, so the pause listener below fires
            // right away, before the user answers it.
            requestStopRecord()
            pauseClickListener?.onPauseClick(v)
        }
        // Removing first keeps a single pending hide; without it an earlier post could hide the
        // bar before the new 10000 ms run out.
        removeCallbacks(autoHideRunnable)
        postDelayed(autoHideRunnable, 10000)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // When ScreenUtils.isLandscape() holds, refreshLayout reaches updateControlStates, which reads playerView.
        // setCurrentItemView must therefore be called before the view is attached.
        refreshLayout()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the pending hide so the runnable never runs on a detached view.
        removeCallbacks(autoHideRunnable)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the portrait or landscape arrangement after orientation requests from
        // switchScreen, switchOrientation or setPortrait change the configuration.
        refreshLayout()
    }

    // 竖屏下隐藏抓拍、录像和返回按钮；横屏下显示这些按钮
    private fun refreshLayout() {
        // The params object is changed in place and assigned back at the end so the new title
        // height takes effect.
        val landTitleLayoutParams: ViewGroup.LayoutParams = playbackAutoTitleLayout.layoutParams
        // Portrait uses a 24dp title and 10dp pause padding; landscape uses 40dp and 12dp. If
        // neither check holds, the params are assigned back unchanged.
        if (ScreenUtils.isPortrait()) {
            landTitleLayoutParams.height = SizeUtils.dp2px(24f)
            val horizontalPadding = SizeUtils.dp2px(10f)
            actionPauseButton.setPadding(horizontalPadding, 0, horizontalPadding, 0)
            landActionCaptureButton.visibility = View.GONE
            landActionEditingButton.visibility = View.GONE
            landBackImageButton.visibility = View.GONE
            backImageButton.visibility = View.GONE
            actionSwitchScreenButton.setImageResource(R.drawable.vmsphone_selector_action_button_change_full)
        } else if (ScreenUtils.isLandscape()){
            landTitleLayoutParams.height = SizeUtils.dp2px(40f)
            val horizontalPadding = SizeUtils.dp2px(12f)
            actionPauseButton.setPadding(horizontalPadding, 0, horizontalPadding, 0)
            landActionCaptureButton.visibility = View.VISIBLE
            landActionEditingButton.visibility = View.VISIBLE
            actionSwitchScreenButton.setImageResource(R.drawable.vmsphone_selector_action_button_change_half)
            landBackImageButton.visibility = View.VISIBLE
            backImageButton.visibility = View.VISIBLE
            updateControlStates()
        }
        playbackAutoTitleLayout.layoutParams = landTitleLayoutParams
    }

    fun updateControlStates() {
        // While PLAYING the buttons mirror the player. For example, if the player is playing but
        // paused, the pause button is selected and capture, editing and sound are disabled.
        if (playerView.playerStatus == PlayerStatus.PLAYING) {
            landActionEditingButton.isSelected = playerView.isRecordingActive()
            actionSoundButton.isSelected = playerView.isAudioActive()
            actionPauseButton.isEnabled = true
            actionPauseButton.isSelected = playerView.isPausedActive()
            actionPauseButton.alpha = 1f

            // 暂停时禁止使用抓拍、录像与音频
            landActionCaptureButton.isEnabled = !playerView.isPausedActive()
            landActionEditingButton.isEnabled = !playerView.isPausedActive()
            actionSoundButton.isEnabled = !playerView.isPausedActive()
        } else {
            disableControls()
        }
        // The land back button is shown only for status 5, status 1, or status 4 with that
        // specific error code, and only while ScreenUtils.isLandscape() holds. In every other case it is hidden.
        if (playerView.playerStatus == PlayerStatus.STOPPED
                || playerView.playerStatus == PlayerStatus.IDLE
                || (playerView.playerStatus == PlayerStatus.FAILED && playerView.errorCode == 63963155)) {
            if (ScreenUtils.isLandscape()) {
                landBackImageButton.visibility = View.VISIBLE
            }
        } else  if (landBackImageButton.visibility == View.VISIBLE) {
            landBackImageButton.visibility = View.GONE
        }
    }

    /**
     * Clears every selection and dims only the pause button to 0.2 alpha. It is also triggered by
     * the surface callback registered in setCurrentItemView.
     */
    fun disableControls() {
        landActionCaptureButton.isEnabled = false
        landActionEditingButton.isEnabled = false
        actionSoundButton.isEnabled = false
        actionPauseButton.isEnabled = false
        actionPauseButton.alpha = 0.2f
        landActionCaptureButton.isSelected = false
        landActionEditingButton.isSelected = false
        actionSoundButton.isSelected = false
        actionPauseButton.isSelected = false
    }

    fun setCurrentItemView(windowItemView: WindowItemView) {
        // Throws ClassCastException for any other WindowItemView. playerView is assigned first
        // because setCurrentTime and updateControlStates read it.
        playerView = windowItemView as PlaybackWindowView
        cameraNameText.text = playerView.getPlayCameraName()
        setCurrentTime(playerView.getSystemTime())
        updateControlStates()
        // When the player's surface reports a refresh, all controls are disabled until
        // updateControlStates is called again.
        playerView.setSurfaceCallback(object : PlaybackWindowView.SurfaceCallback {
            override fun onRefresh() {
                disableControls()
            }
        })
    }

    /**
     * The time shows only while PLAYING with a positive value; a time of 0, or any other status,
     * hides the text. The long is read as epoch milliseconds by java.sql.Time before formatting.
     */
    fun setCurrentTime(time: Long) {
        if (playerView.playerStatus == PlayerStatus.PLAYING
                && time > 0) {
            currentTimeText.visibility = View.VISIBLE
            currentTimeText.text = TimeUtils.formatTime(Time(time))
        } else {
            currentTimeText.visibility = View.GONE
        }
    }

    /**
     * A null or empty name is ignored, so the previous text stays.
     */
    fun setCameraName(cameraName: String?) {
        if (!TextUtils.isEmpty(cameraName)) {
            cameraNameText.text = cameraName
        }
    }

    fun setWindowGroupHelper(windowGroup: WindowGroup) {
        windowGroupAdapter = windowGroup.windowGroupAdapter
    }

    /**
     * Emits true at once when nothing is recording. Otherwise it waits for the dialog: the first
     * button emits false, and the second calls toggleEditing, which turns recording off, then
     * emits true.
     */
    private fun confirmStopRecord(): Single<Boolean> {
        return Single.create { emitter ->
            if (!playerView.isRecordingActive()) {
                emitter.onSuccess(true)
            } else {
                // Cancelling and touches outside are disabled, so the two buttons are the way this
                // Single completes while recording.
                val dialog: HuiDialog = HuiDialog.Builder(context)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setContent(resources.getString(R.string.vmsphone_playback_stop_record_tip))
                        .setButtonTexts(resources.getString(R.string.vmsphone_cancel), resources.getString(R.string.vmsphone_continue))
                        .build()
                dialog.show()
                dialog.setOnButtonClickListeners(View.OnClickListener {
                    dialog.dismiss()
                    emitter.onSuccess(false)
                }, View.OnClickListener {
                    toggleEditing()
                    dialog.dismiss()
                    emitter.onSuccess(true)
                    // This runs in addition to the onPauseClick that onClick already fired for the
                    // pause button, so a listener can be called twice for one tap.
                    pauseClickListener?.onPauseClick(it)
                })
            }
        }
    }

    /**
     * The subscription is not kept, which is why the unused-result lint check is suppressed.
     */
    @SuppressLint("CheckResult")
    private fun requestStopRecord() {
        // Pause is toggled only while PLAYING; in other states the tap only reaches the listener
        // and the timer reset in onClick.
        if (playerView.playerStatus != PlayerStatus.PLAYING) {
            return
        }
        confirmStopRecord().subscribe { proceed: Boolean ->
            if (!proceed) {
                return@subscribe
            }
            // The UI is read from the player after toggling rather than flipped locally. Pausing
            // disables and deselects sound; resuming re-enables the buttons with editing and sound
            // unselected.
            playerView.togglePause()
            if (playerView.isPausedActive()) {
                actionPauseButton.isSelected = true
                landActionCaptureButton.isEnabled = false
                landActionEditingButton.isEnabled = false
                actionSoundButton.isEnabled = false
                actionSoundButton.isSelected = false
            } else {
                actionPauseButton.isSelected = false
                landActionCaptureButton.isEnabled = true
                landActionEditingButton.isEnabled = true
                actionSoundButton.isEnabled = true
                landActionEditingButton.isSelected = false
                actionSoundButton.isSelected = false
            }
        }
    }

    // 抓拍
    private fun capture() {
        // Snapshots are taken only while PLAYING.
        if (playerView.playerStatus != PlayerStatus.PLAYING) {
            return
        }
        playerView.takeSnapshot()
    }

    // 编辑
    private fun toggleEditing() {
        if (playerView.playerStatus != PlayerStatus.PLAYING) {
            return
        }
        // The selection is read back from the player so the button matches the real recording
        // state.
        playerView.toggleLocalRecord()
        landActionEditingButton.isSelected = playerView.isRecordingActive()
    }

    private fun toggleSound() {
        if (playerView.playerStatus != PlayerStatus.PLAYING) {
            return
        }
        // Without AUDIO_RECV support a short toast is shown and nothing is toggled.
        if (!playerView.isControlSupported(ControlType.AUDIO_RECV)) {
            ToastUtils.showShort(R.string.vmsphone_no_permission)
            return
        }
        // Turns off audio on every other window in the group before toggling this one, so turning
        // audio on leaves at most this window audible. Each item is cast, so a group holding other
        // view types throws.
        for (itemView in windowGroupAdapter.getWindowItemViews()) {
            val singlePlaybackWindowView = itemView as PlaybackWindowView
            if (singlePlaybackWindowView != playerView && singlePlaybackWindowView.isAudioActive()) {
                singlePlaybackWindowView.toggleAudio()
            }
        }
        playerView.toggleAudio()
        actionSoundButton.isSelected = playerView.isAudioActive()
    }

    /**
     * Returns true only when it has requested portrait from a landscape screen; in portrait it
     * does nothing and returns false.
     */
    fun setPortrait(): Boolean {
        // 判断当前方向是否为横屏
        if (ScreenUtils.isLandscape()) {
            val activity: Activity = ISMSUtils.getActivity(this)
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            return true
        }
        return false
    }

    /**
     * Goes back to the entry orientation: entered from landscape and now portrait requests
     * landscape; entered in portrait and now landscape requests portrait; any other case changes
     * nothing. A visible error fragment is removed first in every case.
     */
    private fun switchOrientation() {
        dismissErrorFragment()
        // 判断是否是从横屏进入的页面
        if (enterFromLand && ScreenUtils.isPortrait()) {
            // 现在竖屏，要回到横屏
            val activity = ISMSUtils.getActivity(this)
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else if (!enterFromLand && ScreenUtils.isLandscape()) {
            // 现在横屏，要回到竖屏
            val activity = ISMSUtils.getActivity(this)
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * The host must be a FragmentActivity or the cast throws. Returns true only when a visible
     * fragment tagged error_fragment_preview was removed; switchOrientation ignores the result.
     */
    private fun dismissErrorFragment(): Boolean {
        val hostActivity = ISMSUtils.getActivity(this)
        val manager: FragmentManager = (hostActivity as FragmentActivity).supportFragmentManager
        val fragment = manager.findFragmentByTag("error_fragment_preview")
        return if (fragment != null && fragment.isVisible()) {
            // The visibility event is posted before the removal is committed.
            EventBus.getDefault().post(FragmentVisibleEvent(true, 4103))
            val ft: FragmentTransaction = manager.beginTransaction()
            ft.setCustomAnimations(R.animator.isms_isecure_fragment_slide_right_enter, R.animator.isms_isecure_fragment_slide_right_exit)
            ft.remove(fragment)
            ft.setCustomAnimations(R.animator.isms_isecure_fragment_slide_right_enter, R.animator.isms_isecure_fragment_slide_right_exit)
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
            // the activity has saved its state.
            ft.commitAllowingStateLoss()
            true
        } else {
            false
        }
    }

    /**
     * 切屏
     */
    private fun switchScreen() {
        // Toggles orientation: portrait requests landscape, and landscape goes through
        // setPortrait.
        if (ScreenUtils.isPortrait()) {
            // 现在竖屏，要进入横屏
            val activity = ISMSUtils.getActivity(this)
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else if (ScreenUtils.isLandscape()) {
            setPortrait()
        }
    }

    private val autoHideRunnable = Runnable { hideControls() }

    /**
     * Hides both bars together and cancels any pending hide, so a later showControls starts a
     * fresh 10000 ms timer.
     */
    fun hideControls() {
        if (isControlsVisible()) {
            playbackAutoTitleLayout.visibility = View.GONE
            actionControlLayout.visibility = View.GONE
            actionControlLayout.animation = AnimUtils.bottomOutAnimation()
            playbackAutoTitleLayout.animation = AnimUtils.topOutAnimation()
            removeCallbacks(autoHideRunnable)
        }
    }

    /**
     * Nothing is shown while the player is IDLE. Showing schedules the automatic hide after 10000
     * ms.
     */
    fun showControls() {
        if (playerView.playerStatus == PlayerStatus.IDLE) {
            return
        }
        if (!isControlsVisible()) {
            playbackAutoTitleLayout.visibility = View.VISIBLE
            actionControlLayout.visibility = View.VISIBLE
            actionControlLayout.animation = AnimUtils.bottomInAnimation()
            playbackAutoTitleLayout.animation = AnimUtils.topInAnimation()
            postDelayed(autoHideRunnable, 10000)
        }
    }

    /**
     * Only the action layout is checked, because hideControls and showControls change it together
     * with the title layout.
     */
    fun isControlsVisible(): Boolean {
        return actionControlLayout.visibility == View.VISIBLE
    }

    /**
     * onPauseClick runs from onClick on every pause tap, and again from the dialog's continue
     * button in confirmStopRecord.
     */
    interface PauseClickListener {
        fun onPauseClick(v: View?)
    }

    fun setPauseClickListener(listener: PauseClickListener) {
        pauseClickListener = listener
    }
}
